/*
 * Holds the version name, description and download url of the latest release; description has a
 * setter but no getter, so only version and url can be read back.
 */
package com.cyberia.guard.domain;

import com.cyberia.guard.base.BaseModel;

/** Latest app version from /version. */
public class VersionBean extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String version;
    private String description;
    private String url;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
