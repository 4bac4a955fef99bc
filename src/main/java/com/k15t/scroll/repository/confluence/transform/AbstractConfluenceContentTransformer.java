/*
 * Converts Confluence page content from storage format to view XHTML, or to plain text, for the
 * Scroll runtime. The public transform chooses body or excerpt by ContentMode, and both routes end
 * in the protected transform, which runs a fixed pipeline: obtain a Confluence handler, set the
 * output type on the page context, convert storage to view inside a begin/end bracket of the
 * context service, collect required CSS from the page builder, rewrite references, then
 * post-process the markup. initialize must run after injection and before any transform, because
 * it creates the excerpt helper, link resolver and postprocessor the pipeline uses. Each step is a
 * protected method that subclasses can override.
 */
package com.k15t.scroll.repository.confluence.transform;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.macro.xhtml.MacroManager;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.util.ExcerptHelper;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.webresource.api.UrlMode;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.google.common.base.Preconditions;
import com.k15t.scroll.repository.confluence.transform.helper.ReferenceUpdater;
import com.k15t.scroll.repository.confluence.transform.helper.XhtmlContentPostprocessor;
import com.k15t.scroll.runtime.api.content.repository.Content;
import com.k15t.scroll.runtime.api.content.repository.ContentMode;
import com.k15t.scroll.runtime.api.content.repository.ReferenceResolver;
import com.k15t.scroll.runtime.api.content.transform.ContentTransformationException;
import com.k15t.scroll.runtime.api.content.transform.ContentTransformationHandler;
import com.k15t.scroll.runtime.confluence.content.repository.ConfluenceContent;
import com.k15t.scroll.runtime.confluence.content.transform.ConfluenceContentTransformationHandler;
import com.k15t.scroll.runtime.confluence.content.transform.ContentTransformationContextService;
import com.k15t.scroll.runtime.confluence.content.transform.DefaultTemplateOverrideProvider;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import javax.annotation.PostConstruct;
import javax.xml.stream.XMLStreamException;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractConfluenceContentTransformer implements ConfluenceContentTransformer {

    @Autowired
    protected XhtmlContent xhtmlContent;

    @Autowired
    protected MacroManager macroManager;

    @Autowired
    protected SpaceManager spaceManager;

    @Autowired
    protected PageManager pageManager;

    @Autowired
    protected AttachmentManager attachmentManager;

    @Autowired
    protected PageBuilderService pageBuilderService;

    @Autowired
    protected ApplicationProperties applicationProperties;

    @Autowired
    protected ContentTransformationContextService contentTransformationContextService;

    /**
     * Looked up from the container in initialize, not injected, so it stays null until initialize
     * has run.
     */
    protected ExcerptHelper excerptHelper;

    protected ConfluenceLinkResolver linkResolver;

    protected XhtmlContentPostprocessor xhtmlContentPostprocessor;


    /**
     * Runs after field injection, which is what lets the link resolver receive the injected
     * managers.
     */
    @PostConstruct
    public void initialize() {
        excerptHelper = (ExcerptHelper) ContainerManager.getComponent("excerptHelper");
        linkResolver = new ConfluenceLinkResolver(spaceManager, pageManager, attachmentManager, applicationProperties);
        xhtmlContentPostprocessor = new XhtmlContentPostprocessor();
    }


    /**
     * Returns the converted body or excerpt for the given mode; it is null when an excerpt mode
     * meets a page without an excerpt.
     */
    @Override
    @Nullable
    public String transform(AbstractPage abstractPage, ContentMode mode, @Nullable ContentTransformationHandler handler, ReferenceResolver referenceResolver, Map<String, Object> transformContext) {
        boolean plainText = false;
        String result = null;

        // The PLAIN modes set plainText and fall through to their markup case. For example
        // FULL_PLAIN runs the body pipeline with layout processing on and then strips the result
        // to text; a mode not listed here leaves result null.
        switch (mode) {
            case FULL_PLAIN:
                plainText = true;
                //purposefully skipped break
            case FULL_NO_LAYOUT_PROCESSING:
            case FULL:
                // Only FULL_NO_LAYOUT_PROCESSING turns layout processing off; FULL_PLAIN keeps it
                // on.
                boolean pageLayoutProcessingEnabled = (mode != ContentMode.FULL_NO_LAYOUT_PROCESSING);
                result = transformBody(abstractPage, referenceResolver, handler, pageLayoutProcessingEnabled, transformContext);
                result = plainText ? extractText(result, transformContext) : result;
                break;
            case EXCERPT_PLAIN:
                plainText = true;
                //purposefully skipped break
            case EXCERPT:
                result = transformExcerpt(abstractPage, referenceResolver, handler, transformContext);
                // A null excerpt is passed through as is rather than handed to extractText.
                result = result == null ? null : (plainText ? extractText(result, transformContext) : result);
                break;
        }

        return result;
    }


    /**
     * Builds the conversion context from the page, or from the handler's context content, and runs
     * the full pipeline over the stored body.
     */
    public String transformBody(AbstractPage content, ReferenceResolver referenceResolver, @Nullable ContentTransformationHandler handler, boolean pageLayoutProcessingEnabled, Map<String, Object> transformContext) {
        Preconditions.checkNotNull(content, "Cannot transform the body of an abstract page that is null.");

        DefaultConversionContext conversionContext = getConversionContext(content, handler);

        return transform(
                content.getBodyAsString(),
                conversionContext,
                referenceResolver,
                handler,
                pageLayoutProcessingEnabled,
                transformContext);
    }


    @Nullable
    public String transformExcerpt(AbstractPage content, ReferenceResolver referenceResolver, @Nullable ContentTransformationHandler handler, Map<String, Object> transformContext) {
        Preconditions.checkNotNull(content, "Cannot transform the excerpt of an abstract page that is null.");
        String excerpt = excerptHelper.getExcerpt(content);

        if (StringUtils.isNotBlank(excerpt)) {
            DefaultConversionContext context = getConversionContext(content, handler);
            return transform(
                    excerpt,
                    context,
                    referenceResolver,
                    handler,
                    false,
                    transformContext);
        } else {
            return null;
        }
    }


    /**
     * Renders an arbitrary storage-format snippet in the context of the given entity, with layout
     * processing off; unlike body and excerpt, the entity is not null-checked here.
     */
    public String transformFragment(String fragment, AbstractPage entity, ReferenceResolver referenceResolver, @Nullable ContentTransformationHandler handler, Map<String, Object> transformContext) {
        DefaultConversionContext conversionContext = getConversionContext(entity, handler);
        return transform(fragment, conversionContext, referenceResolver, handler, false, transformContext);
    }


    /**
     * When the handler supplies context content that is a ConfluenceContent with a page, the
     * page's context is nested inside that page's context; otherwise only the page's own context
     * is used.
     */
    protected DefaultConversionContext getConversionContext(AbstractPage content, @Nullable ContentTransformationHandler handler) {
        Content contextContent = handler != null ? handler.getContextContent().orElse(null) : null;

        if (contextContent instanceof ConfluenceContent) {
            AbstractPage confluenceContent = ((ConfluenceContent) contextContent).getConfluenceContent();
            if (confluenceContent != null) {
                return new DefaultConversionContext(new PageContext(
                        content,
                        confluenceContent.toPageContext()));
            }
        }

        return getConversionContext(content);
    }


    protected DefaultConversionContext getConversionContext(AbstractPage content) {
        return new DefaultConversionContext(content.toPageContext());
    }


    /**
     * The order matters: the handler is resolved first because every later step uses it, the
     * output type is set before conversion, web resources are read after conversion so they
     * include what rendering required, and references are rewritten on the view output before
     * post-processing.
     */
    protected String transform(String content, ConversionContext conversionContext, ReferenceResolver referenceResolver, @Nullable ContentTransformationHandler handler, boolean pageLayoutProcessingEnabled, Map<String, Object> transformContext) {
        ConfluenceContentTransformationHandler confluenceHandler = getConfluenceHandler(handler, transformContext);

        setOutputType(conversionContext, confluenceHandler, transformContext);

        String result = convertStorageToView(content, conversionContext, confluenceHandler, pageLayoutProcessingEnabled, transformContext);

        processRequiredWebResources(confluenceHandler, transformContext);

        result = updateReferencesInContent(result, conversionContext, referenceResolver, confluenceHandler, transformContext);

        result = postProcessViewFormat(result, transformContext);

        return result;
    }


    /**
     * STATIC output maps to "pdf" and every other output type to "display"; handler is non-null
     * because getConfluenceHandler always returns one.
     */
    protected void setOutputType(ConversionContext conversionContext, ConfluenceContentTransformationHandler handler, Map<String, Object> transformContext) {
        switch (handler.getOutputType()) {
            case STATIC:
                conversionContext.getPageContext().setOutputType("pdf");
                break;
            default:
                conversionContext.getPageContext().setOutputType("display");
        }
    }


    /**
     * The transformContext argument is not read here; the text comes from the excerpt helper
     * alone.
     */
    public String extractText(String xhtmlContent, Map<String, Object> transformContext) {
        return excerptHelper.getText(xhtmlContent);
    }


    /**
     * A Confluence-specific handler is returned unchanged; any other handler, including null, is
     * wrapped in a new DefaultConfluenceContentTransformationHandler backed by a template override
     * provider over macroManager, once per call.
     */
    protected ConfluenceContentTransformationHandler getConfluenceHandler(ContentTransformationHandler handler, Map<String, Object> transformContext) {
        if (handler instanceof ConfluenceContentTransformationHandler) {
            return (ConfluenceContentTransformationHandler) handler;
        }

        DefaultTemplateOverrideProvider templateOverrideProvider = new DefaultTemplateOverrideProvider(macroManager);
        return new DefaultConfluenceContentTransformationHandler(handler, templateOverrideProvider);
    }


    protected String convertStorageToView(String content, ConversionContext conversionContext, ConfluenceContentTransformationHandler handler, boolean pageLayoutProcessingEnabled, Map<String, Object> transformContext) {
        // The handler may rewrite the storage text before it is converted.
        content = handler.prepareForStorageToViewConversion(content);

        try {
            // The handler's items become conversion context properties before conversion starts,
            // so they are present while the content renders.
            handler.getConversionContextItems().forEach(conversionContext::setProperty);
            // begin is paired with end in the finally block, so the context service is closed even
            // when conversion throws.
            contentTransformationContextService.begin(handler, pageLayoutProcessingEnabled);

            return xhtmlContent.convertStorageToView(content, conversionContext);
        } catch (XMLStreamException | XhtmlException e) {
            throw new ContentTransformationException("Failed to convert storage to view format.", e);
        } finally {
            contentTransformationContextService.end();
        }

    }


    /**
     * Writes the HTML tags of the resources assembled so far by the page builder, parses them with
     * Jsoup and passes the href of every stylesheet link, matched by type text/css or rel
     * stylesheet, to the handler; script tags are ignored.
     */
    protected void processRequiredWebResources(ConfluenceContentTransformationHandler handler, Map<String, Object> transformContext) {
        StringWriter writer = new StringWriter();
        pageBuilderService.assembler().assembled().peek().writeHtmlTags(writer, UrlMode.ABSOLUTE);

        Document tags = Jsoup.parseBodyFragment(writer.toString());

        List<String> requiredCssResources = new ArrayList<>();

        for (Element linkTag : tags.select("link[type=text/css][href],link[rel=stylesheet][href]")) {
            requiredCssResources.add(linkTag.attr("href"));
        }

        handler.processRequiredResources(requiredCssResources);
    }


    protected String updateReferencesInContent(String content, ConversionContext conversionContext, ReferenceResolver referenceResolver, ContentTransformationHandler handler, Map<String, Object> transformContext) {
        // A new ReferenceUpdater is built for each call from the handler, the reference resolver
        // and the shared link resolver.
        ReferenceUpdater referenceUpdater = new ReferenceUpdater(handler, referenceResolver, linkResolver);
        return referenceUpdater.updateReferences(content);
    }


    protected String postProcessViewFormat(String content, Map<String, Object> transformContext) {
        // remove non-breaking space in empty paragraphs
        content = StringUtils.replace(content, "<p>\u00a0</p>", "<p></p>");
        content = xhtmlContentPostprocessor.processViewFormat(content, Collections.emptyMap());
        return content;
    }

}
