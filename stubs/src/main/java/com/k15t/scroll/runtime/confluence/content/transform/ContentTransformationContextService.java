// Runtime replacement: the transformation that runs on the current thread, for the host's
// conversion to read.
package com.k15t.scroll.runtime.confluence.content.transform;

import javax.annotation.Nullable;

public class ContentTransformationContextService {

    private final ThreadLocal<ConfluenceContentTransformationHandler> handler = new ThreadLocal<>();
    private final ThreadLocal<Boolean> pageLayoutProcessingEnabled = new ThreadLocal<>();


    public void begin(ConfluenceContentTransformationHandler handler, boolean pageLayoutProcessingEnabled) {
        this.handler.set(handler);
        this.pageLayoutProcessingEnabled.set(pageLayoutProcessingEnabled);
    }

    public void end() {
        handler.remove();
        pageLayoutProcessingEnabled.remove();
    }

    @Nullable
    public ConfluenceContentTransformationHandler getHandler() {
        return handler.get();
    }

    public boolean isPageLayoutProcessingEnabled() {
        return Boolean.TRUE.equals(pageLayoutProcessingEnabled.get());
    }

}
