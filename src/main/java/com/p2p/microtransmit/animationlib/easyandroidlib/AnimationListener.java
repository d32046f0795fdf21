/*
 * Callback invoked with the animation once it has finished.
 */
package com.p2p.microtransmit.animationlib.easyandroidlib;

public interface AnimationListener {
	public abstract void onAnimationEnd(Animation animation);
}
