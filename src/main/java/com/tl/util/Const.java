/*
 * Holds app-wide constants and a few mutable static settings that any class in the process can
 * read or change. These cover logging and login switches, the TCP port, message and status codes,
 * and the drawable and string ids for the main category entries.
 */
package com.tl.util;

import com.tl.R;

/**
 * 常量类
 */
public class Const {

    /**
     * Because isChina and isGaode are compile-time constants, any branch on them is fixed when the
     * app is built.
     */
    public static final boolean isChina = false;
    //Log是否输出
    public static boolean isLog = false;
    public static String PACKAGE = "";
    //显示的最大的个数
    public static int maxNumber = 2000;
    //TCP端口
    public static final int TCP_PORT = 10000;
    //http控制是否使用ip登录
    public static boolean isIpLogin = false;
    //是否继续请求数据
    public static boolean isRead = true;
    public static final String DATA_RECEIVE = "data_receive";
    public static final String READHEAD = "read head is wrong";
    public static final String READBODY = "read body is wrong";
    //接收信息
    public static final int MSG_CONNECT = 1;
    /**
     * The message codes 1, 2 and 3 are distinct, so one switch can tell them apart.
     */
    public static final int MSG_RECEIVE = 2;
    public static final int MSG_SEND_ERROR = 3;
    // 调用了得到的数据
    public static byte[] videoData = null;
    //定义视频流编号
    public static final int GUID[] = {};

    /**
     * imageList and stringList are parallel: entry i of one pairs with entry i of the other, so
     * both must keep the same seven-item order.
     */
    public static int imageList[] = {R.drawable.main_category_live,
            R.drawable.main_category_video,
            R.drawable.main_category_image,
            R.drawable.main_category_record,
            R.drawable.main_category_track,
            R.drawable.main_category_option,
            R.drawable.main_category_about};

    public static int stringList[] = {R.string.main_category_live,
            R.string.main_category_video,
            R.string.main_category_image,
            R.string.main_category_record,
            R.string.main_category_track,
            R.string.main_category_option,
            R.string.main_category_about
    };

    //是否使用高德地图
    public static final boolean isGaode = false;

    //视频流比特率
    public static int  STREAM = 1000;
    //Nio
    // 执行正常请求的正常之后的返回
    public static final int ISOK = 200;
    public static final int ERR = 400;
    /**
     * CONNECT shares the value 200 with ISOK, so a comparison cannot tell them apart.
     */
    public static final int CONNECT = 200;
    public static final int LOGIN = 201;
    public static final int Map = 206;
    public static final int DEVICESARE = 203;
    public static final int DEVICESARELIST = 204;
    public static final int PLAYSOCKET = 205;  //实时播放
    public static final int HISTORYPALY = 207;  //历史播放
    public static final int HISTORYMAP = 208;  //历史播放地图
    public static final int HISTORYMAPLIST = 209;  //历史播放地图list

    //定义时间
    public static final int TIME = 3;
}
