/*
 * Drives the transformer through the host that TransformPage.host builds. A RecordingXhtmlContent
 * is registered as primary, so each conversion stores the context, handler and layout flag it saw,
 * and the tests assert on those. One TestRuntime serves as both handler and resolver; its fields
 * set the output type, the context content and the conversion context items, and it collects the
 * required resources. Each test gets a fresh host and a DOC and an OPS space, with Runbook saved
 * in OPS under id 3.
 */
package com.k15t.scroll.repository.confluence.transform;

import static com.k15t.scroll.runtime.api.content.repository.ContentMode.EXCERPT;
import static com.k15t.scroll.runtime.api.content.repository.ContentMode.EXCERPT_PLAIN;
import static com.k15t.scroll.runtime.api.content.repository.ContentMode.FULL;
import static com.k15t.scroll.runtime.api.content.repository.ContentMode.FULL_NO_LAYOUT_PROCESSING;
import static com.k15t.scroll.runtime.api.content.repository.ContentMode.FULL_PLAIN;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.util.RequestCacheThreadLocal;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.k15t.scroll.repository.confluence.example.TransformPage;
import com.k15t.scroll.runtime.api.content.transform.ContentTransformationException;
import com.k15t.scroll.runtime.api.content.transform.ContentTransformationHandler.OutputType;
import com.k15t.scroll.runtime.confluence.content.repository.ConfluenceContent;
import com.k15t.scroll.runtime.confluence.content.transform.ConfluenceContentTransformationHandler;
import com.k15t.scroll.runtime.confluence.content.transform.ContentTransformationContextService;

import java.util.HashMap;
import java.util.List;

import javax.xml.stream.XMLStreamException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The transformer as the example's host wires it, with a renderer that records what the
 * conversion sees.
 */
class ConfluenceContentTransformerTest {

    /**
     * Written in the host's display form under the base URL path. Because Runbook is in OPS with
     * id 3, the tests expect it to come out as "../OPS/3.html".
     */
    private static final String RUNBOOK_LINK = "<a href=\"/confluence/display/OPS/Runbook\">r</a>";
    /**
     * The excerpt modes are expected to return only this body, "Short" followed by the link.
     */
    private static final String EXCERPT_MACRO = "<ac:structured-macro ac:name=\"excerpt\"><ac:rich-text-body><p>Short " + RUNBOOK_LINK
            + "</p></ac:rich-text-body></ac:structured-macro>";

    /**
     * The fields hold what the most recent conversion saw. contextService is filled only because
     * the container creates this bean.
     */
    public static class RecordingXhtmlContent extends XhtmlContent {

        @Autowired
        ContentTransformationContextService contextService;
        ConversionContext conversionContext;
        ConfluenceContentTransformationHandler handler;
        boolean pageLayoutProcessingEnabled;


        @Override
        public String convertStorageToView(String storage, ConversionContext conversionContext) throws XMLStreamException, XhtmlException {
            // The recording happens before delegating, so the values are kept even when the
            // conversion throws, which the failure test relies on.
            this.conversionContext = conversionContext;
            // The handler and the flag are read during the conversion, because afterwards the
            // service no longer returns the handler.
            handler = contextService.getHandler();
            pageLayoutProcessingEnabled = contextService.isPageLayoutProcessingEnabled();
            return super.convertStorageToView(storage, conversionContext);
        }

    }

    private RecordingXhtmlContent renderer;
    private DefaultConfluenceContentTransformer transformer;
    private PageManager pageManager;
    private AttachmentManager attachmentManager;
    private final TestRuntime runtime = new TestRuntime();
    private Space doc;
    private Page runbook;


    @BeforeEach
    void startHost() {
        // The link resolver caches the base URL in the thread's request cache. Clearing it keeps
        // one test's URL from reaching the next.
        RequestCacheThreadLocal.getRequestCache().clear();
        AnnotationConfigApplicationContext host = TransformPage.host("http://localhost:8090/confluence");
        // Being primary makes this recorder win over the plain XhtmlContent that host registered.
        // It has to be added before refresh.
        host.registerBean(RecordingXhtmlContent.class, definition -> definition.setPrimary(true));
        host.refresh();
        renderer = host.getBean(RecordingXhtmlContent.class);
        transformer = host.getBean(DefaultConfluenceContentTransformer.class);
        pageManager = host.getBean(PageManager.class);
        attachmentManager = host.getBean(AttachmentManager.class);
        PageBuilderService webResources = host.getBean(PageBuilderService.class);
        webResources.requireResource("http://localhost:8090/confluence/s/site.css");
        webResources.requireResource("http://localhost:8090/confluence/s/site.js");

        doc = new Space("DOC");
        Space ops = new Space("OPS");
        SpaceManager spaceManager = host.getBean(SpaceManager.class);
        spaceManager.saveSpace(doc);
        spaceManager.saveSpace(ops);
        // The id 3 given here is the number the rewritten links carry.
        runbook = save(new Page(ops, "Runbook", ""), 3);
    }

    private Page save(Page page, long id) {
        page.setId(id);
        pageManager.saveContentEntity(page);
        return page;
    }

    /**
     * Each call saves a new "Guide" page in DOC with id 1 and the given storage body.
     */
    private Page page(String body) {
        return save(new Page(doc, "Guide", body), 1);
    }

    @Test
    void transformsTheBodyToViewFormat() {
        // The tests expect an item added here to appear as a property of the conversion context.
        runtime.conversionContextItems.put("theme", "dark");

        // The expected output shows the whitespace-only first paragraph emptied, the entities
        // after the link kept, and the link rewritten to a foreign page.
        assertEquals("<p></p><p><a href=\"../OPS/3.html\">r</a>&nbsp;&amp;</p>",
                transformer.transform(page("<p>&nbsp;</p><p>" + RUNBOOK_LINK + "&nbsp;&amp;</p>"), FULL, runtime, runtime, new HashMap<>()));
        assertEquals(List.of("http://localhost:8090/confluence/s/site.css"), runtime.requiredResources);
        assertEquals("display", renderer.conversionContext.getPageContext().getOutputType());
        assertEquals("dark", renderer.conversionContext.getProperty("theme"));
        assertTrue(renderer.pageLayoutProcessingEnabled);
        assertNotNull(renderer.handler);
        // A handler was present during the conversion and is gone once transform returns.
        assertNull(renderer.contextService.getHandler());
    }

    @Test
    void followsTheOutputTypeAndTheLayoutProcessingOfTheMode() {
        // STATIC output is expected to become "pdf", and this mode is expected to turn layout
        // processing off.
        runtime.outputType = OutputType.STATIC;
        transformer.transform(page("<p/>"), FULL_NO_LAYOUT_PROCESSING, runtime, runtime, new HashMap<>());

        assertEquals("pdf", renderer.conversionContext.getPageContext().getOutputType());
        assertFalse(renderer.pageLayoutProcessingEnabled);
    }

    @Test
    void transformsWithoutAHandler() {
        // With a null handler, the link is expected to stay unchanged and the output type to
        // default to "display".
        assertEquals("<p>" + RUNBOOK_LINK + "</p>", transformer.transform(page("<p>" + RUNBOOK_LINK + "</p>"), FULL, null, runtime, new HashMap<>()));
        assertEquals("display", renderer.conversionContext.getPageContext().getOutputType());
    }

    @Test
    void extractsThePlainTextOfTheBody() {
        // The plain mode is expected to drop the markup but keep the link text, and layout
        // processing stays on.
        assertEquals("Run the r now.", transformer.transform(page("<p>Run the <b>" + RUNBOOK_LINK + "</b> now.</p>"), FULL_PLAIN, runtime, runtime, new HashMap<>()));
        assertTrue(renderer.pageLayoutProcessingEnabled);
    }

    @Test
    void transformsTheExcerpt() {
        Page page = page(EXCERPT_MACRO + "<p>Long</p>");

        // The excerpt comes back with its link rewritten and with layout processing off; the plain
        // variant reduces it to text.
        assertEquals("<p>Short <a href=\"../OPS/3.html\">r</a></p>", transformer.transform(page, EXCERPT, runtime, runtime, new HashMap<>()));
        assertFalse(renderer.pageLayoutProcessingEnabled);
        assertEquals("Short r", transformer.transform(page, EXCERPT_PLAIN, runtime, runtime, new HashMap<>()));

        Page withoutExcerpt = page("<p>Long</p>");
        // A page with no excerpt macro is expected to give null in both excerpt modes.
        assertNull(transformer.transform(withoutExcerpt, EXCERPT, runtime, runtime, new HashMap<>()));
        assertNull(transformer.transform(withoutExcerpt, EXCERPT_PLAIN, runtime, runtime, new HashMap<>()));
    }

    @Test
    void transformsAFragment() {
        // Only the given fragment is converted, in the context of the page, whose own body is
        // empty; layout processing is expected off.
        assertEquals("<p><a href=\"../OPS/3.html\">r</a></p>", transformer.transformFragment("<p>" + RUNBOOK_LINK + "</p>", page(""), runtime, runtime, new HashMap<>()));
        assertFalse(renderer.pageLayoutProcessingEnabled);
    }

    @Test
    void nestsThePageContextInThatOfTheContextContent() {
        Page page = page("");
        transformer.transform(page, FULL, runtime, runtime, new HashMap<>());
        // Without context content, the page context has no outer context. Once Runbook is the
        // context content, it becomes the outer entity around the page.
        assertNull(renderer.conversionContext.getPageContext().getOuterContext());

        runtime.contextContent = new ConfluenceContent(runbook);
        transformer.transform(page, FULL, runtime, runtime, new HashMap<>());
        assertSame(page, renderer.conversionContext.getPageContext().getEntity());
        assertSame(runbook, renderer.conversionContext.getPageContext().getOuterContext().getEntity());
    }

    @Test
    void rewritesReferencesInOrder() {
        Page guide = page("");
        // The entity is tied to no space, so its attachment with id 9 is expected to stay as
        // written.
        ContentEntityObject outsideSpaces = new ContentEntityObject() {
            @Override
            public String getType() {
                return "draft";
            }

            @Override
            public String getNameForComparison() {
                return "draft";
            }
        };
        outsideSpaces.setId(9);
        attachmentManager.saveAttachment(new Attachment(runbook, "run.txt"));
        attachmentManager.saveAttachment(new Attachment(outsideSpaces, "draft.txt"));
        runtime.contents.put("/confluence/display/DOC/Guide", new ConfluenceContent(guide));
        runtime.attachments.put("/confluence/download/attachments/1/logo.png", new TestRuntime.TestAttachment("logo.png"));
        // The links, in order, are: an anchor, a page the runtime knows, an attachment the runtime
        // knows, Runbook, an attachment of Runbook, the attachment outside any space, and an
        // external URL, followed by three images. The expected output rewrites each of these in
        // turn, and the external link and the space-less attachment come out unchanged.
        String body = "<a href=\"#top\">a</a><a href=\"/confluence/display/DOC/Guide#s\">b</a><a href=\"/confluence/download/attachments/1/logo.png\">c</a>"
                + RUNBOOK_LINK + "<a href=\"/confluence/download/attachments/3/run.txt\">d</a><a href=\"/confluence/download/attachments/9/draft.txt\">e</a>"
                + "<a href=\"https://example.com/\">f</a><img src=\"/confluence/download/attachments/1/logo.png\"><img src=\"/confluence/download/attachments/3/run.txt\">"
                + "<img src=\"/confluence/download/attachments/9/draft.txt\">";

        assertEquals("<a href=\"anchor#top\">a</a><a href=\"Guide.html#s\">b</a><a href=\"attachments/logo.png\">c</a><a href=\"../OPS/3.html\">r</a>"
                        + "<a href=\"../OPS/attachments/3/run.txt\">d</a><a href=\"/confluence/download/attachments/9/draft.txt\">e</a><a href=\"https://example.com/\">f</a>"
                        + "<img src=\"attachments/logo.png\"><img src=\"../OPS/attachments/3/run.txt\"><img src=\"/confluence/download/attachments/9/draft.txt\">",
                transformer.transformFragment(body, guide, runtime, runtime, new HashMap<>()));

        // Once answersNull is set, the fragment is expected back exactly as given, so each
        // reference keeps its original form.
        runtime.answersNull = true;
        assertEquals(body, transformer.transformFragment(body, guide, runtime, runtime, new HashMap<>()));
    }

    @Test
    void reportsAFailedConversionAndEndsTheTransformation() {
        // The undefined entity makes the conversion fail. transform is expected to wrap the
        // XhtmlException and still clear the handler.
        ContentTransformationException failure = assertThrows(ContentTransformationException.class,
                () -> transformer.transform(page("<p>&bogus;</p>"), FULL, runtime, runtime, new HashMap<>()));

        assertInstanceOf(XhtmlException.class, failure.getCause());
        assertNotNull(renderer.handler);
        assertNull(renderer.contextService.getHandler());
    }

}
