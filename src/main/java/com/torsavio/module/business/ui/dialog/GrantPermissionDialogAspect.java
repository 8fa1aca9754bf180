/*
 * Closure whose run hands a captured click to GrantPermissionDialogClickListener.onClick, taking
 * its three values from state.
 */
package com.torsavio.module.business.ui.dialog;

import android.view.View;

import com.bralevex.library.JoinPointClosure;

import org.aspectj.lang.JoinPoint;

public class GrantPermissionDialogAspect extends JoinPointClosure {
    public GrantPermissionDialogAspect(Object args[]) {
        super(args);
    }
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Order of the slots is listener, View, then JoinPoint; args goes unused.
        GrantPermissionDialogClickListener.onClick((GrantPermissionDialogClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }

}
