// Host stand-in: the web resource manager's kinds of URL.
package com.atlassian.webresource.api;

public enum UrlMode {
    /**
     * Only ABSOLUTE here; the web resource API also has RELATIVE and AUTO.
     */
    ABSOLUTE
}
