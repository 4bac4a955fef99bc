// Runtime replacement: parses the URLs of the host, absolute (starting with the base URL) or
// server-relative (starting with the context path). A query string is ignored but where it names
// the page; titles and file names are URL-decoded.
package com.k15t.scroll.runtime.api.content.util;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

public class ConfluenceLinkParser {

    public enum LinkType {
        PAGE, BLOG_POST, CONTENT_BY_ID, SPACE_HOME, ATTACHMENT_OF_CONTENT, ATTACHMENT_OF_PAGE, ANCHOR_LINK
    }

    private static final Pattern DISPLAY = Pattern.compile("/display/([^/]+)(?:/([^/]+))?/?");
    private static final Pattern BLOG_POST = Pattern.compile("/display/([^/]+)/(\\d{4})/(\\d{2})/(\\d{2})/([^/]+)");
    private static final Pattern SPACE_PAGE_BY_ID = Pattern.compile("/spaces/([^/]+)/pages/(\\d+)(?:/[^/]*)?");
    private static final Pattern ATTACHMENT_OF_CONTENT = Pattern.compile("/download/attachments/(\\d+)/([^/]+)");
    private static final Pattern ATTACHMENT_OF_PAGE = Pattern.compile("/download/attachments/([^/]+)/([^/]+)/([^/]+)");

    private final String baseUrl;
    private final String contextPath;


    public ConfluenceLinkParser(String baseUrl, String contextPath) {
        this.baseUrl = baseUrl;
        this.contextPath = contextPath;
    }

    @Nullable
    public ConfluenceLink parse(String link) {
        if (link.startsWith("#")) {
            return new ConfluenceLink(LinkType.ANCHOR_LINK, null, null, null, 0, null);
        }
        String path;
        if (link.startsWith(baseUrl + "/")) {
            path = link.substring(baseUrl.length());
        } else if (link.startsWith(contextPath + "/") && !link.startsWith("//")) {
            path = link.substring(contextPath.length());
        } else {
            return null;
        }
        String[] pathAndQuery = path.split("[?#]", 2);
        try {
            return parsePath(pathAndQuery[0], pathAndQuery.length > 1 ? pathAndQuery[1] : "");
        } catch (IllegalArgumentException | DateTimeException e) {
            return null;
        }
    }

    private ConfluenceLink parsePath(String path, String query) {
        Matcher m;
        if ((m = BLOG_POST.matcher(path)).matches()) {
            LocalDate date = LocalDate.of(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)));
            return new ConfluenceLink(LinkType.BLOG_POST, decode(m.group(1)), decode(m.group(5)), date, 0, null);
        } else if ((m = DISPLAY.matcher(path)).matches()) {
            return m.group(2) == null ?
                    new ConfluenceLink(LinkType.SPACE_HOME, decode(m.group(1)), null, null, 0, null) :
                    new ConfluenceLink(LinkType.PAGE, decode(m.group(1)), decode(m.group(2)), null, 0, null);
        } else if ((m = SPACE_PAGE_BY_ID.matcher(path)).matches()) {
            return new ConfluenceLink(LinkType.CONTENT_BY_ID, decode(m.group(1)), null, null, Long.parseLong(m.group(2)), null);
        } else if ((m = ATTACHMENT_OF_CONTENT.matcher(path)).matches()) {
            return new ConfluenceLink(LinkType.ATTACHMENT_OF_CONTENT, null, null, null, Long.parseLong(m.group(1)), decode(m.group(2)));
        } else if ((m = ATTACHMENT_OF_PAGE.matcher(path)).matches()) {
            return new ConfluenceLink(LinkType.ATTACHMENT_OF_PAGE, decode(m.group(1)), decode(m.group(2)), null, 0, decode(m.group(3)));
        } else if (path.equals("/pages/viewpage.action")) {
            Map<String, String> parameters = new HashMap<>();
            for (String parameter : query.split("&")) {
                String[] nameAndValue = parameter.split("=", 2);
                parameters.put(decode(nameAndValue[0]), nameAndValue.length > 1 ? decode(nameAndValue[1]) : "");
            }
            if (parameters.containsKey("pageId")) {
                return new ConfluenceLink(LinkType.CONTENT_BY_ID, null, null, null, Long.parseLong(parameters.get("pageId")), null);
            } else if (parameters.containsKey("spaceKey") && parameters.containsKey("title")) {
                return new ConfluenceLink(LinkType.PAGE, parameters.get("spaceKey"), parameters.get("title"), null, 0, null);
            }
        }
        return null;
    }

    private static String decode(String part) {
        return URLDecoder.decode(part, StandardCharsets.UTF_8);
    }


    public static class ConfluenceLink {

        private final LinkType type;
        private final String spaceKey;
        private final String title;
        private final LocalDate date;
        private final long contentId;
        private final String filename;


        ConfluenceLink(LinkType type, String spaceKey, String title, LocalDate date, long contentId, String filename) {
            this.type = type;
            this.spaceKey = spaceKey;
            this.title = title;
            this.date = date;
            this.contentId = contentId;
            this.filename = filename;
        }

        public LinkType getType() {
            return type;
        }

        public String getSpaceKey() {
            return spaceKey;
        }

        public String getTitle() {
            return title;
        }

        public LocalDate getDate() {
            return date;
        }

        public long getContentId() {
            return contentId;
        }

        public String getFilename() {
            return filename;
        }

    }

}
