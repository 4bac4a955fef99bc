/*
 * Runs the page transformer once from the command line and prints what it returns. It builds a
 * Spring context holding the host components and the transformer, fills the space, page and
 * attachment managers from a folder tree, and looks up the mode, space and page named by the
 * arguments. It then requires two web resources and calls transform. One SiteRuntime object is
 * passed as both the handler and the reference resolver; it answers links only for the chosen
 * space, through ConfluenceLinkResolver, and writes relative file paths. The order matters: host,
 * then refresh, then loadSite, then the lookups.
 */
package com.k15t.scroll.repository.confluence.example;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.SpaceContentEntityObject;
import com.atlassian.confluence.macro.xhtml.MacroManager;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.util.ExcerptHelper;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.k15t.scroll.repository.confluence.transform.ConfluenceLinkResolver;
import com.k15t.scroll.repository.confluence.transform.DefaultConfluenceContentTransformer;
import com.k15t.scroll.runtime.api.content.repository.Attachment;
import com.k15t.scroll.runtime.api.content.repository.Content;
import com.k15t.scroll.runtime.api.content.repository.ContentMode;
import com.k15t.scroll.runtime.api.content.repository.ReferenceResolver;
import com.k15t.scroll.runtime.api.content.transform.ContentTransformationHandler;
import com.k15t.scroll.runtime.api.content.transform.Image;
import com.k15t.scroll.runtime.api.content.transform.Link;
import com.k15t.scroll.runtime.api.content.util.SimpleImage;
import com.k15t.scroll.runtime.api.content.util.SimpleLink;
import com.k15t.scroll.runtime.confluence.content.repository.ConfluenceContent;
import com.k15t.scroll.runtime.confluence.content.transform.ContentTransformationContextService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The start: plays the host around the page transformer (its content from a site folder, the
 * components wired by Spring, the page's web resources) and the runtime that calls it (a repository
 * of the page's space and a handler that writes links as files of an exported site).
 * <p>
 * Arguments: {@code <site folder> <space key> <page title> <mode> [base URL]}.
 */
public class TransformPage {

    /**
     * Group 1 is the date text that loadSite hands to LocalDate.parse, and group 2 is the post's
     * title, which is everything after the single space. The pattern only counts digits, so a name
     * with month 13 still matches here and then fails in LocalDate.parse with a
     * DateTimeParseException.
     */
    private static final Pattern BLOG_POST_FILE = Pattern.compile("(\\d{4}-\\d{2}-\\d{2}) (.+)");


    public static void main(String[] args) throws IOException {
        // With fewer than four arguments, fail prints the usage line and exits with status 2, so
        // nothing below ever runs with missing arguments.
        if (args.length < 4) {
            fail("usage: <site folder> <space key> <page title> <mode> [base URL]");
        }
        // The optional fifth argument replaces the default base URL. The same value feeds
        // ApplicationProperties, and through it the link resolver, as well as the two resource
        // URLs below.
        String baseUrl = args.length > 4 ? args[4] : "http://localhost:8090/confluence";

        AnnotationConfigApplicationContext host = host(baseUrl);
        // The beans exist only after refresh; calling getBean on an unrefreshed
        // AnnotationConfigApplicationContext throws IllegalStateException.
        host.refresh();
        SpaceManager spaceManager = host.getBean(SpaceManager.class);
        PageManager pageManager = host.getBean(PageManager.class);
        AttachmentManager attachmentManager = host.getBean(AttachmentManager.class);
        // The site must be loaded before the lookups below, because getSpace and getPage only see
        // what loadSite saved.
        loadSite(Path.of(args[0]), spaceManager, pageManager, attachmentManager);

        // The match is against the exact enum constant name and is case-sensitive: "FULL" selects
        // FULL, while "full" gives null and ends with "unknown mode".
        ContentMode mode = Stream.of(ContentMode.values()).filter(m -> m.name().equals(args[3])).findFirst().orElse(null);
        Space space = spaceManager.getSpace(args[1]);
        Page page = pageManager.getPage(args[1], args[2]);
        // All three lookups run first. The message then names the first one that is missing,
        // checked in the order mode, space, page.
        if (mode == null || space == null || page == null) {
            fail(mode == null ? "unknown mode: " + args[3] : space == null ? "unknown space: " + args[1] : "unknown page: " + args[2]);
        }

        // The resources are required before transform runs, on the container's single
        // PageBuilderService bean.
        PageBuilderService webResources = host.getBean(PageBuilderService.class);
        webResources.requireResource(baseUrl + "/s/site.css");
        webResources.requireResource(baseUrl + "/s/site.js");

        // The runtime is bound to the key of the space that was found, so content and attachments
        // in any other space resolve to null in it.
        SiteRuntime runtime = new SiteRuntime(space.getKey(),
                new ConfluenceLinkResolver(spaceManager, pageManager, attachmentManager, host.getBean(ApplicationProperties.class)));
        // The third argument is the handler and the fourth the resolver; here one object plays
        // both. The result can be null, for example in EXCERPT mode when the page has no excerpt,
        // and the next line prints a placeholder in that case.
        String result = host.getBean(DefaultConfluenceContentTransformer.class).transform(page, mode, runtime, runtime, new HashMap<>());
        System.out.println(result == null ? "(no result)" : result);
    }

    private static void fail(String message) {
        System.err.println(message);
        // Status 2 marks a usage or lookup error. System.exit does not return, so callers never go
        // on past fail.
        System.exit(2);
    }

    /**
     * The host's components, for the caller to refresh: the stand-ins and the transformer, which
     * the container injects and initializes.
     */
    public static AnnotationConfigApplicationContext host(String baseUrl) {
        // This registers into a process-wide registry that lives outside the Spring context. Each
        // call to host registers a new ExcerptHelper under the same name.
        ContainerManager.registerComponent("excerptHelper", new ExcerptHelper());
        AnnotationConfigApplicationContext host = new AnnotationConfigApplicationContext();
        // The supplier captures baseUrl; the bean is created from it only at refresh.
        host.registerBean(ApplicationProperties.class, () -> new ApplicationProperties(baseUrl));
        // The classes are only registered here, not created, until refresh. That lets a caller add
        // beans first, as the transformer test does with a primary XhtmlContent subclass.
        host.register(XhtmlContent.class, MacroManager.class, SpaceManager.class, PageManager.class, AttachmentManager.class,
                PageBuilderService.class, ContentTransformationContextService.class, DefaultConfluenceContentTransformer.class);
        return host;
    }

    /**
     * Each folder of the site is a space; each {@code {Title}.xml} in it a page in storage format,
     * {@code Home.xml} the home page, {@code {yyyy-MM-dd} {Title}.xml} a blog post of that day; the
     * files in a folder named after a page are its attachments. Ids follow the sorted file order.
     */
    static void loadSite(Path site, SpaceManager spaceManager, PageManager pageManager, AttachmentManager attachmentManager) throws IOException {
        // Ids run across all spaces in sorted order. With folders DOC (Guide.xml, Home.xml) and
        // OPS (Runbook.xml), Guide gets 1, Home gets 2 and Runbook gets 3.
        long nextId = 1;
        for (Path spaceFolder : sorted(site)) {
            // Plain files at the top level are skipped; only folders become spaces, and the folder
            // name is taken as the space key as it stands.
            if (!Files.isDirectory(spaceFolder)) {
                continue;
            }
            Space space = new Space(spaceFolder.getFileName().toString());
            spaceManager.saveSpace(space);
            for (Path file : sorted(spaceFolder)) {
                String fileName = file.getFileName().toString();
                // Attachment folders and any non-XML files fail this check, so they are never read
                // as pages.
                if (!fileName.endsWith(".xml")) {
                    continue;
                }
                // The suffix is stripped, so "Home.xml" becomes "Home" and "{yyyy-MM-dd} News.xml"
                // becomes "{yyyy-MM-dd} News".
                String title = fileName.substring(0, fileName.length() - ".xml".length());
                Matcher blogPost = BLOG_POST_FILE.matcher(title);
                // Files.readString decodes the file as UTF-8 and throws on malformed input, which
                // aborts the whole load.
                AbstractPage page = blogPost.matches() ?
                        new BlogPost(space, blogPost.group(2), Files.readString(file), LocalDate.parse(blogPost.group(1))) :
                        new Page(space, title, Files.readString(file));
                // The id is set before saving, so the manager stores the page under that id.
                page.setId(nextId++);
                pageManager.saveContentEntity(page);
                // "Home" cannot match the blog post pattern, so the cast only ever sees a Page.
                if (title.equals("Home")) {
                    space.setHomePage((Page) page);
                }
                // For a blog post, the attachment folder carries the full file title including the
                // date part. Every entry in that folder, subfolders included, becomes an
                // attachment known only by its name; the file contents are not read.
                if (Files.isDirectory(spaceFolder.resolve(title))) {
                    for (Path attachment : sorted(spaceFolder.resolve(title))) {
                        attachmentManager.saveAttachment(new com.atlassian.confluence.pages.Attachment(page, attachment.getFileName().toString()));
                    }
                }
            }
        }
    }

    /**
     * The listing is not recursive, and sorting uses Path ordering. The try-with-resources closes
     * the directory stream. A path that is not a folder makes Files.list throw an IOException.
     */
    private static List<Path> sorted(Path folder) throws IOException {
        try (Stream<Path> files = Files.list(folder)) {
            return files.sorted().collect(Collectors.toList());
        }
    }


    /**
     * Carries only the file name. createAttachmentLink and createImage cast to this type, so they
     * accept only attachments returned by getAttachmentForLink. Being a record, two instances are
     * equal when their names are equal.
     */
    record SiteAttachment(String fileName) implements Attachment {
    }


    /**
     * The runtime: its repository is one space of the host, and the handler writes links as files
     * of an exported site, {@code {Title}.html} and {@code attachments/{file}} within it,
     * {@code ../{KEY}/…} to other spaces.
     */
    static class SiteRuntime implements ReferenceResolver, ContentTransformationHandler {

        /**
         * Any page or attachment outside this space is treated as foreign and resolves to null
         * below.
         */
        private final String spaceKey;
        private final ConfluenceLinkResolver linkResolver;


        SiteRuntime(String spaceKey, ConfluenceLinkResolver linkResolver) {
            this.spaceKey = spaceKey;
            this.linkResolver = linkResolver;
        }

        @Override
        public Content getContentForLink(String link) {
            AbstractPage page = linkResolver.getAbstractPageForLink(link);
            // Unknown links and pages from other spaces both yield null.
            return page != null && page.getSpaceKey().equals(spaceKey) ? new ConfluenceContent(page) : null;
        }

        @Override
        public Attachment getAttachmentForLink(String link) {
            com.atlassian.confluence.pages.Attachment attachment = linkResolver.getAttachmentForLink(link);
            ContentEntityObject container = attachment != null ? attachment.getContainer() : null;
            // An attachment counts only when its container is space content in this space.
            // Containers that belong to no space, as well as unknown links, give null.
            return container instanceof SpaceContentEntityObject && ((SpaceContentEntityObject) container).getSpaceKey().equals(spaceKey) ?
                    new SiteAttachment(attachment.getFileName()) :
                    null;
        }

        @Override
        public Link createAnchorLink(String anchor, Map<String, String> attributes) {
            // The destination is empty and only the anchor is kept.
            return new SimpleLink("", anchor, attributes);
        }

        @Override
        public Link createLink(Content content, String anchor, Map<String, String> attributes) {
            // The cast only works for content that came from getContentForLink. The title is used
            // as it stands, so "User Guide" becomes "User Guide.html".
            return new SimpleLink(((ConfluenceContent) content).getConfluenceContent().getTitle() + ".html", anchor, attributes);
        }

        @Override
        public Link createForeignLink(String repositoryKey, String contentId, String anchor, Map<String, String> attributes) {
            // Foreign pages are named by id, not by title: repository OPS and id 3 give
            // "../OPS/3.html".
            return new SimpleLink("../" + repositoryKey + "/" + contentId + ".html", anchor, attributes);
        }

        @Override
        public Link createAttachmentLink(Attachment attachment, Map<String, String> attributes) {
            return new SimpleLink("attachments/" + ((SiteAttachment) attachment).fileName(), null, attributes);
        }

        @Override
        public Link createForeignAttachmentLink(String repositoryKey, String contentId, String filename, Map<String, String> attributes) {
            return new SimpleLink(foreignAttachment(repositoryKey, contentId, filename), null, attributes);
        }

        @Override
        public Image createImage(Attachment image, Map<String, String> attributes) {
            return new SimpleImage("attachments/" + ((SiteAttachment) image).fileName(), attributes);
        }

        @Override
        public Image createForeignImage(String repositoryKey, String contentId, String filename, Map<String, String> attributes) {
            return new SimpleImage(foreignAttachment(repositoryKey, contentId, filename), attributes);
        }

        private static String foreignAttachment(String repositoryKey, String contentId, String filename) {
            // Repository OPS, id 3 and file run.txt give "../OPS/attachments/3/run.txt".
            return "../" + repositoryKey + "/attachments/" + contentId + "/" + filename;
        }

        @Override
        public String prepareForStorageToViewConversion(String content) {
            // The storage format is passed to the conversion unchanged.
            return content;
        }

        @Override
        public Map<String, Object> getConversionContextItems() {
            // Returns no extra items; Map.of gives an immutable empty map.
            return Map.of();
        }

        @Override
        public void processRequiredResources(List<String> requiredResources) {
            // This runs while transform is still executing, so these comment lines print before
            // main prints the result.
            requiredResources.forEach(resource -> System.out.println("<!-- required resource: " + resource + " -->"));
        }

        @Override
        public OutputType getOutputType() {
            // The transformer test shows DYNAMIC producing the "display" output type in the page
            // context, while STATIC produces "pdf".
            return OutputType.DYNAMIC;
        }

        @Override
        public Optional<Content> getContextContent() {
            // With no context content, the transformer test shows the page context getting no
            // outer context.
            return Optional.empty();
        }

    }

}
