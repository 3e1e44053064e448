/*
 * Kinds of entry a Devices item can carry; the three-argument Devices constructor assigns
 * directory.
 */
package com.tl.bean;

public enum FileType {
    directory,
    txt,
    zip,
    video,
    music,
    image,
    apk,
    other,
}
