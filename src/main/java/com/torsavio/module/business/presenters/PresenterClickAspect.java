/*
 * Closure whose run hands a captured click to PresenterClickListener.onClick, taking the listener,
 * View and JoinPoint from the stored state array.
 */
package com.torsavio.module.business.presenters;

import android.view.View;

import com.bralevex.library.JoinPointClosure;

import org.aspectj.lang.JoinPoint;

/**
 * @desc  P层的点击事件
 */
public class PresenterClickAspect extends JoinPointClosure {
    public PresenterClickAspect(Object args[]) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot order matters: 0 is the listener, 1 the View, 2 the JoinPoint.
        PresenterClickListener.onClick((PresenterClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }

}
