/*
 * Holds a play tag, an index and a flag. The constructor always replaces the flag's 0 default.
 */
package com.tl.bean;

public class SelectData {
    public int playTag;
    public int index;
    public int flag = 0;

    public SelectData(int playTag, int index, int flag) {
        this.playTag = playTag;
        this.index = index;
        this.flag = flag;
    }
}
