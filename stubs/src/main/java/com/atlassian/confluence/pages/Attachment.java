// Host stand-in: a file attached to Confluence content, in memory.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

public class Attachment {

    private final ContentEntityObject container;
    private final String fileName;


    public Attachment(ContentEntityObject container, String fileName) {
        this.container = container;
        this.fileName = fileName;
    }

    public ContentEntityObject getContainer() {
        return container;
    }

    public String getFileName() {
        return fileName;
    }

}
