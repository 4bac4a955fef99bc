/*
 * Holds a repository property: a key, a default value and a list of allowed values, and finds an
 * allowed value by its key with a linear scan. Equality and hash use only the key, so two
 * properties with the same key but different values count as equal.
 */
package com.k15t.scroll.repository.confluence;

import com.k15t.scroll.runtime.api.content.repository.RepositoryProperty;
import com.k15t.scroll.runtime.api.content.repository.RepositoryPropertyValue;

import java.util.List;

public class SimpleRepositoryProperty implements RepositoryProperty {

    private final String key;
    private final RepositoryPropertyValue defaultValue;
    private final List<RepositoryPropertyValue> allowedValues;


    public SimpleRepositoryProperty(String key, RepositoryPropertyValue defaultValue, List<RepositoryPropertyValue> allowedValues) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.allowedValues = allowedValues;
    }


    public String getKey() {
        return key;
    }

    public RepositoryPropertyValue getDefaultValue() {
        return defaultValue;
    }

    public List<RepositoryPropertyValue> getAllowedValues() {
        return allowedValues;
    }

    /**
     * Walks allowedValues in list order and returns the first value whose key equals valueKey, or
     * null when none match; a null valueKey never matches, because String.equals(null) is false.
     */
    public RepositoryPropertyValue getValueForValueKey(String valueKey) {
        for (RepositoryPropertyValue v : allowedValues) {
            if (v.getKey().equals(valueKey)) {
                return v;
            }
        }

        //when no value is found, we return null
        return null;
    }


    /**
     * True exactly when getValueForValueKey finds a match, so the same first-match scan decides
     * both.
     */
    public boolean allowsValue(String valueKey) {
        return getValueForValueKey(valueKey) != null;
    }

    @Override
    public String toString() {
        return "SimpleRepositoryProperty{" + "key='" + key + '\'' + ", defaultValue=" + defaultValue + ", allowedValues=" + allowedValues + '}';
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SimpleRepositoryProperty that = (SimpleRepositoryProperty) o;

        // Only the key is compared, matching hashCode; defaultValue and allowedValues are ignored,
        // and a null key throws here.
        return key.equals(that.key);
    }


    @Override
    public int hashCode() {
        return key.hashCode();
    }

}
