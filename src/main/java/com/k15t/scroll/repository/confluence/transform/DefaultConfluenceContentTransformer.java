package com.k15t.scroll.repository.confluence.transform;

/**
 * The transformer that the host creates and wires: the shared pipeline as it stands.
 */
public class DefaultConfluenceContentTransformer extends AbstractConfluenceContentTransformer {
}
