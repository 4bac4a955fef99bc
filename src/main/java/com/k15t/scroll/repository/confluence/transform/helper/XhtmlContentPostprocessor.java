/*
 * Parses an HTML fragment and sets the class attribute of every element matching each selector key
 * to its value, replacing existing classes. It returns the body's inner HTML.
 */
package com.k15t.scroll.repository.confluence.transform.helper;

import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class XhtmlContentPostprocessor {
  public String processViewFormat(String viewFormat, Map<String, String> elementCssOverrides) {
    Document doc = Jsoup.parseBodyFragment(viewFormat);
    // Pretty printing is off so the returned markup keeps the input's whitespace instead of being
    // reindented.
    doc.outputSettings().prettyPrint(false);
    Element content = doc.body();
    for (Map.Entry<String, String> cssOverride : elementCssOverrides.entrySet()) {
        content.select(cssOverride.getKey()).attr("class", cssOverride.getValue());
    }
    return content.html();
  }
}
