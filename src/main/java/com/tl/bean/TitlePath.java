/*
 * Mutable pair of a name-state string and a path string; both stay null until their setters run.
 */
package com.tl.bean;

public class TitlePath {
    private String nameState;
    private String path;

    public String getNameState() {
        return nameState;
    }

    public void setNameState(String nameState) {
        this.nameState = nameState;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
