/*
 * Contract for turning a Confluence page into output text in a given ContentMode; the handler may
 * be null and so may the result, as when an excerpt mode finds no excerpt.
 */
package com.k15t.scroll.repository.confluence.transform;

import com.atlassian.confluence.pages.AbstractPage;
import com.k15t.scroll.runtime.api.content.repository.ContentMode;
import com.k15t.scroll.runtime.api.content.repository.ReferenceResolver;
import com.k15t.scroll.runtime.api.content.transform.ContentTransformationHandler;

import java.util.Map;

import javax.annotation.Nullable;

public interface ConfluenceContentTransformer {
    @Nullable
    public String transform(AbstractPage abstractPage, ContentMode mode, @Nullable ContentTransformationHandler handler, ReferenceResolver referenceResolver, Map<String, Object> transformContext);
}
