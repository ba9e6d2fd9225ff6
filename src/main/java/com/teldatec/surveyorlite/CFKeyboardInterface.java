/*
 * Callback that CFRelativeLayout calls, passing itself, on a completed back press.
 */
package com.teldatec.surveyorlite;

import android.view.View;

public interface CFKeyboardInterface {
    public void backButtonPressed(View view);
}
