/*
 * Closure that replays a captured touch through VideoDialogTouchListener.onTouch.
 */
package com.torsavio.module.business.ui.dialog;

import android.view.View;

import com.bralevex.library.JoinPointClosure;

import org.aspectj.lang.JoinPoint;

public class VideoDialogTouchAspect extends JoinPointClosure {
    public VideoDialogTouchAspect(Object args[]) {
        super(args);
    }
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The args argument is unused; the values come only from state slots 0 to 2, in the order
        // listener, View, JoinPoint.
        VideoDialogTouchListener.onTouch((VideoDialogTouchListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }

}
