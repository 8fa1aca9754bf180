/*
 * Closure that replays a captured touch through FaceVerifyActTouchListener.onTouch.
 */
package com.torsavio.module.business.ui.activity;

import android.view.View;

import com.bralevex.library.JoinPointClosure;

import org.aspectj.lang.JoinPoint;

public class FaceVerifyActivityTouchAspect extends JoinPointClosure {
    public FaceVerifyActivityTouchAspect(Object args[]) {
        super(args);
    }
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The first three state slots must hold the listener, View and JoinPoint in that order, or
        // a cast throws.
        FaceVerifyActTouchListener.onTouch((FaceVerifyActTouchListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }

}
