// Runtime replacement: a link, its destination apart from its anchor.
package com.k15t.scroll.runtime.api.content.transform;

import java.util.Map;

import javax.annotation.Nullable;

public interface Link {

    String getDestination();

    @Nullable
    String getAnchor();

    Map<String, String> getAttributes();

}
