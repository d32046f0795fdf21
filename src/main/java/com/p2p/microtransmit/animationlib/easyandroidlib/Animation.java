/*
 * Abstract base holding the view an animation acts on.
 */
package com.p2p.microtransmit.animationlib.easyandroidlib;

import android.view.View;

public abstract class Animation {

	@SuppressWarnings("unused")
	View view;
}
