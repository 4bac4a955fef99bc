// Host stand-in: a Confluence space, in memory.
package com.atlassian.confluence.spaces;

import com.atlassian.confluence.pages.Page;

public class Space {

    private final String key;
    private Page homePage;


    public Space(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public Page getHomePage() {
        return homePage;
    }

    public void setHomePage(Page homePage) {
        this.homePage = homePage;
    }

}
