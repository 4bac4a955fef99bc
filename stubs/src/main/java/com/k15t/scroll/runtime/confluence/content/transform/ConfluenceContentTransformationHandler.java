// Runtime replacement: a transformation handler with what only Confluence content needs.
package com.k15t.scroll.runtime.confluence.content.transform;

import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.k15t.scroll.runtime.api.content.transform.ContentTransformationHandler;

import java.util.Map;

public interface ConfluenceContentTransformationHandler extends ContentTransformationHandler {

    MacroDefinition updateMacroDefinition(MacroDefinition macroDefinition);

    TemplateOverrideProvider getTemplateOverrideProvider();

    Map<String, Object> getAdditionalVelocityContext();

}
