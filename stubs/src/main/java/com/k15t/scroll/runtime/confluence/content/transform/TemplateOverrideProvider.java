// Runtime replacement: the source of the templates that replace those of Confluence's macros.
package com.k15t.scroll.runtime.confluence.content.transform;

public interface TemplateOverrideProvider {
}
