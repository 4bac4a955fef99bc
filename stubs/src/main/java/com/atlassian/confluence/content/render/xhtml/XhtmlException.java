// Host stand-in: the error of a failed Confluence format conversion.
package com.atlassian.confluence.content.render.xhtml;

public class XhtmlException extends Exception {

    public XhtmlException(String message) {
        super(message);
    }

}
