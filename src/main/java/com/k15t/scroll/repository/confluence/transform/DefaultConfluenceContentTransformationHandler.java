/*
 * Adapts a general ContentTransformationHandler to the Confluence handler interface by forwarding
 * each call to it. The constructor checks once whether the delegate also implements the Confluence
 * interface. Only then do the macro, template-override and Velocity-context methods forward to it.
 * Otherwise they fall back to the unchanged macro, the provider given to the constructor, and an
 * empty map. The general methods also tolerate a null delegate, answering with null, the unchanged
 * input, an empty map or Optional, no action, or DYNAMIC output.
 */
package com.k15t.scroll.repository.confluence.transform;

import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.k15t.scroll.runtime.api.content.repository.Attachment;
import com.k15t.scroll.runtime.api.content.repository.Content;
import com.k15t.scroll.runtime.api.content.transform.ContentTransformationHandler;
import com.k15t.scroll.runtime.api.content.transform.Image;
import com.k15t.scroll.runtime.api.content.transform.Link;
import com.k15t.scroll.runtime.confluence.content.transform.ConfluenceContentTransformationHandler;
import com.k15t.scroll.runtime.confluence.content.transform.TemplateOverrideProvider;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

public class DefaultConfluenceContentTransformationHandler implements ConfluenceContentTransformationHandler {
  protected final ContentTransformationHandler delegate;
  /**
   * Set only when the delegate is also a Confluence handler; the three Confluence-specific methods
   * test this field instead of delegate.
   */
  protected final ConfluenceContentTransformationHandler confluenceDelegate;
  protected final TemplateOverrideProvider templateOverrideProvider;

  public DefaultConfluenceContentTransformationHandler(ContentTransformationHandler delegate,
      TemplateOverrideProvider templateOverrideProvider) {
    this.delegate = delegate;
    // instanceof is false for null, so a null delegate also leaves this field null without a
    // separate check.
    this.confluenceDelegate = delegate instanceof ConfluenceContentTransformationHandler ?
        (ConfluenceContentTransformationHandler) delegate :
        null;
    this.templateOverrideProvider = templateOverrideProvider;
  }

  @Override public Link createAnchorLink(@Nullable String anchor, Map<String, String> attributes) {
    // A null link here makes ReferenceUpdater keep the original tag, since it only replaces on a
    // non-null result.
    return delegate == null ? null : delegate.createAnchorLink(anchor, attributes);
  }

  @Override public Link createLink(Content content, @Nullable String anchor, Map<String, String> attributes) {
    return delegate == null ? null : delegate.createLink(content, anchor, attributes);
  }

  @Override
  public Link createForeignLink(String repositoryKey, String contentId, @Nullable String anchor, Map<String, String> attributes) {
    return delegate != null ? delegate.createForeignLink(repositoryKey, contentId, anchor, attributes) : null;
  }

  @Override public Link createAttachmentLink(Attachment attachment, Map<String, String> attributes) {
    return delegate == null ? null : delegate.createAttachmentLink(attachment, attributes);
  }

  @Override public Link createForeignAttachmentLink(String repositoryKey, String contentId,
      String filename, Map<String, String> attributes) {
    return delegate != null ?
        delegate.createForeignAttachmentLink(repositoryKey, contentId, filename, attributes) :
        null;
  }

  @Override public Image createImage(Attachment image, Map<String, String> attributes) {
    return delegate == null ? null : delegate.createImage(image, attributes);
  }

  @Override public Image createForeignImage(String repositoryKey, String contentId, String filename,
      Map<String, String> attributes) {
    return delegate != null ?
        delegate.createForeignImage(repositoryKey, contentId, filename, attributes) :
        null;
  }

  @Override public MacroDefinition updateMacroDefinition(MacroDefinition macroDefinition) {
      if (confluenceDelegate == null) {
          // With no Confluence delegate the macro is returned as given, unmodified.
          return macroDefinition;
      } else {
          return confluenceDelegate.updateMacroDefinition(macroDefinition);
      }
  }

  @Override public TemplateOverrideProvider getTemplateOverrideProvider() {
      if (confluenceDelegate == null) {
          // The constructor's provider is used only in this branch; with a Confluence delegate,
          // that delegate's provider wins and the constructor's is never returned.
          return templateOverrideProvider;
      } else {
          return confluenceDelegate.getTemplateOverrideProvider();
      }
  }

  @Override public Map<String, Object> getAdditionalVelocityContext() {
      if (confluenceDelegate ==  null) {
          return Collections.emptyMap();
      } else {
          return confluenceDelegate.getAdditionalVelocityContext();
      }
  }

  @Override
  public String prepareForStorageToViewConversion(String content) {
    if (delegate == null) {
      // Without a delegate the storage content passes through unchanged.
      return content;
    } else {
      return delegate.prepareForStorageToViewConversion(content);
    }
  }

  @Override
  public Map<String, Object> getConversionContextItems() {
    return delegate != null ? delegate.getConversionContextItems() : Collections.emptyMap();
  }

  @Override
  public void processRequiredResources(List<String> requiredResources) {
    if (delegate != null) {
      delegate.processRequiredResources(requiredResources);
    }
  }

  @Override
  public ContentTransformationHandler.OutputType getOutputType() {
    if (delegate == null) {
      // With no delegate the output type defaults to DYNAMIC.
      return ContentTransformationHandler.OutputType.DYNAMIC;
    } else {
      return delegate.getOutputType();
    }
  }

  @Override
  public Optional<Content> getContextContent() {
    return delegate == null ? Optional.empty() : delegate.getContextContent();
  }
}
