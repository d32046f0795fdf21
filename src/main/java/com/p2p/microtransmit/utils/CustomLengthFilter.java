package com.p2p.microtransmit.utils;

import android.text.InputFilter;

/**
 * Keeps a text to at most max characters.
 */
public class CustomLengthFilter extends InputFilter.LengthFilter {

	public CustomLengthFilter(int max) {
		super(max);
	}
}
