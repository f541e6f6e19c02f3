/*
 * Holds update details: title, detail, file URL, version and a force-update value. All five are
 * strings with plain setters and getters. forceUpdate is text rather than a boolean, so callers
 * must compare its contents.
 */
package com.brimeria.model;

public class AppUpdate {

    String title;
    String detail;
    String fileURL;
    String version;
    String forceUpdate;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setFileURL(String fileURL) {
        this.fileURL = fileURL;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setForceUpdate(String forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public String getFileURL() {
        return fileURL;
    }

    public String getVersion() {
        return version;
    }

    public String getForceUpdate() {
        return forceUpdate;
    }
}
