// Runtime replacement: a link as given.
package com.k15t.scroll.runtime.api.content.util;

import com.k15t.scroll.runtime.api.content.transform.Link;

import java.util.Map;

public class SimpleLink implements Link {

    private final String destination;
    private final String anchor;
    private final Map<String, String> attributes;


    public SimpleLink(String destination, String anchor, Map<String, String> attributes) {
        this.destination = destination;
        this.anchor = anchor;
        this.attributes = attributes;
    }

    @Override
    public String getDestination() {
        return destination;
    }

    @Override
    public String getAnchor() {
        return anchor;
    }

    @Override
    public Map<String, String> getAttributes() {
        return attributes;
    }

}
