/*
 * Rewrites link and image references in HTML by resolving each target and asking the handler for a
 * replacement element. Links get a full pass before images, each pass with its own transformer. A
 * link destination is tried in order as repository content, a repository attachment, a Confluence
 * page and a Confluence attachment. An image source is tried only against the two attachment
 * lookups. If nothing resolves or the handler returns null, the original element is kept, though
 * the transformer still re-serializes it.
 */
package com.k15t.scroll.repository.confluence.transform.helper;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.SpaceContentEntityObject;
import com.atlassian.confluence.core.Versioned;
import com.atlassian.confluence.pages.AbstractPage;
import com.k15t.scroll.repository.confluence.transform.ConfluenceLinkResolver;
import com.k15t.scroll.runtime.api.content.repository.Attachment;
import com.k15t.scroll.runtime.api.content.repository.Content;
import com.k15t.scroll.runtime.api.content.repository.ReferenceResolver;
import com.k15t.scroll.runtime.api.content.transform.ContentTransformationHandler;
import com.k15t.scroll.runtime.api.content.transform.Image;
import com.k15t.scroll.runtime.api.content.transform.Link;

import org.apache.commons.lang3.StringUtils;

public class ReferenceUpdater {
  private final ContentTransformationHandler handler;
  private final ConfluenceLinkResolver confluenceLinkResolver;
  private final ReferenceResolver referenceResolver;

  public ReferenceUpdater(ContentTransformationHandler handler, ReferenceResolver referenceResolver,
      ConfluenceLinkResolver confluenceLinkResolver) {
    this.referenceResolver = referenceResolver;
    this.handler = handler;
    this.confluenceLinkResolver = confluenceLinkResolver;
  }

  public String updateReferences(String content) {
    content = updateLinks(content);
    content = updateImages(content);
    return content;
  }

  private String updateLinks(String content) {
    LinkTagTransformer transformer = new LinkTagTransformer(content);
    Link link;
    while ((link = transformer.next()) != null) {
      Link newLink = updateLink(link);
      // A null result means keep the current link; replace is called right after a non-null
      // next(), so it cannot throw here.
      if (newLink != null) {
        transformer.replace(newLink);
      }
    }
    // The loop ended on a null from next(), so the matcher is at the end and getResult does not
    // throw.
    return transformer.getResult();
  }

  private Link updateLink(Link link) {
    Link newLink = null;
    // A blank destination, as in href="#top", is an in-page anchor and skips every resolver.
    if (StringUtils.isBlank(link.getDestination())) {
      newLink = handler.createAnchorLink(link.getAnchor(), link.getAttributes());
    } else {
      Content scrollContent;
      // Repository lookups come before the Confluence fallbacks, so a target the repository knows
      // becomes an internal link rather than a foreign one.
      if ((scrollContent = referenceResolver.getContentForLink(link.getDestination())) != null) {
        newLink = handler.createLink(scrollContent, link.getAnchor(), link.getAttributes());
      } else {
        Attachment attachment;
        if ((attachment = referenceResolver.getAttachmentForLink(link.getDestination())) != null) {
          newLink = handler.createAttachmentLink(attachment, link.getAttributes());
        } else {
          AbstractPage abstractPage;
          if ((abstractPage = confluenceLinkResolver.getAbstractPageForLink(link.getDestination())) != null) {
            // Switches to the latest version before reading space key and id, so a link resolved
            // to an older version still names the current page.
            abstractPage = abstractPage.getLatestVersion();
            String spaceKey = abstractPage.getSpaceKey();
            String objectId = abstractPage.getIdAsString();
            newLink = handler.createForeignLink(spaceKey, objectId, link.getAnchor(), link.getAttributes());
          } else {
            com.atlassian.confluence.pages.Attachment confluenceAttachment;
            if ((confluenceAttachment = confluenceLinkResolver.getAttachmentForLink(link.getDestination())) != null) {
              SpaceContentEntityObject spaceCeo = getSpaceCeoOfAttachment(confluenceAttachment);
              // An attachment whose container is missing or not space content gets no replacement,
              // and the link is kept.
              if (spaceCeo != null) {
                String repositoryKey = spaceCeo.getSpaceKey();
                // The foreign content id is the container page's id; the attachment is named
                // separately by its file name.
                String contentId = Long.toString(spaceCeo.getId());
                String filename = confluenceAttachment.getFileName();
                newLink = handler.createForeignAttachmentLink(repositoryKey, contentId, filename, link.getAttributes());
              }
            }
          }
        }
      }
    }
    return newLink;
  }

  /**
   * Returns the latest version of the attachment's container only if it is space content; a null
   * container or any other type gives null.
   */
  private SpaceContentEntityObject getSpaceCeoOfAttachment(com.atlassian.confluence.pages.Attachment confluenceAttachment) {
    ContentEntityObject attachmentContainer = confluenceAttachment.getContainer();
    Versioned latestVersion = attachmentContainer != null ?
        attachmentContainer.getLatestVersion() :
        null;
    SpaceContentEntityObject spaceCeo = null;
    if (latestVersion instanceof SpaceContentEntityObject) {
      spaceCeo = (SpaceContentEntityObject) latestVersion;
    }
    return spaceCeo;
  }

  private String updateImages(String content) {
    ImageTagTransformer transformer = new ImageTagTransformer(content);
    Image image;
    while ((image = transformer.next()) != null) {
      Image newImage = updateImage(image);
      if (newImage != null) {
        transformer.replace(newImage);
      }
    }
    return transformer.getResult();
  }

  private Image updateImage(Image image) {
    Image newImage = null;
    Attachment attachment;
    // Images never resolve to pages or content, only to attachments in the repository or in
    // Confluence.
    if ((attachment = referenceResolver.getAttachmentForLink(image.getSource())) != null) {
      newImage = handler.createImage(attachment, image.getAttributes());
    } else {
      com.atlassian.confluence.pages.Attachment confluenceAttachment;
      if ((confluenceAttachment = confluenceLinkResolver.getAttachmentForLink(image.getSource())) != null) {
        SpaceContentEntityObject spaceCeo = getSpaceCeoOfAttachment(confluenceAttachment);
        if (spaceCeo != null) {
          String repositoryKey = spaceCeo.getSpaceKey();
          String contentId = Long.toString(spaceCeo.getId());
          String filename = confluenceAttachment.getFileName();
          newImage = handler.createForeignImage(repositoryKey, contentId, filename, image.getAttributes());
        }
      }
    }
    return newImage;
  }
}
