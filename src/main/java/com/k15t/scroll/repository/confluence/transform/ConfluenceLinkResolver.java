/*
 * Maps Confluence link hrefs to the pages, blog posts and attachments they point to. Each public
 * method parses the href with ConfluenceLinkParser, which is given the canonical base URL and
 * context path, then branches on the link type to the matching manager lookup; hrefs that do not
 * parse give false or null. The two base values are kept in the per-request cache under the two
 * attribute keys, so later parses in the same request reuse them instead of reading the
 * application properties again.
 */
package com.k15t.scroll.repository.confluence.transform;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.util.RequestCacheThreadLocal;
import com.atlassian.confluence.web.context.StaticHttpContext;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.UrlMode;
import com.k15t.scroll.runtime.api.content.util.ConfluenceLinkParser;

import java.net.MalformedURLException;
import java.net.URL;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public class ConfluenceLinkResolver {

    /**
     * Request cache keys; getBaseUrl also uses the key to decide whether to compute the base URL
     * or the context path.
     */
    static final String REQ_ATTRIB_BASEURL = "com.k15t.scroll.runtime.base.url";
    static final String REQ_ATTRIB_CONTEXT_PATH = "com.k15t.scroll.runtime.context.path";

    private final SpaceManager spaceManager;
    private final PageManager pageManager;
    private final AttachmentManager attachmentManager;
    private final ApplicationProperties applicationProperties;


    public ConfluenceLinkResolver(SpaceManager spaceManager, PageManager pageManager, AttachmentManager attachmentManager, ApplicationProperties applicationProperties) {
        this.spaceManager = spaceManager;
        this.pageManager = pageManager;
        this.attachmentManager = attachmentManager;
        this.applicationProperties = applicationProperties;
    }


    /**
     * True for the link types that getAbstractPageForLink resolves; false for anchors,
     * attachments, any other type and hrefs that do not parse.
     */
    public boolean isAbstractPageLink(String link) {
        ConfluenceLinkParser.ConfluenceLink confluenceLink = parse(link);
        if (confluenceLink == null) {
            return false;
        }

        switch (confluenceLink.getType()) {
            case PAGE:
            case BLOG_POST:
            case CONTENT_BY_ID:
            case SPACE_HOME:
                return true;
            default:
                return false;
        }
    }


    /**
     * Not the inverse of isAbstractPageLink: anchor links and unparsed hrefs are false for both,
     * while any type not listed here counts as an attachment link.
     */
    public boolean isAttachmentLink(String link) {
        ConfluenceLinkParser.ConfluenceLink confluenceLink = parse(link);
        if (confluenceLink == null) {
            return false;
        }

        switch (confluenceLink.getType()) {
            case PAGE:
            case BLOG_POST:
            case CONTENT_BY_ID:
            case SPACE_HOME:
            case ANCHOR_LINK:
                return false;
            default:
                return true;
        }
    }


    @Nullable
    public AbstractPage getAbstractPageForLink(String href) {
        ConfluenceLinkParser.ConfluenceLink link = parse(href);
        if (link == null) {
            return null;
        }

        switch (link.getType()) {
            case PAGE:
                return pageManager.getPage(link.getSpaceKey(), link.getTitle());

            case BLOG_POST: {
                // The blog link carries only a date, which becomes a Calendar at start of day in
                // the server's default zone for the lookup.
                Calendar date = GregorianCalendar.from(link.getDate().atStartOfDay(ZoneId.systemDefault()));
                return pageManager.getBlogPost(link.getSpaceKey(), link.getTitle(), date);
            }

            case CONTENT_BY_ID: {
                // The id may belong to a page or a blog post; getAbstractPageById tries both.
                return getAbstractPageById(link.getContentId());
            }

            case SPACE_HOME: {
                Space space = spaceManager.getSpace(link.getSpaceKey());
                // A missing space yields null rather than an exception.
                return space != null ? space.getHomePage() : null;
            }

            default:
                return null;
        }
    }


    @Nullable
    public Attachment getAttachmentForLink(String href) {
        ConfluenceLinkParser.ConfluenceLink link = parse(href);
        if (link == null) {
            return null;
        }

        switch (link.getType()) {
            case ATTACHMENT_OF_CONTENT: {
                // Only the owner's id is known from the link, so it is wrapped in a minimal
                // ContentEntityObject for the attachment lookup instead of loading the owner
                // first.
                ContentEntityObject ceo = new IdOnlyContentEntityObject(link.getContentId());
                return attachmentManager.getAttachment(ceo, link.getFilename());
            }

            case ATTACHMENT_OF_PAGE: {
                Page page = pageManager.getPage(link.getSpaceKey(), link.getTitle());
                // A missing page returns null before the attachment manager is asked.
                if (page == null) {
                    return null;
                }

                return attachmentManager.getAttachment(page, link.getFilename());
            }

            default:
                return null;
        }
    }


    /**
     * Helper to normalize the URL before parsing
     */
    private String stripTrailingSlashIfPresent(String input) {
        // Removes a single trailing slash, so "/confluence/" becomes "/confluence" while "//"
        // keeps one slash; null input returns null.
        return StringUtils.removeEnd(input, "/");
    }


    HttpServletRequest getHTTPRequest() {
        return new StaticHttpContext().getRequest();
    }


    private String getCanonicalBaseUrl() {
        return applicationProperties.getBaseUrl(UrlMode.CANONICAL);
    }


    /**
     * Returns the path part of the canonical base URL, empty when the base URL has no path; a null
     * or malformed base URL throws IllegalStateException naming the value or "<null>".
     */
    private String getCanonicalContextPath() {
        String baseUrl = getCanonicalBaseUrl();

        try {
            return new URL(baseUrl).getPath();
        } catch (MalformedURLException e) {
            throw new IllegalStateException("Base URL misconfigured: " + (baseUrl == null ? "<null>" : ("'" + baseUrl + "'")), e);
        }
    }


    /**
     * A non-empty cached string is returned as is. Otherwise the base URL is computed for
     * REQ_ATTRIB_BASEURL and the context path for any other key, trimmed of one trailing slash and
     * cached; an empty result is cached but not treated as a hit, so it is recomputed on the next
     * call.
     */
    private String getBaseUrl(String attributeKey) {
        Object value = RequestCacheThreadLocal.getRequestCache().get(attributeKey);
        if ((value instanceof String) && StringUtils.isNotEmpty((String) value)) {
            return String.valueOf(value);
        }

        String baseUrl;
        if (REQ_ATTRIB_BASEURL.equals(attributeKey)) {
            baseUrl = stripTrailingSlashIfPresent(getCanonicalBaseUrl());
        } else {
            baseUrl = stripTrailingSlashIfPresent(getCanonicalContextPath());
        }

        RequestCacheThreadLocal.getRequestCache().put(attributeKey, baseUrl);

        return baseUrl;
    }


    private ConfluenceLinkParser.ConfluenceLink parse(String link) {
        // A new parser is built for each call, fed both cached base values.
        return new ConfluenceLinkParser(getBaseUrl(REQ_ATTRIB_BASEURL), getBaseUrl(REQ_ATTRIB_CONTEXT_PATH)).parse(link);
    }


    private AbstractPage getAbstractPageById(long contentId) {
        AbstractPage content = pageManager.getAbstractPage(contentId);
        // Tries getAbstractPage first and falls back to getBlogPost with the same id; null when
        // neither finds content.
        return content != null ? content : pageManager.getBlogPost(contentId);
    }


    /**
     * Minimal ContentEntityObject holding only an id; its type, URL path and comparison name are
     * fixed strings or derived from that id.
     */
    private static class IdOnlyContentEntityObject extends ContentEntityObject {

        private IdOnlyContentEntityObject(long id) {
            setId(id);
        }

        @Override
        public String getType() {
            return "noop-ceo-" + getId();
        }

        public String getUrlPath() {
            return "not-available";
        }

        @Override
        public String getNameForComparison() {
            return getIdAsString();
        }

    }

}
