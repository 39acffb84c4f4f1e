package app.html;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Swallows the touches that reach it, so they do not fall through to the views below.
 */
public class TouchBlocker implements View.OnTouchListener {

    public TouchBlocker
    (
        Context context
    )
    {
    }

    @Override
    public boolean onTouch
    (
        View view,
        MotionEvent event
    )
    {
        // Returning true consumes every event, so no click or scroll reaches the views below.
        return true;
    }
}
