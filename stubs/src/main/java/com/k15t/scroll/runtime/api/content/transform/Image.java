// Runtime replacement: an image, its source apart from its other attributes.
package com.k15t.scroll.runtime.api.content.transform;

import java.util.Map;

public interface Image {

    String getSource();

    Map<String, String> getAttributes();

}
