// Host stand-in: a macro of Confluence's storage format.
package com.atlassian.confluence.xhtml.api;

public class MacroDefinition {
}
