/*
 * Closure that replays a captured touch through AdvertisementActivityTouchListener.onTouch.
 */
package com.torsavio.module.business.ui.activity;

import android.view.View;

import com.bralevex.library.JoinPointClosure;

import org.aspectj.lang.JoinPoint;

public class AdvertisementActivityTouchAspect extends JoinPointClosure {
    public AdvertisementActivityTouchAspect(Object args[]) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // State slots 0 to 2 must be the listener, View and JoinPoint in that order; a mismatch
        // fails at the cast.
        AdvertisementActivityTouchListener.onTouch((AdvertisementActivityTouchListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }

}
