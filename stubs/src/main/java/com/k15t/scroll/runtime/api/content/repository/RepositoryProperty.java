// Runtime replacement: a property that a repository offers.
package com.k15t.scroll.runtime.api.content.repository;

public interface RepositoryProperty {
}
