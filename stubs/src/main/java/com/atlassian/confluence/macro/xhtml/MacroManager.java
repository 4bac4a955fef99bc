// Host stand-in: Confluence's macro registry. No macros are rendered outside the host, so it holds
// none.
package com.atlassian.confluence.macro.xhtml;

public class MacroManager {
}
