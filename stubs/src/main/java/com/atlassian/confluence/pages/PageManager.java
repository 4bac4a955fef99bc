// Host stand-in: Confluence's page store, in memory.
package com.atlassian.confluence.pages;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Predicate;

public class PageManager {

    private final List<AbstractPage> pages = new ArrayList<>();


    public void saveContentEntity(AbstractPage page) {
        pages.add(page);
    }

    public Page getPage(String spaceKey, String title) {
        return find(Page.class, page -> page.getSpaceKey().equals(spaceKey) && page.getTitle().equals(title));
    }

    public BlogPost getBlogPost(String spaceKey, String title, Calendar day) {
        LocalDate postingDay = day.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        return find(BlogPost.class, post -> post.getSpaceKey().equals(spaceKey) && post.getTitle().equals(title)
                && post.getPostingDay().equals(postingDay));
    }

    public BlogPost getBlogPost(long id) {
        return find(BlogPost.class, post -> post.getId() == id);
    }

    public AbstractPage getAbstractPage(long id) {
        return find(AbstractPage.class, page -> page.getId() == id);
    }

    private <T extends AbstractPage> T find(Class<T> type, Predicate<T> match) {
        return pages.stream().filter(type::isInstance).map(type::cast).filter(match).findFirst().orElse(null);
    }

}
