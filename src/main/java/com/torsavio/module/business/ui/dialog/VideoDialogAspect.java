/*
 * Closure whose run forwards a captured click to VideoDialogClickListener.onClick.
 */
package com.torsavio.module.business.ui.dialog;

import android.view.View;

import com.bralevex.library.JoinPointClosure;

import org.aspectj.lang.JoinPoint;

public class VideoDialogAspect extends JoinPointClosure {
    public VideoDialogAspect(Object args[]) {
        super(args);
    }
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The listener, View and JoinPoint come from state slots 0, 1 and 2; the result is always
        // null.
        VideoDialogClickListener.onClick((VideoDialogClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }

}
