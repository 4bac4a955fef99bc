// Runtime replacement: resolves a link to the content or attachment of the runtime's repository.
package com.k15t.scroll.runtime.api.content.repository;

import javax.annotation.Nullable;

public interface ReferenceResolver {

    @Nullable
    Content getContentForLink(String link);

    @Nullable
    Attachment getAttachmentForLink(String link);

}
