// Runtime replacement: the template overrides drawn from Confluence's macros.
package com.k15t.scroll.runtime.confluence.content.transform;

import com.atlassian.confluence.macro.xhtml.MacroManager;

public class DefaultTemplateOverrideProvider implements TemplateOverrideProvider {

    private final MacroManager macroManager;


    public DefaultTemplateOverrideProvider(MacroManager macroManager) {
        this.macroManager = macroManager;
    }

}
