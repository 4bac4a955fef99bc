// Runtime replacement: content of the runtime's repository that is a Confluence page or blog post.
package com.k15t.scroll.runtime.confluence.content.repository;

import com.atlassian.confluence.pages.AbstractPage;
import com.k15t.scroll.runtime.api.content.repository.Content;

public class ConfluenceContent implements Content {

    private final AbstractPage confluenceContent;


    public ConfluenceContent(AbstractPage confluenceContent) {
        this.confluenceContent = confluenceContent;
    }

    public AbstractPage getConfluenceContent() {
        return confluenceContent;
    }

}
