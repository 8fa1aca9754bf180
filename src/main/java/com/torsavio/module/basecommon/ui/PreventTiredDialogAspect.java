/*
 * Closure that, when run, replays a captured click through
 * PreventTiredDialogClickListener.onClick.
 */
package com.torsavio.module.basecommon.ui;

import android.view.View;

import com.bralevex.library.JoinPointClosure;

import org.aspectj.lang.JoinPoint;

public class PreventTiredDialogAspect extends JoinPointClosure {
    public PreventTiredDialogAspect(Object args[]) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The args parameter is ignored; state slots 0, 1 and 2 must hold the listener, View and
        // JoinPoint, or the casts throw.
        PreventTiredDialogClickListener.onClick((PreventTiredDialogClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }

}
