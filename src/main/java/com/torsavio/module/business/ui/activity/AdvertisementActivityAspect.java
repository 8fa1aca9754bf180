/*
 * Closure that delivers a captured click to AdvertisementActivityClickListener.onClick, using the
 * listener, View and JoinPoint held in state.
 */
package com.torsavio.module.business.ui.activity;

import android.view.View;

import com.bralevex.library.JoinPointClosure;

import org.aspectj.lang.JoinPoint;

/**
 * @desc  广告页面点击事件
 */
public class AdvertisementActivityAspect extends JoinPointClosure {
    public AdvertisementActivityAspect(Object args[]) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Ignores the args parameter. It always returns null after dispatching, so nothing flows
        // back to the caller.
        AdvertisementActivityClickListener.onClick((AdvertisementActivityClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }

}
