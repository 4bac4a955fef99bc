// Host stand-in: the context of one Confluence format conversion.
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.confluence.renderer.PageContext;

public interface ConversionContext {

    PageContext getPageContext();

    void setProperty(String name, Object value);

    Object getProperty(String name);

}
