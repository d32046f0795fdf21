/*
 * A list item that inflates an avatar image and a name label into itself and holds the scan result
 * and hotspot name it stands for. The name and avatar setters update the inflated views at once,
 * while the scan result is only stored for callers to read back.
 */
package com.p2p.microtransmit.ui.view;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.p2p.microtransmit.R;
import com.p2p.microtransmit.settings.KeyConstants;

public class RandomItemView extends LinearLayout {
    private ImageView imageView;
    private TextView textView;
    private boolean selected = false;
    private ScanResult scanResult;
    private String hotWifiName;
    private int avatarPhotos = -1;
    public RandomItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors inflate the same layout with this view as its parent, so the image and
        // text can be found by id right away.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.groupview_item_hotwifi, this);
        imageView = (ImageView)findViewById(R.id.hotwifi_head_iv);
        textView = (TextView)findViewById(R.id.hotwifi_name_tv);
    }
    public RandomItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.groupview_item_hotwifi, this);
        imageView = (ImageView)findViewById(R.id.hotwifi_head_iv);
        textView = (TextView)findViewById(R.id.hotwifi_name_tv);
    }
    public ScanResult getScanResult() {
        return scanResult;
    }
    public void setScanResult(ScanResult scanResult) {
        this.scanResult = scanResult;
    }
    public String getHotWifiName() {
        return hotWifiName;
    }
    public void setHotWifiName(String hotWifiName) {
        this.hotWifiName = hotWifiName;
        textView.setText(hotWifiName);
    }
    /**
     * avatarPhotos is used as an index into KeyConstants.AVATAR_PHOTOS_ARRAY, so it must lie
     * within that array; the field stays -1 until a value is set.
     */
    public void setAvatarPhotos(int avatarPhotos) {
        this.avatarPhotos = avatarPhotos;
        imageView.setImageResource(KeyConstants.AVATAR_PHOTOS_ARRAY[avatarPhotos]);
    }
}
