package com.p2p.microtransmit.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.p2p.microtransmit.R;

/**
 * Letter index strip for the contact list: "#" and A to Z from top to bottom. Touching or sliding
 * over a letter reports it to the listener, highlights it and shows it in the tip text view; the
 * tip is hidden again when the finger lifts.
 */
public class SideBar extends View {
	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private TextView mTextDialog;
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int normalColor;
	private final int chooseColor;
	private final float textSize;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		normalColor = getResources().getColor(R.color.font_color_666);
		chooseColor = getResources().getColor(R.color.font_color_tab_selected);
		textSize = getResources().getDimension(R.dimen.font_size_micro);
	}

	public void setTextView(TextView textDialog) {
		mTextDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		float singleHeight = (float) getHeight() / LETTERS.length;
		// Letters shrink to fit when the strip is short.
		paint.setTextSize(Math.min(textSize, singleHeight * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? chooseColor : normalColor);
			paint.setFakeBoldText(i == choose);
			float xPos = (width - paint.measureText(LETTERS[i])) / 2;
			float yPos = singleHeight * i + (singleHeight - paint.ascent() - paint.descent()) / 2;
			canvas.drawText(LETTERS[i], xPos, yPos, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			setBackgroundResource(0);
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
		} else {
			setBackgroundResource(R.drawable.bg_contact_sidebar);
			// A finger above or below the strip counts as the first or last letter.
			index = Math.max(0, Math.min(LETTERS.length - 1, index));
			if (index != choose) {
				choose = index;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(LETTERS[index]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				invalidate();
			}
		}
		return true;
	}
}
