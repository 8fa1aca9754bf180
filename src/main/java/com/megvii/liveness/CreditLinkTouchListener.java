/*
 * Touch listener that ticks the credit checkbox when the link is tapped.
 */
package com.megvii.liveness;

import android.view.MotionEvent;
import android.view.View;

import com.megvii.lv5.sdk.detect.guide.GrantActivity;

/**
 * A tap on the credit link ticks the credit box.
 */
public class CreditLinkTouchListener implements View.OnTouchListener {
    public final GrantActivity activity;

    public CreditLinkTouchListener(GrantActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            activity.creditCheckBox.setChecked(true);
        }
        // Consuming every event stops the link's own touch handling; the box is only ever ticked,
        // never cleared.
        return true;
    }
}
