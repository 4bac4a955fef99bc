// Host stand-in: Confluence's request cache, one map per thread.
package com.atlassian.confluence.util;

import java.util.HashMap;
import java.util.Map;

public class RequestCacheThreadLocal {

    private static final ThreadLocal<Map<String, Object>> REQUEST_CACHE = ThreadLocal.withInitial(HashMap::new);


    /**
     * Nothing clears the map here, so entries outlast a test on its thread; the host clears it
     * after each request.
     */
    public static Map<String, Object> getRequestCache() {
        return REQUEST_CACHE.get();
    }

}
