/*
 * Fills a DOC space with a home page (id 1), a page whose title contains a space (id 2), a blog
 * post (id 3) and an attachment on the page. It then checks which URL forms ConfluenceLinkResolver
 * recognizes and resolves, what it returns on a miss, how it falls back for ids, and how it
 * validates and caches the base URL. The managers are built directly, without a container.
 */
package com.k15t.scroll.repository.confluence.transform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.util.RequestCacheThreadLocal;
import com.atlassian.sal.api.ApplicationProperties;

import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConfluenceLinkResolverTest {

    private static final String BASE_URL = "http://localhost:8090/confluence";

    private final SpaceManager spaceManager = new SpaceManager();
    private final AttachmentManager attachmentManager = new AttachmentManager();
    /**
     * This field is not final because one test swaps in its own PageManager before saving.
     */
    private PageManager pageManager = new PageManager();
    private Page home;
    private Page guide;
    private BlogPost news;
    private Attachment notes;


    @BeforeEach
    void fillHost() {
        // The resolver caches the base URL per request, and clearing it here gives each test a
        // fresh lookup.
        RequestCacheThreadLocal.getRequestCache().clear();
        Space doc = new Space("DOC");
        spaceManager.saveSpace(doc);
        home = save(new Page(doc, "Home", ""), 1);
        doc.setHomePage(home);
        guide = save(new Page(doc, "User Guide", ""), 2);
        news = save(new BlogPost(doc, "News", "", LocalDate.of(2026, 1, 5)), 3);
        // The space in the name is expected to match both %20 and + encodings.
        notes = new Attachment(guide, "release notes.txt");
        attachmentManager.saveAttachment(notes);
    }

    private <T extends AbstractPage> T save(T page, long id) {
        page.setId(id);
        pageManager.saveContentEntity(page);
        return page;
    }

    private ConfluenceLinkResolver resolver(String baseUrl) {
        return new ConfluenceLinkResolver(spaceManager, pageManager, attachmentManager, new ApplicationProperties(baseUrl));
    }

    @Test
    void resolvesEachLinkKind() {
        // A trailing slash on the base URL still matches, and links work either absolute or as a
        // bare path.
        ConfluenceLinkResolver resolver = resolver(BASE_URL + "/");

        assertSame(guide, resolver.getAbstractPageForLink(BASE_URL + "/display/DOC/User+Guide"));
        assertSame(guide, resolver.getAbstractPageForLink("/confluence/pages/viewpage.action?spaceKey=DOC&title=User%20Guide"));
        // A blog post link carries its day as year, month and day path segments before the title.
        assertSame(news, resolver.getAbstractPageForLink(BASE_URL + "/display/DOC/2026/01/05/News"));
        assertSame(guide, resolver.getAbstractPageForLink("/confluence/pages/viewpage.action?pageId=2"));
        assertSame(news, resolver.getAbstractPageForLink(BASE_URL + "/spaces/DOC/pages/3/News"));
        // A space link without a page name resolves to the space's home page.
        assertSame(home, resolver.getAbstractPageForLink(BASE_URL + "/display/DOC"));
        // The version query parameter does not affect which attachment is found.
        assertSame(notes, resolver.getAttachmentForLink(BASE_URL + "/download/attachments/2/release%20notes.txt?version=1"));
        assertSame(notes, resolver.getAttachmentForLink("/confluence/download/attachments/DOC/User+Guide/release+notes.txt"));
    }

    @Test
    void tellsPageLinksFromAttachmentLinks() {
        ConfluenceLinkResolver resolver = resolver(BASE_URL);

        for (String pageLink : List.of("/display/DOC", "/display/DOC/Any", "/display/DOC/2026/01/05/Any", "/spaces/DOC/pages/9")) {
            assertTrue(resolver.isAbstractPageLink(BASE_URL + pageLink), pageLink);
            assertFalse(resolver.isAttachmentLink(BASE_URL + pageLink), pageLink);
        }
        for (String attachmentLink : List.of("/download/attachments/9/a.png", "/download/attachments/DOC/Any/a.png")) {
            assertTrue(resolver.isAttachmentLink(BASE_URL + attachmentLink), attachmentLink);
            assertFalse(resolver.isAbstractPageLink(BASE_URL + attachmentLink), attachmentLink);
        }
        // Rejected here are anchors, other hosts, mailto links, an impossible blog day, non-page
        // paths, and paths outside the base URL's path.
        for (String neither : List.of("#top", "https://example.com/display/DOC", "mailto:team@example.com", BASE_URL + "/display/DOC/2026/13/45/Any",
                BASE_URL + "/admin/users.action", "/other/display/DOC")) {
            assertFalse(resolver.isAbstractPageLink(neither), neither);
            assertFalse(resolver.isAttachmentLink(neither), neither);
        }
    }

    @Test
    void missesWhatTheHostDoesNotHold() {
        ConfluenceLinkResolver resolver = resolver(BASE_URL);

        assertNull(resolver.getAbstractPageForLink(BASE_URL + "/display/DOC/Missing"));
        // The right title under another day misses, so the day must match too.
        assertNull(resolver.getAbstractPageForLink(BASE_URL + "/display/DOC/2026/01/06/News"));
        assertNull(resolver.getAbstractPageForLink(BASE_URL + "/display/NONE"));
        assertNull(resolver.getAbstractPageForLink(BASE_URL + "/pages/viewpage.action?pageId=99"));
        assertNull(resolver.getAttachmentForLink(BASE_URL + "/download/attachments/DOC/Missing/release+notes.txt"));
        // Page 1 holds no attachments, so a known file name under its id misses.
        assertNull(resolver.getAttachmentForLink(BASE_URL + "/download/attachments/1/release+notes.txt"));
        assertNull(resolver.getAbstractPageForLink(BASE_URL + "/download/attachments/2/release+notes.txt"));
    }

    @Test
    void fallsBackToTheBlogPostForAnId() {
        // Here getAbstractPage(long) always returns null, so the expected hit by id must come from
        // a different lookup.
        pageManager = new PageManager() {
            @Override
            public AbstractPage getAbstractPage(long id) {
                return null;
            }
        };
        save(news, 3);

        assertSame(news, resolver(BASE_URL).getAbstractPageForLink(BASE_URL + "/pages/viewpage.action?pageId=3"));
    }

    @Test
    void reportsAMisconfiguredBaseUrl() {
        // The check runs when a link is tested, not when the resolver is constructed. A URL
        // without a scheme is quoted in the message, and null is shown as <null>.
        IllegalStateException malformed = assertThrows(IllegalStateException.class, () -> resolver("localhost:8090").isAbstractPageLink("/display/DOC"));
        assertEquals("Base URL misconfigured: 'localhost:8090'", malformed.getMessage());

        IllegalStateException missing = assertThrows(IllegalStateException.class, () -> resolver(null).isAttachmentLink("/display/DOC"));
        assertEquals("Base URL misconfigured: <null>", missing.getMessage());
    }

    @Test
    void cachesTheBaseUrlPerRequest() {
        assertSame(home, resolver(BASE_URL).getAbstractPageForLink("/confluence/display/DOC"));
        // The bad URL goes unnoticed because the first call cached the good base URL for this
        // request; after clearing, the bad one is read and throws.
        assertSame(home, resolver("localhost:8090").getAbstractPageForLink("/confluence/display/DOC"));

        RequestCacheThreadLocal.getRequestCache().clear();
        assertThrows(IllegalStateException.class, () -> resolver("localhost:8090").getAbstractPageForLink("/confluence/display/DOC"));
    }

}
