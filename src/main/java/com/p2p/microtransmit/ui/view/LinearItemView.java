/*
 * Row view for a Wi-Fi group: it inflates linear_item_view into itself and shows the group name, a
 * join tip and a group picture built from member avatars. refreshGroupImageView reads the
 * WifiGroupInfoVo stored earlier through setWifiGroupInfoVo. A single member's avatar is shown
 * directly. Two, three, or four and more members fill a matching multi-avatar layout, which is
 * rendered offscreen to a bitmap. Each avatar is looked up in KeyConstants.AVATAR_PHOTOS_ARRAY by
 * the member's avatar id, so ids must be valid indexes into that array.
 */
package com.p2p.microtransmit.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.p2p.microtransmit.R;
import com.p2p.microtransmit.model.WifiGroupInfoVo;
import com.p2p.microtransmit.settings.KeyConstants;

public class LinearItemView extends LinearLayout {

    private String wifiGroupName;
    private Context context;
    private WifiGroupInfoVo wifiGroupInfoVo;
    private ImageView imageView;
    private TextView groupnameTv;
    private TextView joinTipTv;

    public LinearItemView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated layout, so the findViewById calls below
        // find its children on this view.
        inflater.inflate(R.layout.linear_item_view, this);
        imageView = (ImageView) findViewById(R.id.wifi_group_head_iv);
        groupnameTv = (TextView) findViewById(R.id.wifi_group_name_tv);
        joinTipTv = (TextView)findViewById(R.id.join_group_tip_tv);
    }

    public LinearItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.linear_item_view, this);
        imageView = (ImageView) findViewById(R.id.wifi_group_head_iv);
        groupnameTv = (TextView) findViewById(R.id.wifi_group_name_tv);
        joinTipTv = (TextView)findViewById(R.id.join_group_tip_tv);
    }

    public String getWifiGroupName() {
        return wifiGroupName;
    }

    public void setWifiGroupName(String wifiGroupName) {
        this.wifiGroupName = wifiGroupName;

        // Setting a name also makes the name and the join tip visible, whatever visibility the
        // layout gave them.
        joinTipTv.setVisibility(View.VISIBLE);
        groupnameTv.setVisibility(View.VISIBLE);
        groupnameTv.setText(wifiGroupName);
    }

    public WifiGroupInfoVo getWifiGroupInfoVo() {
        return wifiGroupInfoVo;
    }

    public void setWifiGroupInfoVo(WifiGroupInfoVo wifiGroupInfoVo) {
        // Only stored; the picture changes when refreshGroupImageView is next called.
        this.wifiGroupInfoVo = wifiGroupInfoVo;
    }

    public void refreshGroupImageView() {

        //用布局来装多个头像imageview
        View bitLayout = null;
        LayoutInflater mInflater = LayoutInflater.from(context);

        // With no info, a null member list or no members, nothing changes and the image view keeps
        // whatever it showed before.
        if (null != wifiGroupInfoVo && wifiGroupInfoVo.getmGroupUsers() != null && wifiGroupInfoVo.getmGroupUsers().size() != 0) {
            if (wifiGroupInfoVo.getmGroupUsers().size() == 1) {
                Log.e("refreshGroupImageView", "--------1---------");
                imageView.setImageResource(KeyConstants.AVATAR_PHOTOS_ARRAY[wifiGroupInfoVo.getmGroupUsers().get(0).getAvatarId()]);
                // Returns early because a single avatar needs no composed bitmap.
                return ;
            } else if (wifiGroupInfoVo.getmGroupUsers().size() == 2) {
                Log.e("refreshGroupImageView", "--------2---------");
                // Inflated with no parent, the layout is not in the view tree, so it is measured
                // and laid out by hand below before it can be drawn.
                bitLayout = mInflater.inflate(R.layout.imageview_two_item, null);
                ImageView firstIV  = (ImageView)bitLayout.findViewById(R.id.two_first_head_iv);
                firstIV.setImageResource(KeyConstants.AVATAR_PHOTOS_ARRAY[wifiGroupInfoVo.getmGroupUsers().get(0).getAvatarId()]);
               
                ImageView sendIV  = (ImageView)bitLayout.findViewById(R.id.two_send_head_iv);
                sendIV.setImageResource(KeyConstants.AVATAR_PHOTOS_ARRAY[wifiGroupInfoVo.getmGroupUsers().get(1).getAvatarId()]);
                
            } else if (wifiGroupInfoVo.getmGroupUsers().size() == 3) {
                Log.e("refreshGroupImageView", "--------3---------");
                bitLayout = mInflater.inflate(R.layout.imageview_three_item, null);
                ImageView firstIV  = (ImageView)bitLayout.findViewById(R.id.three_first_head_iv);
                firstIV.setImageResource(KeyConstants.AVATAR_PHOTOS_ARRAY[wifiGroupInfoVo.getmGroupUsers().get(0).getAvatarId()]);
               
                ImageView sendIV  = (ImageView)bitLayout.findViewById(R.id.three_send_head_iv);
                sendIV.setImageResource(KeyConstants.AVATAR_PHOTOS_ARRAY[wifiGroupInfoVo.getmGroupUsers().get(1).getAvatarId()]);
                
                
                ImageView thirdIV  = (ImageView)bitLayout.findViewById(R.id.three_third_head_iv);
                thirdIV.setImageResource(KeyConstants.AVATAR_PHOTOS_ARRAY[wifiGroupInfoVo.getmGroupUsers().get(2).getAvatarId()]);
                
            } else if (wifiGroupInfoVo.getmGroupUsers().size() >= 4) {
                Log.e("refreshGroupImageView", "-------->= 4---------");
                bitLayout = mInflater.inflate(R.layout.imageview_four_item, null);
                ImageView firstIV  = (ImageView)bitLayout.findViewById(R.id.four_first_head_iv);
                firstIV.setImageResource(KeyConstants.AVATAR_PHOTOS_ARRAY[wifiGroupInfoVo.getmGroupUsers().get(0).getAvatarId()]);
              
                ImageView sendIV  = (ImageView)bitLayout.findViewById(R.id.four_send_head_iv);
                sendIV.setImageResource(KeyConstants.AVATAR_PHOTOS_ARRAY[wifiGroupInfoVo.getmGroupUsers().get(1).getAvatarId()]);
               
                
                ImageView thirdIV  = (ImageView)bitLayout.findViewById(R.id.four_third_head_iv);
                thirdIV.setImageResource(KeyConstants.AVATAR_PHOTOS_ARRAY[wifiGroupInfoVo.getmGroupUsers().get(2).getAvatarId()]);
               
                
                ImageView forthIV  = (ImageView)bitLayout.findViewById(R.id.four_forth_head_iv);
                forthIV.setImageResource(KeyConstants.AVATAR_PHOTOS_ARRAY[wifiGroupInfoVo.getmGroupUsers().get(3).getAvatarId()]);
               
            }

            //合成获取bitmap
            if (bitLayout != null) {
                Log.e("refreshGroupImageView", "---------setBitmap------------");
                bitLayout.setDrawingCacheEnabled(true);
                // Each side may be at most 256 pixels, and the layout is then placed at its
                // measured size, so the bitmap is at most 256 by 256.
                bitLayout.measure(View.MeasureSpec.makeMeasureSpec(256, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(256, View.MeasureSpec.AT_MOST));
                bitLayout.layout(0, 0, bitLayout.getMeasuredWidth(), bitLayout.getMeasuredHeight());

                bitLayout.buildDrawingCache();
                // The bitmap is created from the cache before destroyDrawingCache runs below,
                // since the cache is released there.
                Bitmap bmp = Bitmap.createBitmap(bitLayout.getDrawingCache());

                //切换图片
                imageView.setImageBitmap(bmp);
                bitLayout.destroyDrawingCache();
                imageView.invalidate();

            }

        }
    }

}
