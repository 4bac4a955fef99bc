// Host stand-in: Confluence's content that belongs to a space, in memory.
package com.atlassian.confluence.core;

import com.atlassian.confluence.spaces.Space;

public abstract class SpaceContentEntityObject extends ContentEntityObject {

    private final Space space;


    protected SpaceContentEntityObject(Space space) {
        this.space = space;
    }

    public String getSpaceKey() {
        return space.getKey();
    }

}
