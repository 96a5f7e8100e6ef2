/*
 * Request body with type and version strings, filled through its setters.
 */
package com.briroza.linjiang.modle;

public class AppVersionBody {

    private String type;
    private String version;

    public void setType(String type) {
        this.type = type;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
