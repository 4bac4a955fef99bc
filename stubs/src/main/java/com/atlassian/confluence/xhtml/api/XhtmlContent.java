// Host stand-in: Confluence's format converter. The renderer is not rebuilt: the storage format is
// handed back as the view, with its HTML entities read as characters the way the host's XML
// parser reads them; an entity it does not know fails the conversion.
package com.atlassian.confluence.xhtml.api;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.stream.XMLStreamException;

import org.jsoup.nodes.Entities;

public class XhtmlContent {

    private static final Pattern ENTITY = Pattern.compile("&(\\w+);");
    private static final Set<String> XML_ENTITIES = Set.of("amp", "lt", "gt", "quot", "apos");


    /**
     * The context goes unread here; the host's converter renders against its page context.
     */
    public String convertStorageToView(String storage, ConversionContext conversionContext) throws XMLStreamException, XhtmlException {
        Matcher entity = ENTITY.matcher(storage);
        StringBuilder view = new StringBuilder();
        while (entity.find()) {
            String name = entity.group(1);
            if (XML_ENTITIES.contains(name)) {
                continue;
            }
            if (!Entities.isNamedEntity(name)) {
                throw new XhtmlException("Unknown entity: " + entity.group());
            }
            entity.appendReplacement(view, Matcher.quoteReplacement(Entities.getByName(name)));
        }
        entity.appendTail(view);
        return view.toString();
    }

}
