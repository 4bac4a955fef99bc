// Host stand-in: Confluence's versioned content, in memory.
package com.atlassian.confluence.core;

public interface Versioned {
    Versioned getLatestVersion();
}
