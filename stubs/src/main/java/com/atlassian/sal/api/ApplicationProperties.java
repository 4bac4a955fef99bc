// Host stand-in: the platform's application properties, with the base URL that the host is set
// up with.
package com.atlassian.sal.api;

public class ApplicationProperties {

    private final String baseUrl;


    public ApplicationProperties(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * The mode is ignored here, unlike SAL, where RELATIVE gives only the context path.
     */
    public String getBaseUrl(UrlMode urlMode) {
        return baseUrl;
    }

}
