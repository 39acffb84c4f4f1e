package app.sample.view;

import android.view.MotionEvent;
import android.view.View;

import app.html.AppHelper;

/**
 * Restore: connects to the store again, which reads the purchases again.
 */
public final class ButtonTouchListener implements View.OnTouchListener {

    public static final ButtonTouchListener INSTANCE = new ButtonTouchListener();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the finger lift acts, so one tap makes one connect.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            AppHelper.getCatalog().billingConnection.connect();
        }
        // false lets the button still handle the touch and show its pressed state.
        return false;
    }
}
