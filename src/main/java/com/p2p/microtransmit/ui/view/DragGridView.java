package com.p2p.microtransmit.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid of the app tab. The file screen uses it as a plain GridView: it finds the on-screen cells
 * of selected apps through it for the send animation.
 */
public class DragGridView extends GridView {

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
