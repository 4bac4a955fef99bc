// Host stand-in: Confluence's excerpt helper, reading the excerpt macro of a page's storage format.
package com.atlassian.confluence.util;

import com.atlassian.confluence.pages.AbstractPage;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class ExcerptHelper {

    public String getExcerpt(AbstractPage page) {
        Element body = Jsoup.parseBodyFragment(page.getBodyAsString())
                .selectFirst("ac|structured-macro[ac:name=excerpt] > ac|rich-text-body");
        return body == null ? null : body.html();
    }

    public String getText(String xhtml) {
        return Jsoup.parseBodyFragment(xhtml).text();
    }

}
