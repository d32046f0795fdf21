/*
 * Checks for a newer app build. isNeedUpdate fetches a remote text config on a worker thread,
 * waits up to six seconds, then compares the fetched version with the installed versionName. The
 * fetched version and apk name are kept in static fields, so needUpdate and getApkSize read
 * whatever the latest successful fetch stored. hasNetwork gates the check and does not count a
 * Wi-Fi link whose SSID starts with MT_, and getApkSize asks the server for the content length of
 * the named apk.
 */
package com.p2p.microtransmit.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class VersionUtil {

    /**
     * Shared by every instance and null until a fetch succeeds; a value from an earlier fetch
     * stays in use if later fetches fail.
     */
    public static String version = null;
    public static String apkName = null;

    private Context context = null;

    /**
     * Holds version and apkName as set by getUndateConfig, and keeps its previous values when a
     * fetch fails.
     */
    private String[] configArray = new String[2];

    public VersionUtil(Context context) {
        this.context = context;
    }
    
    public boolean isNeedUpdate(){
	boolean isNeedUpdate = false;
	if (hasNetwork()) {
	    Thread configThread = new Thread(new Runnable() {
		@Override
		public void run() {
		    getUndateConfig();
		}
	    });
	    configThread.start();
	    try {
		// Waits at most 6000 ms. If the fetch is still running after that, the comparison below
		// uses whatever version held before, and a null version yields false.
		configThread.join(6000);
	    } catch (InterruptedException e) {
		Thread.currentThread().interrupt();
	    }
	    // Only NEEDUPDATE gives true; NOUPDATE and GETFAIL both give false.
	    if (needUpdate().equals("NEEDUPDATE")) {
		isNeedUpdate = true;
	    } else {
		isNeedUpdate = false;
	    }
	}
	return isNeedUpdate;
    }


    public boolean hasNetwork() {

        boolean netsate = false;

        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo net = connectivity.getActiveNetworkInfo();
        
        if (net == null ) {
            Log.d("net_debug", "hasNetwork-----------false");
        } else if (net.isAvailable() && net.isConnected()) {
            if (net.getType() == ConnectivityManager.TYPE_WIFI) {
        	WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        	WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        	// 连接的是本应用自建热点时不算可用网络
        	if (wifiInfo != null && wifiInfo.getSSID() != null && 
        		!wifiInfo.getSSID().replaceAll("\"", "").startsWith("MT_")) {
        	    netsate = true;
        	    Log.d("net_debug", "hasNetwork===========true");
        	}
        	
            } else {
        	// Any connected network other than Wi-Fi counts as available.
        	netsate = true;
            }

        }
        return netsate;
    }


    
    public String needUpdate() {
        String currentVersion = getVersion(context);
        String needUpdate = "NOUPDATE";
        // A null or empty remote version reports GETFAIL. A failed comparison, such as a
        // non-numeric part or a missing local versionName, reports NOUPDATE.
        if (version != null && !version.equals("")) {
            try {
        	if (compareVersion(version, currentVersion) > 0) {
        		needUpdate = "NEEDUPDATE";
        	}else{
        	    needUpdate = "NOUPDATE";
        	}
            } catch (Exception e) {
        	needUpdate = "NOUPDATE";
            }
        } else {
            needUpdate = "GETFAIL";
        }
        return needUpdate;
    }


    public int getApkSize() {
        int size = 0;
        HttpURLConnection conn = null;
        try {
            String pathForService = "https://downloads.example/p2p";
            // Returns 0 without any request when no apk name has been fetched.
            if (apkName == null || apkName.equals(" ")){
        	return 0;
            }
            String downloadPath = pathForService+"/"+apkName;
            URL url = new URL(downloadPath);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(6000);
            // 设置不用gzip, 这样能够获得正确的 size
            conn.setRequestProperty("Accept-Encoding", "identity");
            // getContentLength sends the request and returns -1 when the server gives no length.
            size = conn.getContentLength();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        
        return size;
    }
    
    public String[] getUndateConfig(){
	String httpUrl = "http://downloads.example/p2p/test.txt";
	String[] strarray = null;
	HttpGet httpRequest = new HttpGet(httpUrl);
	HttpClient httpclient = new DefaultHttpClient();
	HttpResponse httpResponse = null;
	
	try {
	    httpResponse = httpclient.execute(httpRequest);
	} catch (ClientProtocolException e) {
	    e.printStackTrace();
	} catch (IOException e) {
	    e.printStackTrace();
	}
	
	if (httpResponse != null){
	    if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		try {
		    String result = EntityUtils.toString(httpResponse.getEntity());
		    // Tabs and line breaks become '=', so one split yields names and values in order. For
		    // example, version=1.3, CRLF, apk=x.apk gives version, 1.3, empty, apk, x.apk, which
		    // puts the version at index 1 and the apk name at index 4.
		    strarray = result.replaceAll("[\\t\\n\\r]", "=").split("=");
		    version = strarray[1].trim();
		    apkName = strarray[4].trim();
		    configArray[0] = version;
		    configArray[1] = apkName;
		} catch (ParseException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }
	}
	
	// Releases the client's connections whether or not the request worked.
	httpclient.getConnectionManager().shutdown();
	return configArray;
    }

    public String getVersion(Context context) {
        String versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Compares dot-separated numbers part by part, treating missing parts as 0. For example,
     * 1.2.10 against 1.2.9 returns 1 at the third part, and 1.2 against 1.2.0 returns 0.
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            int va = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
            int vb = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

}
