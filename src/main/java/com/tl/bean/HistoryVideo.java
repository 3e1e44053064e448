/*
 * Plain holder for one recorded file: name, start and stop ids, file count, start and stop times,
 * length, offset and four single-byte descriptors. One constructor sets only the name; the other
 * leaves everything at defaults.
 */
package com.tl.bean;

public class HistoryVideo {

    public String fileName;//文件名
    public short startId;
    public short stopId;
    public short countFile;


    public int stratTime;
    public int stopTime;
    public int fileLength;
    public int offset;

    public byte fileAisle;
    public byte streamType;
    public byte photoType;
    public byte fileType;

    public HistoryVideo(String fileName) {
        this.fileName = fileName;
    }

    public HistoryVideo() {
    }
}
