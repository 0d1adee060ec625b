package com.zallavex.spns.client.android;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Class to store the contents of the HTTP header in SPNS.
 */
class SPNSHTTPHeaderCache implements Serializable {

    /** The URL for which the HTTP header is stored. */
    private String url;

    /** The HTTP header. */
    private Map<String, List<String>> headerFields;

    /** The time when the request for the HTTP header is made **/
    private Date lastRequestTime;

    /**
     * Leaves every field null; set the URL before this object is compared or hashed.
     */
    SPNSHTTPHeaderCache() {
    }

    SPNSHTTPHeaderCache(String url,
                        Map<String, List<String>> headerFields,
                        Date lastRequestTime) {
        this.url = url;
        this.headerFields = headerFields;
        this.lastRequestTime = lastRequestTime;
    }

    String getUrl() {
        return url;
    }

    void setUrl(String url) {
        this.url = url;
    }

    Map<String, List<String>> getHeaderFields() {
        return headerFields;
    }

    void setHeaderFields(Map<String, List<String>> headerFields) {
        this.headerFields = headerFields;
    }

    public Date getLastRequestTime() {
        return lastRequestTime;
    }

    public void setLastRequestTime(Date lastRequestTime) {
        this.lastRequestTime = lastRequestTime;
    }

    /**
     * Two entries are equal when their URLs match; header fields and request time are ignored. The
     * URL must be non-null, since getUrl() is dereferenced here.
     */
    @Override
    public boolean equals(Object o) {
        return !(o == null || !(o instanceof SPNSHTTPHeaderCache)) &&
                ((SPNSHTTPHeaderCache) o).getUrl().equals(this.getUrl());
    }

    /**
     * Consistent with equals: only the URL is hashed.
     */
    @Override
    public int hashCode() {
        return this.getUrl().hashCode();
    }
}
