// Host stand-in: Confluence's content entity, in memory. It keeps no history, so an object is its
// own latest version.
package com.atlassian.confluence.core;

public abstract class ContentEntityObject implements Versioned {

    private long id;


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIdAsString() {
        return Long.toString(id);
    }

    public abstract String getType();

    public abstract String getNameForComparison();

    @Override
    public Versioned getLatestVersion() {
        return this;
    }

}
