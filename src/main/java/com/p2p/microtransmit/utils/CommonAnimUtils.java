/*
 * Slides a view up into place, or down out of view, with decelerating translate animations. Each
 * animation is built on first use and kept by the instance. Later calls reuse the same object and
 * change only its duration and, when one is given, its listener.
 */
package com.p2p.microtransmit.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

public class CommonAnimUtils {

    private Animation sShowBottomMenuAnim;
    private Animation sHideBottomMenuAnim;

    public void showBottomMenu(View v, long duration, final Animation.AnimationListener animationListener) {
        if (sShowBottomMenuAnim == null) {
            // With RELATIVE_TO_SELF, 1 means one full view height, so the view starts its own
            // height below its place and ends at its place.
            sShowBottomMenuAnim = new TranslateAnimation(
            		Animation.RELATIVE_TO_SELF, 0f,
            		Animation.RELATIVE_TO_SELF, 0f,
            		Animation.RELATIVE_TO_SELF, 1f,            		
            		Animation.RELATIVE_TO_SELF, 0f
            		);       		
            sShowBottomMenuAnim.setInterpolator(new DecelerateInterpolator(2f));
        }
        
        // A null listener leaves any earlier listener attached instead of clearing it.
        if (animationListener != null){
        	sShowBottomMenuAnim.setAnimationListener(animationListener);
        }
        
        // A duration of zero selects a 300 ms default.
        if (duration == 0) {
            sShowBottomMenuAnim.setDuration(300);
        } else {
            sShowBottomMenuAnim.setDuration(duration);
        }

        v.startAnimation(sShowBottomMenuAnim);
    }
    
    public void hideBottomMenu(View v, long duration, Animation.AnimationListener animationListener) {

        if (sHideBottomMenuAnim == null) {
            // The reverse of the show slide: from the view's place to one full height below it.
            sHideBottomMenuAnim = new TranslateAnimation(
            		Animation.RELATIVE_TO_SELF, 0f,
            		Animation.RELATIVE_TO_SELF, 0f,
            		Animation.RELATIVE_TO_SELF, 0f,            		
            		Animation.RELATIVE_TO_SELF, 1f
            		);
            sHideBottomMenuAnim.setInterpolator(new DecelerateInterpolator(2f));
        }

        if (animationListener != null ){
        	sHideBottomMenuAnim.setAnimationListener(animationListener);
        }
        
        if (duration == 0) {
            sHideBottomMenuAnim.setDuration(300);
        } else {
            sHideBottomMenuAnim.setDuration(duration);
        }
        v.startAnimation(sHideBottomMenuAnim);
    }
}
