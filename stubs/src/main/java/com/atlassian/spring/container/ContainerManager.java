// Host stand-in: the host's component container, looked up by key.
package com.atlassian.spring.container;

import java.util.HashMap;
import java.util.Map;

public class ContainerManager {

    private static final Map<String, Object> COMPONENTS = new HashMap<>();


    public static void registerComponent(String key, Object component) {
        COMPONENTS.put(key, component);
    }

    public static Object getComponent(String key) {
        return COMPONENTS.get(key);
    }

}
