/*
 * A RelativeLayout that sees the back key before the input method does and reports a completed
 * press to an optional CFKeyboardInterface delegate. With no delegate set, every key event goes
 * straight to the default handling.
 */
package com.teldatec.surveyorlite;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

public class CFRelativeLayout extends RelativeLayout {

    public CFRelativeLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);

    }

    public CFRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public CFRelativeLayout(Context context) {
        super(context);
    }

    /**
     * Null until setKeyboardDelegate is called; while null, back presses pass through unchanged.
     */
    private CFKeyboardInterface delegate;

    public void setKeyboardDelegate(CFKeyboardInterface keyboardDelegate) {
        delegate = keyboardDelegate;
    }

    /**
     * This runs before the input method receives the event, so a back press is noticed even while
     * the soft keyboard would otherwise take it to hide itself.
     */
    public boolean dispatchKeyEventPreIme(KeyEvent evt)
    {
        Log.d("CFRelativeLayout", "dispatchKeyEventPreIme(" + evt + ")");
        if (null != delegate && evt.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
          KeyEvent.DispatcherState state = getKeyDispatcherState();
          if (state != null)
          {
            if (evt.getAction() == KeyEvent.ACTION_DOWN
                  && evt.getRepeatCount() == 0)
            {
                // Tracking the down lets the matching up be recognised through isTracking; the
                // delegate is called once, on that up.
                state.startTracking(evt, this);
                // Returning false leaves the down unconsumed, so the input method and normal
                // dispatch still receive it.
                return false;
              }
            else if (evt.getAction() == KeyEvent.ACTION_UP)
            {
              // A canceled up, or one whose down was not tracked, falls through to the final super
              // call without reaching the delegate.
              if (!evt.isCanceled() && state.isTracking(evt))
              {
                delegate.backButtonPressed(this);
                // The up is also left unconsumed after notifying the delegate, so default back
                // handling still follows.
                return false;
              }
            }
          }
        }
        else
        {
      return super.dispatchKeyEventPreIme(evt);
       }
        // Reached for back events with no dispatcher state and for any other action, such as a
        // repeated down.
        return super.dispatchKeyEventPreIme(evt);
    }

}
