/*
 * Records a date with an index and a count. toString formats the date through Utils.calLastedTime
 * instead of Date's own text, and passes a null date to that call unchanged.
 */
package com.tl.bean;

import com.tl.util.Utils;

import java.util.Date;

public class VideoConnect {
    public Date date;
    public int index;
    public int count;

    public VideoConnect(Date date, int index, int count) {
        this.date = date;
        this.index = index;
        this.count = count;
    }


    @Override
    public String toString() {
        return "VideoConnect{" +
                "date=" + Utils.calLastedTime(date) +
                ", index=" + index +
                ", count=" + count+
                '}';
    }
}
