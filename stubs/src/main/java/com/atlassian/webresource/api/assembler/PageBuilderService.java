// Host stand-in: the web resources that the host required for the page, written out as tags: a
// stylesheet link for each .css URL and a script for each other one.
package com.atlassian.webresource.api.assembler;

import com.atlassian.webresource.api.UrlMode;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class PageBuilderService {

    private final List<String> requiredUrls = new ArrayList<>();


    public void requireResource(String url) {
        requiredUrls.add(url);
    }

    public Assembler assembler() {
        return () -> () -> this::writeHtmlTags;
    }

    /**
     * URLs go out as given; the real set forms them by mode.
     */
    private void writeHtmlTags(Writer writer, UrlMode urlMode) {
        try {
            for (String url : requiredUrls) {
                writer.write(url.endsWith(".css") ? "<link rel=\"stylesheet\" href=\"" + url + "\">\n" : "<script src=\"" + url + "\"></script>\n");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public interface Assembler {
        Assembled assembled();
    }

    public interface Assembled {
        ResourceSet peek();
    }

    public interface ResourceSet {
        void writeHtmlTags(Writer writer, UrlMode urlMode);
    }

}
