package com.k15t.scroll.repository.confluence.transform.helper;

import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Utility functions for processing HTML content. Provides helpers for parsing and writing tag
 * attributes.
 */
public class HtmlUtil {
  public static final Pattern ATTRIBUTES_PATTERN = Pattern
      .compile("([^\\s\\u0000\"'>/=\\p{Cntrl}]+)\\s*(=\\s*((\"[^\"]*\")|('[^']*')|([^\\s\"'`<>]*)))?",
          Pattern.MULTILINE);
  private static final Pattern SELF_CLOSING_TAG_PATTERN = Pattern
      .compile("<\\s*(\\w+)((\\s*\\S+\\s*=\\s*((\"[^\"]*\")|('[^']*')))*\\s*)/>",
          Pattern.MULTILINE);
  private static final Set<String> VOID_ELEMENTS = Sets
      .newHashSet("area", "base", "br", "col", "embed", "hr", "img", "input", "keygen", "link",
          "meta", "param", "source", "track", "wbr");

  public static Map<String, String> parseAttributes(CharSequence input) {
    Matcher matcher = ATTRIBUTES_PATTERN
        .matcher(input);
    HashMap<String, String> attributes = new HashMap<>();
    while (matcher.find()) {
      String attributeName = matcher.group(1);
      String attributeValue = StringUtils.defaultString(matcher.group(3));
      attributes.put(attributeName, removeEnclosingQuotes(attributeValue));
    }
    return attributes;
  }

  private static String removeEnclosingQuotes(String text) {
    String newText = removeEnclosing(text, "\"");
    if (newText.length() == text.length()) {
      newText = removeEnclosing(text, "'");
    }

    return newText;
  }

  private static String removeEnclosing(String text, String remove) {
    return StringUtils.removeEnd(StringUtils.removeStart(text, remove), remove);
  }

  public static String formatAttributes(Map<String, String> attributes) {
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, String> attribute : attributes.entrySet()) {
      sb.append(' ');
      sb.append(StringEscapeUtils.escapeHtml4(attribute.getKey()));
      sb.append("=\"");
      sb.append(StringEscapeUtils.escapeHtml4(attribute.getValue()));
      sb.append('"');
    }
    return sb.toString();
  }

  public static String startTagWithAttributes(String tag, Map<String, String> attributes) {
    return "<" + tag + formatAttributes(attributes) + ">";
  }

  public static String singleTagWithAttributes(String tag, Map<String, String> attributes) {
    return "<" + tag + formatAttributes(attributes) + "/>";
  }

  public static String eliminateSelfClosingNonVoidTags(String input) {
    StringBuffer output = new StringBuffer();
    Matcher matcher = SELF_CLOSING_TAG_PATTERN.matcher(input);
    while (matcher.find()) {
      String elementName = matcher.group(1);
      if (VOID_ELEMENTS.contains(elementName.toLowerCase())) {
        matcher.appendReplacement(output, escapeForReplacement(matcher.group()));
      } else {
        String attributes = StringUtils.trimToEmpty(matcher.group(2));
        String replacement =
            "<" + elementName + (attributes.isEmpty() ? "" : (" " + attributes)) + "></"
                + elementName + ">";
        matcher.appendReplacement(output, escapeForReplacement(replacement));
      }
    }
    matcher.appendTail(output);
    return output.toString();
  }

  private static String escapeForReplacement(String replacement) {
    return Matcher.quoteReplacement(replacement);
  }
}
