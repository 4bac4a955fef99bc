// Runtime replacement: an image as given.
package com.k15t.scroll.runtime.api.content.util;

import com.k15t.scroll.runtime.api.content.transform.Image;

import java.util.Map;

public class SimpleImage implements Image {

    private final String source;
    private final Map<String, String> attributes;


    public SimpleImage(String source, Map<String, String> attributes) {
        this.source = source;
        this.attributes = attributes;
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public Map<String, String> getAttributes() {
        return attributes;
    }

}
