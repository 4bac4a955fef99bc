// Host stand-in: Confluence's page or blog post, in memory, with its body in storage format.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.SpaceContentEntityObject;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.spaces.Space;

public abstract class AbstractPage extends SpaceContentEntityObject {

    private final String title;
    private final String bodyAsString;


    protected AbstractPage(Space space, String title, String bodyAsString) {
        super(space);
        this.title = title;
        this.bodyAsString = bodyAsString;
    }

    public String getTitle() {
        return title;
    }

    public String getBodyAsString() {
        return bodyAsString;
    }

    @Override
    public String getNameForComparison() {
        return title;
    }

    public PageContext toPageContext() {
        return new PageContext(this);
    }

    /**
     * Always returns itself in this stub, whereas Confluence returns the current version when this
     * is called on a historical one.
     */
    @Override
    public AbstractPage getLatestVersion() {
        return this;
    }

}
