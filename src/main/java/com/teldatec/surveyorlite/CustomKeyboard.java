/*
 * Layout panel with a single listener slot: setting a listener replaces the previous one, and
 * removeOnKeyPressListener empties the slot. The listener interface carries either a key's string
 * value or a delete.
 */
package com.teldatec.surveyorlite;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * On-screen keyboard panel; it reports key presses to one listener at a time.
 */
public class CustomKeyboard extends LinearLayout {

	public interface OnKeyPressListener {
		void onKeyPress(String keyvalue);

		void onDel();
	}

	private OnKeyPressListener mListener;

	public CustomKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyPressListener(OnKeyPressListener listener) {
		mListener = listener;
	}

	public void removeOnKeyPressListener() {
		mListener = null;
	}
}
