// Runtime replacement: what the runtime makes of the references and resources of transformed
// content. A method may answer null to leave a reference as it was.
package com.k15t.scroll.runtime.api.content.transform;

import com.k15t.scroll.runtime.api.content.repository.Attachment;
import com.k15t.scroll.runtime.api.content.repository.Content;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

public interface ContentTransformationHandler {

    enum OutputType {
        STATIC, DYNAMIC
    }

    Link createAnchorLink(@Nullable String anchor, Map<String, String> attributes);

    Link createLink(Content content, @Nullable String anchor, Map<String, String> attributes);

    Link createForeignLink(String repositoryKey, String contentId, @Nullable String anchor, Map<String, String> attributes);

    Link createAttachmentLink(Attachment attachment, Map<String, String> attributes);

    Link createForeignAttachmentLink(String repositoryKey, String contentId, String filename, Map<String, String> attributes);

    Image createImage(Attachment image, Map<String, String> attributes);

    Image createForeignImage(String repositoryKey, String contentId, String filename, Map<String, String> attributes);

    String prepareForStorageToViewConversion(String content);

    Map<String, Object> getConversionContextItems();

    void processRequiredResources(List<String> requiredResources);

    OutputType getOutputType();

    Optional<Content> getContextContent();

}
