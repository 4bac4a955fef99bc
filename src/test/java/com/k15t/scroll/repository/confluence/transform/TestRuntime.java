/*
 * One instance serves as both the reference resolver and the transformation handler, and its
 * public maps and fields are set and read directly. Lookups read the maps by the exact link
 * string. Each create method builds a destination string and goes through link or image, where
 * answersNull is checked. Required resources and context items stay in the fields, where they can
 * be read back afterwards.
 */
package com.k15t.scroll.repository.confluence.transform;

import com.k15t.scroll.runtime.api.content.repository.Attachment;
import com.k15t.scroll.runtime.api.content.repository.Content;
import com.k15t.scroll.runtime.api.content.repository.ReferenceResolver;
import com.k15t.scroll.runtime.api.content.transform.ContentTransformationHandler;
import com.k15t.scroll.runtime.api.content.transform.Image;
import com.k15t.scroll.runtime.api.content.transform.Link;
import com.k15t.scroll.runtime.api.content.util.SimpleImage;
import com.k15t.scroll.runtime.api.content.util.SimpleLink;
import com.k15t.scroll.runtime.confluence.content.repository.ConfluenceContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The tests' runtime: a repository of the links put into it, and a handler that writes what it is
 * asked for into the destination, or answers null for all when {@link #answersNull} is set.
 */
public class TestRuntime implements ContentTransformationHandler, ReferenceResolver {

    /**
     * Only this type works with createAttachmentLink and createImage, which cast to it, so any
     * other Attachment there throws ClassCastException.
     */
    public record TestAttachment(String fileName) implements Attachment {
    }

    /**
     * Both maps are keyed by the exact link string, so a link that was never put in resolves to
     * null.
     */
    public final Map<String, Content> contents = new HashMap<>();
    public final Map<String, Attachment> attachments = new HashMap<>();
    /**
     * Filled by processRequiredResources in call order, with duplicates kept.
     */
    public final List<String> requiredResources = new ArrayList<>();
    public final Map<String, Object> conversionContextItems = new HashMap<>();
    public OutputType outputType = OutputType.DYNAMIC;
    public Content contextContent;
    /**
     * When set, every create method returns null instead of a link or image.
     */
    public boolean answersNull;


    @Override
    public Content getContentForLink(String link) {
        return contents.get(link);
    }

    @Override
    public Attachment getAttachmentForLink(String link) {
        return attachments.get(link);
    }

    /**
     * This is the one place answersNull is checked, and all the link-building methods share it.
     */
    private Link link(String destination, String anchor, Map<String, String> attributes) {
        return answersNull ? null : new SimpleLink(destination, anchor, attributes);
    }

    private Image image(String source, Map<String, String> attributes) {
        return answersNull ? null : new SimpleImage(source, attributes);
    }

    @Override
    public Link createAnchorLink(String anchor, Map<String, String> attributes) {
        // The destination is the fixed word "anchor", so anchor "top" gives SimpleLink("anchor",
        // "top", attributes).
        return link("anchor", anchor, attributes);
    }

    @Override
    public Link createLink(Content content, String anchor, Map<String, String> attributes) {
        // Only ConfluenceContent is accepted, and a title of "Home" gives "Home.html".
        return link(((ConfluenceContent) content).getConfluenceContent().getTitle() + ".html", anchor, attributes);
    }

    @Override
    public Link createForeignLink(String repositoryKey, String contentId, String anchor, Map<String, String> attributes) {
        // Repository "r" and content "7" give "../r/7.html".
        return link("../" + repositoryKey + "/" + contentId + ".html", anchor, attributes);
    }

    @Override
    public Link createAttachmentLink(Attachment attachment, Map<String, String> attributes) {
        // Attachment links never carry an anchor here, and file "a.pdf" gives "attachments/a.pdf".
        return link("attachments/" + ((TestAttachment) attachment).fileName(), null, attributes);
    }

    @Override
    public Link createForeignAttachmentLink(String repositoryKey, String contentId, String filename, Map<String, String> attributes) {
        // Arguments ("r", "7", "f.png") give "../r/attachments/7/f.png".
        return link("../" + repositoryKey + "/attachments/" + contentId + "/" + filename, null, attributes);
    }

    @Override
    public Image createImage(Attachment image, Map<String, String> attributes) {
        return image("attachments/" + ((TestAttachment) image).fileName(), attributes);
    }

    @Override
    public Image createForeignImage(String repositoryKey, String contentId, String filename, Map<String, String> attributes) {
        return image("../" + repositoryKey + "/attachments/" + contentId + "/" + filename, attributes);
    }

    @Override
    public String prepareForStorageToViewConversion(String content) {
        return content;
    }

    @Override
    public Map<String, Object> getConversionContextItems() {
        // Returns the field itself, so entries the caller adds stay visible in
        // conversionContextItems.
        return conversionContextItems;
    }

    @Override
    public void processRequiredResources(List<String> requiredResources) {
        // Appends, so repeated calls accumulate rather than replace.
        this.requiredResources.addAll(requiredResources);
    }

    @Override
    public OutputType getOutputType() {
        return outputType;
    }

    @Override
    public Optional<Content> getContextContent() {
        return Optional.ofNullable(contextContent);
    }

}
