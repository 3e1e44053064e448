/*
 * Serializable record with two uses. It holds either a device (id, capacity limits, online, disk
 * and SD-card status, mob) or a tree entry built from a name and the name of the entry above it,
 * with optional type, size, file and time range. Each constructor fills only the fields of its own
 * use and leaves the rest at Java defaults.
 */
package com.tl.bean;

import java.io.File;
import java.io.Serializable;

public class Devices implements Serializable {
    public byte DiskStatus;
    public byte maxConnect;
    public byte maxAudio;
    public byte maxStreamMedia;
    public byte maxPlay;
    public byte maxWarnIn;
    public byte maxWarnOut;
    public byte maxDisk;
    public byte sdCard;
    public byte online;
    public String deviceId;
    public String deviceName;
    public String deviceAre;
    public String mob;
    public FileType fileType;
    public String size;
    public String type;
    /**
     * Stays 0 unless a tree-entry constructor passes another value.
     */
    public int hidden = 0;
    /**
     * Starts at -1, and no constructor changes it, so it stays -1 until assigned directly.
     */
    public int index = -1;
    public String str;
    public File file;
    public long startTime;
    public long stopTime;
    public Devices() {
    }


    /**
     * Leaves fileType null, unlike the three-argument form, so code that checks fileType sees no
     * kind for these entries.
     */
    public Devices(String areName, String areNameAbove, int hidden, String type, String size) {
        this.deviceName = areName;
        this.deviceAre = areNameAbove;
        this.type = type;
        this.size = size;
        this.hidden = hidden;
    }


    /**
     * Marks the entry as a directory through fileType, while type and size stay null.
     */
    public Devices(String areName, String areNameAbove, int hidden) {
        this.deviceName = areName;
        this.deviceAre = areNameAbove;
        this.hidden = hidden;
        fileType = FileType.directory;
    }

    /**
     * Copies every device value as given. Each byte field holds -128 to 127, and none of the
     * tree-entry fields are set.
     */
    public Devices(String deviceId, String deviceName, String deviceAre, byte maxConnect, byte maxAudio
            , byte maxStreamMedia, byte maxPlay, byte maxWarnIn, byte maxWarnOut, byte maxDisk
            , byte online, String mob, byte diskStatus, byte sdCard) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.deviceAre = deviceAre;
        this.maxConnect = maxConnect;
        this.maxAudio = maxAudio;
        this.maxStreamMedia = maxStreamMedia;
        this.maxPlay = maxPlay;
        this.maxWarnIn = maxWarnIn;
        this.maxWarnOut = maxWarnOut;
        this.maxDisk = maxDisk;
        this.online = online;
        this.mob = mob;
        DiskStatus = diskStatus;
        this.sdCard = sdCard;
    }

}
