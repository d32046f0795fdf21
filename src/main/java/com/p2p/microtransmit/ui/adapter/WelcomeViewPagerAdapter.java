package com.p2p.microtransmit.ui.adapter;

import android.view.View;

import java.util.ArrayList;

/**
 * Pager adapter for the guide pages. It keeps the caller's list itself, not a copy, so pages added
 * to that list after construction are shown too.
 */
public class WelcomeViewPagerAdapter extends ViewPagerAdapter {

	public WelcomeViewPagerAdapter(ArrayList<View> views) {
		super(views);
	}
}
