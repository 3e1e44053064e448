/*
 * Serializable holder for one GPS report: client id and name, dates, km, latitude, longitude,
 * direction and a sender address, plus three single-byte fields.
 */
package com.tl.bean;

import java.io.Serializable;

public class GpsData implements Serializable{
    public String clienId;
    public String clienName;
    public String date;
    public String dateTime;
    public String km;

    public String latitude;
    public byte ns;
    public String longitude;

    public byte ew;
    public String direction;
    public String ip;

    public int port;
    public String latlong;

    public byte type;


}
