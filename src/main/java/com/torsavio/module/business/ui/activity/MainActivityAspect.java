/*
 * Closure that forwards a captured click to MainActivityClickListener.onClick.
 */
package com.torsavio.module.business.ui.activity;

import android.view.View;

import com.bralevex.library.JoinPointClosure;

import org.aspectj.lang.JoinPoint;

public class MainActivityAspect extends JoinPointClosure {
    public MainActivityAspect(Object args[]) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Only the stored state is used; args is ignored and the result is always null.
        MainActivityClickListener.onClick((MainActivityClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }

}
