/*
 * Reads each img tag into an image whose source is the unescaped src attribute and whose other
 * attributes stay in a map. It writes an image back as a self-closing img tag with src merged into
 * those attributes.
 */
package com.k15t.scroll.repository.confluence.transform.helper;

import com.k15t.scroll.runtime.api.content.transform.Image;
import com.k15t.scroll.runtime.api.content.util.SimpleImage;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringEscapeUtils;

public class ImageTagTransformer extends MatchTransformer<Image> {
  public static final Pattern IMAGE_PATTERN = Pattern.compile("<img\\s+([^>]*)/?>", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);

  public ImageTagTransformer(String input) {
    super(IMAGE_PATTERN, input);
  }

  @Override
  protected String elementToReplacementString(Image element) {
    HashMap<String, String> attributes = new HashMap<>(element.getAttributes());
    // src is put after copying, so the image's source overrides any src key left in its attribute
    // map.
    attributes.put("src", element.getSource());
    return HtmlUtil.singleTagWithAttributes("img", attributes);
  }

  @Override
  protected Image matchedPartsToElement(String[] matchedParts) {
    Map<String, String> attributes = HtmlUtil.parseAttributes(matchedParts[1]);
    // Values are unescaped here because formatAttributes escapes them again on output, so an
    // unchanged tag does not get double-escaped.
    Map<String, String> unescapedAttributes = attributes.entrySet().stream()
        .collect(Collectors.toMap(Map.Entry::getKey, attribute -> StringEscapeUtils.unescapeHtml4(attribute.getValue())));
    String source = unescapedAttributes.remove("src");
    // A tag without src yields an empty source, not null.
    return new SimpleImage(source != null ? source : "", unescapedAttributes);
  }
}
