// Host stand-in: Confluence's access to the current web request. There is none outside a web
// request, so it is null.
package com.atlassian.confluence.web.context;

import javax.servlet.http.HttpServletRequest;

public class StaticHttpContext {

    public HttpServletRequest getRequest() {
        return null;
    }

}
