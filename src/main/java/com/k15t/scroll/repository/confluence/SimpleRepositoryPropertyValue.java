/*
 * Describes one selectable value of a repository property: a key, a display name and optional
 * string metadata read by key. As in SimpleRepositoryProperty, equality and hash rest on the key
 * alone.
 */
package com.k15t.scroll.repository.confluence;

import com.k15t.scroll.runtime.api.content.repository.RepositoryPropertyValue;

import java.util.Collections;
import java.util.Map;

public class SimpleRepositoryPropertyValue implements RepositoryPropertyValue {

    private final String key;
    private final String displayName;
    private final Map<String, String> metadata;


    public SimpleRepositoryPropertyValue(String key, String displayName) {
        // An empty map lets getMetadata return null for any key instead of failing on a missing
        // map.
        this(key, displayName, Collections.emptyMap());
    }


    public SimpleRepositoryPropertyValue(String key, String displayName, Map<String, String> metadata) {
        this.key = key;
        this.displayName = displayName;
        this.metadata = metadata;
    }


    @Override
    public String getKey() {
        return key;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Returns null when the key is absent from the metadata.
     */
    public String getMetadata(String metaDataKey) {
        return metadata.get(metaDataKey);
    }

    @Override
    public String toString() {
        // Metadata is left out of the string form.
        return "SimpleRepositoryPropertyValue{" + "key='" + key + '\'' + ", displayName='" + displayName + '\'' + '}';
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SimpleRepositoryPropertyValue that = (SimpleRepositoryPropertyValue) o;

        // Only the key is compared; displayName and metadata do not affect equality.
        return key.equals(that.key);
    }


    @Override
    public int hashCode() {
        return key.hashCode();
    }

}
