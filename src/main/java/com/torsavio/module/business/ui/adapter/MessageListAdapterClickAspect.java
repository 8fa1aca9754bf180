/*
 * Closure that forwards a captured click to MessageListAdapterClickListener.onClick, using the
 * listener, View and JoinPoint kept in state.
 */
package com.torsavio.module.business.ui.adapter;

import android.view.View;

import com.bralevex.library.JoinPointClosure;

import org.aspectj.lang.JoinPoint;

public class MessageListAdapterClickAspect extends JoinPointClosure {
    public MessageListAdapterClickAspect(Object args[]) {
        super(args);
    }
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The run argument is ignored, and the method always returns null.
        MessageListAdapterClickListener.onClick((MessageListAdapterClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }

}
