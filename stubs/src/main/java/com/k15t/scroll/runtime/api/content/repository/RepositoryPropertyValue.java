// Runtime replacement: a value of a repository property.
package com.k15t.scroll.runtime.api.content.repository;

public interface RepositoryPropertyValue {

    String getKey();

}
