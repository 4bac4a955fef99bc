// Host stand-in: a Confluence blog post, in memory, with the day it was posted.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.spaces.Space;

import java.time.LocalDate;

public class BlogPost extends AbstractPage {

    private final LocalDate postingDay;


    public BlogPost(Space space, String title, String bodyAsString, LocalDate postingDay) {
        super(space, title, bodyAsString);
        this.postingDay = postingDay;
    }

    public LocalDate getPostingDay() {
        return postingDay;
    }

    @Override
    public String getType() {
        return "blogpost";
    }

}
