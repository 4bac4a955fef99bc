// Runtime replacement: what of a page a transformation produces.
package com.k15t.scroll.runtime.api.content.repository;

public enum ContentMode {
    FULL, FULL_NO_LAYOUT_PROCESSING, FULL_PLAIN, EXCERPT, EXCERPT_PLAIN
}
