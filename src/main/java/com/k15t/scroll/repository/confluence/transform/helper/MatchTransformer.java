/*
 * Walks the regex matches of one input string as a cursor. Each next() call writes the previous
 * element back, parses the following match, and appends the remaining text once the matcher
 * reports the end of input. Callers must call next() until it returns null. They may call
 * replace() only while an element is current, and they call getResult() last, which throws if the
 * input was not consumed.
 */
package com.k15t.scroll.repository.confluence.transform.helper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class MatchTransformer<E> {
  private final Matcher matcher;
  private final StringBuffer output;
  private E currentElement;

  public MatchTransformer(Pattern pattern, String input) {
    this.output = new StringBuffer();
    this.currentElement = null;
    this.matcher = pattern.matcher(input);
  }

  public final E next() {
    if (this.matcher.hitEnd()) {
      return null;
    } else {
      if (currentElement != null) {
        // The previous element is always re-serialized, replaced or not, so untouched tags also
        // come out in the subclass's rewritten form.
        commitPreviousSegment();
      }
      moveToNextElement();
      // After a failed find the matcher has hit the end, so the tail goes into the output before
      // null is returned.
      if (this.matcher.hitEnd()) {
        commitLastSegment();
      }
      return currentElement;
    }
  }

  private void commitPreviousSegment() {
    this.matcher.appendReplacement(output, escapeForReplacement(elementToReplacementString(currentElement)));
  }

  /**
   * appendReplacement treats "$" as a group reference and "\" as an escape, so both are escaped to
   * keep replacement text literal.
   */
  private String escapeForReplacement(String replacement) {
    return Matcher.quoteReplacement(replacement);
  }

  protected abstract String elementToReplacementString(E element);

  private void moveToNextElement() {
    if (this.matcher.find()) {
      String[] matchedParts = collectGroups();
      currentElement = matchedPartsToElement(matchedParts);
    } else {
      currentElement = null;
    }
  }

  protected abstract E matchedPartsToElement(String[] matchedParts);

  private String[] collectGroups() {
    // Group 0, the whole match, is stored at index 0, so subclasses read capture group 1 at index
    // 1.
    int numGroups = this.matcher.groupCount() + 1;
    String[] matchedParts = new String[numGroups];
    for (int i = 0; i < numGroups; ++i) {
      matchedParts[i] = this.matcher.group(i);
    }
    return matchedParts;
  }

  private void commitLastSegment() {
    this.matcher.appendTail(this.output);
  }

  public final void replace(E element) {
    if (this.currentElement != null) {
      this.currentElement = element;
    } else {
      throw new IllegalStateException("Cannot replace element. Transformer at beginning or end of input.");
    }
  }

  public final String getResult() {
    if (this.matcher.hitEnd()) {
      return this.output.toString();
    } else {
      throw new IllegalStateException("Cannot retrieve result. Transformer not at end of input.");
    }
  }
}
