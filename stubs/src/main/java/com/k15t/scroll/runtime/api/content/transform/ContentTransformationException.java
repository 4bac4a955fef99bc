// Runtime replacement: a transformation that failed.
package com.k15t.scroll.runtime.api.content.transform;

public class ContentTransformationException extends RuntimeException {

    public ContentTransformationException(String message, Throwable cause) {
        super(message, cause);
    }

}
