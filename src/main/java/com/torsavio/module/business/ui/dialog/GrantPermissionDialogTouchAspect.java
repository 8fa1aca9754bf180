/*
 * Closure that replays a captured touch through GrantPermissionDialogTouchListener.onTouch.
 */
package com.torsavio.module.business.ui.dialog;

import android.view.View;

import com.bralevex.library.JoinPointClosure;

import org.aspectj.lang.JoinPoint;

public class GrantPermissionDialogTouchAspect extends JoinPointClosure {
    public GrantPermissionDialogTouchAspect(Object args[]) {
        super(args);
    }
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The args parameter is ignored; state slots 0 to 2 must hold the listener, View and
        // JoinPoint, or a cast throws.
        GrantPermissionDialogTouchListener.onTouch((GrantPermissionDialogTouchListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }

}
