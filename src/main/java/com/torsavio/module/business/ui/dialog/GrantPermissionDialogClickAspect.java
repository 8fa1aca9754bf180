/*
 * Closure that forwards a captured click to GrantPermissionDialogListener.onClick, rather than to
 * GrantPermissionDialogClickListener.
 */
package com.torsavio.module.business.ui.dialog;

import android.view.View;

import com.bralevex.library.JoinPointClosure;

import org.aspectj.lang.JoinPoint;

public class GrantPermissionDialogClickAspect extends JoinPointClosure {
    public GrantPermissionDialogClickAspect(Object args[]) {
        super(args);
    }
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Reads the listener, View and JoinPoint from state slots 0, 1 and 2, and always returns
        // null.
        GrantPermissionDialogListener.onClick((GrantPermissionDialogListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }

}
