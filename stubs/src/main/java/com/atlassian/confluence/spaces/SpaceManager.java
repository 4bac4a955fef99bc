// Host stand-in: Confluence's space store, in memory.
package com.atlassian.confluence.spaces;

import java.util.HashMap;
import java.util.Map;

public class SpaceManager {

    private final Map<String, Space> spaces = new HashMap<>();


    public void saveSpace(Space space) {
        spaces.put(space.getKey(), space);
    }

    public Space getSpace(String key) {
        return spaces.get(key);
    }

}
