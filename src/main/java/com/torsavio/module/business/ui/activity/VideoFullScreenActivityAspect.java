/*
 * Closure whose run hands a captured click to VideoFullScreenActivityClickListener.onClick,
 * pulling the listener, View and JoinPoint from state.
 */
package com.torsavio.module.business.ui.activity;

import android.view.View;

import com.bralevex.library.JoinPointClosure;

import org.aspectj.lang.JoinPoint;

/**
 * @desc   : 全屏页面点击事件
 */
public class VideoFullScreenActivityAspect extends JoinPointClosure {
    public VideoFullScreenActivityAspect(Object args[]) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Index order is fixed: listener at 0, View at 1, JoinPoint at 2.
        VideoFullScreenActivityClickListener.onClick((VideoFullScreenActivityClickListener) state[0], (View) state[1],
                (JoinPoint) state[2]);
        return null;
    }

}
