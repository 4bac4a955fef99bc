// Runtime replacement: a piece of content in a repository of the runtime.
package com.k15t.scroll.runtime.api.content.repository;

public interface Content {
}
