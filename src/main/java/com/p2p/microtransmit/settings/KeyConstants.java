/*
 * Shared static settings: storage paths, hotspot defaults, HTTP path keys and avatar drawable ids.
 * The paths are built once, when the class loads, from Android Environment directories joined with
 * the folder name "weichuan", so later changes to storage state do not change them. SSID, PASSWORD
 * and the three KEY_ strings are not final, so any code can reassign them at runtime and every
 * later reader sees the new value.
 */
package com.p2p.microtransmit.settings;

import android.os.Environment;

import com.p2p.microtransmit.R;

import java.io.File;

/**
 * @描述 常量设置类
 */
public class KeyConstants {

    /**
     * SDCARD路径
     */
    public static final String STORAGE_LOCATION_SDCARD = Environment.getExternalStorageDirectory() + File.separator + "weichuan";
    /**
     * 系统路径
     */
    public static final String STORAGE_LOCATION_SYSTEM = Environment.getDataDirectory() + File.separator + "weichuan";

    /**
     * Unlike the two locations above, this value has no root directory and begins with a
     * separator, so a caller has to put a base directory in front of it. The "/update" part uses a
     * literal slash rather than File.separator.
     */
    public static final String STORGE_LOCATION_UPDATE_PATH = File.separator + "weichuan" + "/update"; //升级
    /**
     * DCIM目录信息
     */
    public static final String DCIM_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
    /**
     * Built from DCIM_PATH when the class initializes; the leading dot in the folder name marks it
     * as hidden by Unix naming convention.
     */
    public static final String THUMBNAILS_PATH = DCIM_PATH + "/.thumbnails";
    /**
     * Also fixed once from DCIM_PATH when the class loads.
     */
    public static final String CAMERA_PATH = DCIM_PATH + "/Camera";

    /**
     * 微传的SSID 默认为可变更信息
     */
    public static String SSID = "MT_";
    /**
     * HOST热点的密码
     */
    public static String PASSWORD = "2012110312123";

    /**
     * HTTP文件路径的键
     */
    public static String KEY_HTTP_FILE_PATH = "key_http_file_path";
    /**
     * The three key strings all differ, so values stored under them in one shared key space do not
     * overwrite each other.
     */
    public static String KEY_EN_HTTP_FILE_PATH = "key_en_http_file_path";
    public static String KEY_DE_HTTP_FILE_PATH = "key_de_http_file_path";
    /** 12生肖头像资源存放Id */
    public static final int[] AVATAR_PHOTOS_ARRAY = new int[] { -1, R.drawable.portrait_rat, R.drawable.portrait_cow, R.drawable.portrait_tiger, R.drawable.portrait_rabbit, R.drawable.portrait_dragon, R.drawable.portrait_snake, R.drawable.portrait_horse, R.drawable.portrait_sheep, R.drawable.portrait_monkey, R.drawable.portrait_chicken, R.drawable.portrait_dog, R.drawable.portrait_pig };
}
