/*
 * Fixes, by exact expected strings, how attributes are parsed and escaped. It also fixes the next,
 * replace and getResult cycle of the link and image transformers and the CSS-class override of the
 * view postprocessor.
 */
package com.k15t.scroll.repository.confluence.transform.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.k15t.scroll.runtime.api.content.transform.Image;
import com.k15t.scroll.runtime.api.content.transform.Link;
import com.k15t.scroll.runtime.api.content.util.SimpleImage;
import com.k15t.scroll.runtime.api.content.util.SimpleLink;

import java.util.Map;

import org.junit.jupiter.api.Test;

class HtmlTagHelpersTest {

    @Test
    void parsesAndWritesAttributes() {
        // Double-quoted, single-quoted and bare values are all read, and a valueless attribute
        // maps to an empty string.
        assertEquals(Map.of("href", "a b", "title", "x", "hidden", "", "id", "n"), HtmlUtil.parseAttributes("href=\"a b\" title='x' hidden id=n"));
        assertEquals(" title=\"&lt;&quot;&amp;&gt;\"", HtmlUtil.formatAttributes(Map.of("title", "<\"&>")));
        assertEquals("<a href=\"x\">", HtmlUtil.startTagWithAttributes("a", Map.of("href", "x")));
        assertEquals("<img src=\"x\"/>", HtmlUtil.singleTagWithAttributes("img", Map.of("src", "x")));
        // Self-closed non-void tags gain an end tag, while void ones such as br and IMG stay
        // self-closed. The "$1" must come out literally rather than be read as a group reference.
        assertEquals("<div class=\"$1\"></div><br/><IMG src='a'/><span></span>",
                HtmlUtil.eliminateSelfClosingNonVoidTags("<div class=\"$1\"/><br/><IMG src='a'/><span />"));
        assertEquals("<div title=\"C:\\x\"></div>", HtmlUtil.eliminateSelfClosingNonVoidTags("<div title=\"C:\\x\"/>"));
    }

    @Test
    void rewritesLinksOneMatchAtATime() {
        LinkTagTransformer links = new LinkTagTransformer("<p><a href=\"page#a#b\" title=\"T&amp;C\">x</a> <A href='#top'>y</A> <a>z</a> <a name=\"n\"></a> <a href=\"\\\\srv\\doc\">w</a></p>");
        assertThrows(IllegalStateException.class, () -> links.replace(new SimpleLink("", null, Map.of())));

        // In href "page#a#b" the destination ends at the first '#' and the anchor keeps the rest.
        // The title's entity is decoded, and href is left out of the attributes.
        Link first = links.next();
        assertEquals("page", first.getDestination());
        assertEquals("a#b", first.getAnchor());
        assertEquals(Map.of("title", "T&C"), first.getAttributes());
        // getResult is refused right after next hands out a link. At the end, once next has given
        // null, it returns the text.
        assertThrows(IllegalStateException.class, links::getResult);
        // An empty anchor still writes a '#', giving "$1.html#". The old title is dropped because
        // the new attributes take its place.
        links.replace(new SimpleLink("$1.html", "", Map.of()));

        // This link is never replaced, yet the expected result lowercases its start tag and
        // double-quotes its href, leaving the end tag "</A>" as written.
        Link second = links.next();
        assertEquals("", second.getDestination());
        assertEquals("top", second.getAnchor());
        // An anchor with no href gives an empty destination and a null anchor.
        Link third = links.next();
        assertEquals("", third.getDestination());
        assertNull(third.getAnchor());
        links.replace(new SimpleLink("z.html", null, Map.of()));

        links.next();
        assertEquals("\\\\srv\\doc", links.next().getDestination());

        assertNull(links.next());
        assertNull(links.next());
        assertEquals("<p><a href=\"$1.html#\">x</a> <a href=\"#top\">y</A> <a href=\"z.html\">z</a> <a name=\"n\"></a> "
                + "<a href=\"\\\\srv\\doc\">w</a></p>", links.getResult());
    }

    @Test
    void rewritesImages() {
        ImageTagTransformer images = new ImageTagTransformer("<img src=\"a&amp;b.png\" alt=\"A\"/><IMG alt='B'>");

        Image first = images.next();
        assertEquals("a&b.png", first.getSource());
        assertEquals(Map.of("alt", "A"), first.getAttributes());
        // The "src" in the replacement's attributes is ignored and the replacement's source wins.
        // The old alt is dropped.
        images.replace(new SimpleImage("c.png", Map.of("src", "ignored")));
        // An img without src reads as an empty source. Left unreplaced, it is still written in
        // lower case and self-closed, with src="" after alt.
        assertEquals("", images.next().getSource());

        assertNull(images.next());
        assertEquals("<img src=\"c.png\"/><img alt=\"B\" src=\"\"/>", images.getResult());
    }

    @Test
    void overridesCssClassesOfTheViewFormat() {
        String view = "<p class=\"lead\">a</p>\n<div><p>b</p><p class=\"x y\">c</p></div>";

        // Only p elements directly inside a div match "div > p", and their class becomes "inner",
        // replacing "x y". An empty map leaves the view unchanged.
        assertEquals("<p class=\"lead\">a</p>\n<div><p class=\"inner\">b</p><p class=\"inner\">c</p></div>",
                new XhtmlContentPostprocessor().processViewFormat(view, Map.of("div > p", "inner")));
        assertEquals(view, new XhtmlContentPostprocessor().processViewFormat(view, Map.of()));
    }

}
