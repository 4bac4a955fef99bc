// Host stand-in: the platform's kinds of URL.
package com.atlassian.sal.api;

public enum UrlMode {
    /**
     * Only CANONICAL here; SAL also has ABSOLUTE, RELATIVE and AUTO.
     */
    CANONICAL
}
