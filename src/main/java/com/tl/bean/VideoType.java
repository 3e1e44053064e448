/*
 * Pairs an integer type code with a label; toString returns only the label, so string conversion
 * shows just the name.
 */
package com.tl.bean;

public class VideoType {
    public String typeName;

    public int type;

    public VideoType() {

    }

    public VideoType(String typeName, int type) {
        this.typeName = typeName;
        this.type = type;
    }

    @Override
    public String toString() {
        return typeName;
    }
}
