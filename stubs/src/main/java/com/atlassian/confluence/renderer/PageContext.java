// Host stand-in: Confluence's render context of an entity, possibly nested in an outer context.
package com.atlassian.confluence.renderer;

import com.atlassian.confluence.core.ContentEntityObject;

public class PageContext {

    private final ContentEntityObject entity;
    private final PageContext outerContext;
    private String outputType;


    public PageContext(ContentEntityObject entity) {
        this(entity, null);
    }

    public PageContext(ContentEntityObject entity, PageContext outerContext) {
        this.entity = entity;
        this.outerContext = outerContext;
    }

    public ContentEntityObject getEntity() {
        return entity;
    }

    public PageContext getOuterContext() {
        return outerContext;
    }

    public String getOutputType() {
        return outputType;
    }

    public void setOutputType(String outputType) {
        this.outputType = outputType;
    }

}
