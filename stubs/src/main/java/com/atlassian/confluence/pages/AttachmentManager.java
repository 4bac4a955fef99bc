// Host stand-in: Confluence's attachment store, in memory. Attachments are matched by the id of
// their content, so an object that carries only the id finds them.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

import java.util.ArrayList;
import java.util.List;

public class AttachmentManager {

    private final List<Attachment> attachments = new ArrayList<>();


    public void saveAttachment(Attachment attachment) {
        attachments.add(attachment);
    }

    public Attachment getAttachment(ContentEntityObject content, String fileName) {
        for (Attachment attachment : attachments) {
            if (attachment.getContainer().getId() == content.getId() && attachment.getFileName().equals(fileName)) {
                return attachment;
            }
        }
        return null;
    }

}
