/*
 * Puts a native HTTP server behind a lazily created singleton. The first getInstance call runs the
 * private constructor, which loads the "http" native library. Start, stop and set-path then pass
 * straight to WcHttp and return its int status unchanged.
 */
package com.p2p.microtransmit.trans;

import com.p2p.microtransmit.jni.WcHttp;
import com.p2p.microtransmit.utils.log.Log;

/**
 * 本地HTTP服务器
 */
public class LocalHttpCenter {
    private static LocalHttpCenter mLocalHttpCenter = null;

    public static LocalHttpCenter getInstance(){
        if(mLocalHttpCenter == null){
            synchronized(LocalHttpCenter.class) {
                if(mLocalHttpCenter == null) {
                    mLocalHttpCenter = new LocalHttpCenter();
                }
            }
        }

        return mLocalHttpCenter;
    }

    private LocalHttpCenter(){
        // The library has to load before any WcHttp native method runs. Loading it in the
        // constructor ties that to the first getInstance call.
        System.loadLibrary("http");
        Log.e("trancenter", "-----LocalHttpCenter----");
    }

    public int localHttpStart(){
        // Init runs again on every start, just before j_http_start, so a start after a stop also
        // initializes again.
        WcHttp.j_http_init();
       return WcHttp.j_http_start();
    }

    public int localHttpStop(){
        return WcHttp.j_http_stop();
    }

    public int localHttpSetPath(byte[] a_path,int a_length){
       return WcHttp.j_http_set_path(a_path,a_length);
    }

}
