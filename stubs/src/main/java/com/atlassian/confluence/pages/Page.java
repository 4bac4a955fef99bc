// Host stand-in: a Confluence page, in memory.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.spaces.Space;

public class Page extends AbstractPage {

    public Page(Space space, String title, String bodyAsString) {
        super(space, title, bodyAsString);
    }

    @Override
    public String getType() {
        return "page";
    }

}
