/*
 * Reads each opening a tag into a link by splitting its unescaped href into destination and
 * anchor, keeping the other attributes. It writes a link back as an opening a tag whose href
 * rejoins the two parts. Only the start tag is matched; link text and closing tags pass through as
 * plain text.
 */
package com.k15t.scroll.repository.confluence.transform.helper;

import com.k15t.scroll.runtime.api.content.transform.Link;
import com.k15t.scroll.runtime.api.content.util.SimpleLink;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringEscapeUtils;

public class LinkTagTransformer extends MatchTransformer<Link> {
  /**
   * The outer group 1 captures the whole attribute run; for <a href="p#s" title=x> matchedParts[1]
   * is ' href="p#s" title=x'.
   */
  public static final Pattern LINK_OPEN_PATTERN = Pattern.compile("<[aA]((?:\\s+" + HtmlUtil.ATTRIBUTES_PATTERN + ")*)\\s*>");

  public LinkTagTransformer(String input) {
    super(LINK_OPEN_PATTERN, input);
  }

  @Override
  protected String elementToReplacementString(Link element) {
    return HtmlUtil.startTagWithAttributes("a", getAttributesFromLink(element));
  }

  private Map<String, String> getAttributesFromLink(Link link) {
    HashMap<String, String> attributes = new HashMap<>(link.getAttributes());
    String anchor = link.getAnchor();
    String destination = link.getDestination();
    // An absent anchor adds no "#"; an empty anchor still adds a trailing "#", so "x#"
    // round-trips. An empty href, as of a named anchor, is left out.
    String href = destination + (anchor != null ? "#" + anchor : "");
    if (!href.isEmpty()) {
      attributes.put("href", href);
    }
    return attributes;
  }

  @Override
  protected Link matchedPartsToElement(String[] matchedParts) {
    return getLinkFromAttributes(HtmlUtil.parseAttributes(matchedParts[1]));
  }

  private Link getLinkFromAttributes(Map<String, String> attributes) {
    Map<String, String> unescapedAttributes = attributes.entrySet().stream()
        .collect(Collectors.toMap(Map.Entry::getKey, attribute -> StringEscapeUtils.unescapeHtml4(attribute.getValue())));
    String href = unescapedAttributes.remove("href");
    // Without an href the link has an empty destination and a null anchor, so
    // getAttributesFromLink writes no href back.
    String destination = "";
    String anchor = null;
    if (href != null) {
      // Limit 2 splits at the first '#' only: "page#a#b" gives "page" and "a#b", "#top" gives ""
      // and "top", and "page" gives a null anchor.
      String[] hrefParts =  href.split("#", 2);
      destination = hrefParts[0];
      anchor = hrefParts.length == 2 ? hrefParts[1] : null;
    }
    return new SimpleLink(destination, anchor, unescapedAttributes);

  }
}
