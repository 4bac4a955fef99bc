/*
 * Checks DefaultConfluenceContentTransformationHandler, which wraps a runtime handler together
 * with a fallback template override provider. A plain delegate gets its calls forwarded and the
 * fallbacks used for host-specific calls. A null delegate yields neutral results. A delegate that
 * implements ConfluenceContentTransformationHandler supplies its own answers.
 */
package com.k15t.scroll.repository.confluence.transform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.atlassian.confluence.macro.xhtml.MacroManager;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.k15t.scroll.runtime.api.content.transform.ContentTransformationHandler.OutputType;
import com.k15t.scroll.runtime.confluence.content.transform.ConfluenceContentTransformationHandler;
import com.k15t.scroll.runtime.confluence.content.transform.DefaultTemplateOverrideProvider;
import com.k15t.scroll.runtime.confluence.content.transform.TemplateOverrideProvider;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class DefaultConfluenceContentTransformationHandlerTest {

    /**
     * One provider built on a fresh MacroManager serves as the fallback in every test.
     */
    private final TemplateOverrideProvider fallbackProvider = new DefaultTemplateOverrideProvider(new MacroManager());


    @Test
    void forwardsToAPlainHandler() {
        TestRuntime runtime = new TestRuntime();
        runtime.outputType = OutputType.STATIC;
        // Link, image, resource and output type calls are expected to reach the runtime unchanged.
        DefaultConfluenceContentTransformationHandler handler = new DefaultConfluenceContentTransformationHandler(runtime, fallbackProvider);

        assertEquals("../DOC/7.html", handler.createForeignLink("DOC", "7", null, Map.of()).getDestination());
        assertEquals("attachments/logo.png", handler.createImage(new TestRuntime.TestAttachment("logo.png"), Map.of()).getSource());
        handler.processRequiredResources(List.of("site.css"));
        assertEquals(List.of("site.css"), runtime.requiredResources);
        assertEquals(OutputType.STATIC, handler.getOutputType());

        // A plain delegate has no host-specific methods, so the macro comes back as it was, the
        // fallback provider is used, and the velocity context is empty.
        MacroDefinition macro = new MacroDefinition();
        assertSame(macro, handler.updateMacroDefinition(macro));
        assertSame(fallbackProvider, handler.getTemplateOverrideProvider());
        assertEquals(Map.of(), handler.getAdditionalVelocityContext());
    }

    @Test
    void givesNeutralResultsWithoutAHandler() {
        // A null delegate gives null links and images, storage unchanged, empty maps, DYNAMIC
        // output, and no context content, and it drops resources without error.
        DefaultConfluenceContentTransformationHandler handler = new DefaultConfluenceContentTransformationHandler(null, fallbackProvider);

        assertNull(handler.createAnchorLink("top", Map.of()));
        assertNull(handler.createForeignAttachmentLink("DOC", "7", "a.txt", Map.of()));
        assertNull(handler.createForeignImage("DOC", "7", "a.png", Map.of()));
        assertEquals("<p>x</p>", handler.prepareForStorageToViewConversion("<p>x</p>"));
        assertEquals(Map.of(), handler.getConversionContextItems());
        handler.processRequiredResources(List.of("site.css"));
        assertEquals(OutputType.DYNAMIC, handler.getOutputType());
        assertEquals(Optional.empty(), handler.getContextContent());
    }

    @Test
    void letsAConfluenceDelegateWin() {
        TemplateOverrideProvider ownProvider = new TemplateOverrideProvider() {
        };
        MacroDefinition updatedMacro = new MacroDefinition();
        // Implementing the host-specific interface is what lets the wrapper call these methods;
        // their results replace the fallbacks.
        class ConfluenceRuntime extends TestRuntime implements ConfluenceContentTransformationHandler {
            @Override
            public MacroDefinition updateMacroDefinition(MacroDefinition macroDefinition) {
                return updatedMacro;
            }

            @Override
            public TemplateOverrideProvider getTemplateOverrideProvider() {
                return ownProvider;
            }

            @Override
            public Map<String, Object> getAdditionalVelocityContext() {
                return Map.of("theme", "dark");
            }
        }
        DefaultConfluenceContentTransformationHandler handler = new DefaultConfluenceContentTransformationHandler(new ConfluenceRuntime(), fallbackProvider);

        assertSame(updatedMacro, handler.updateMacroDefinition(new MacroDefinition()));
        assertSame(ownProvider, handler.getTemplateOverrideProvider());
        assertEquals(Map.of("theme", "dark"), handler.getAdditionalVelocityContext());
    }

}
