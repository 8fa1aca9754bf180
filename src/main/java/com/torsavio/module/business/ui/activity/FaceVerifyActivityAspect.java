/*
 * Closure whose run forwards a captured click to FaceVerifyActClickListener.onClick, reading the
 * listener, View and JoinPoint from state.
 */
package com.torsavio.module.business.ui.activity;

import android.view.View;

import com.bralevex.library.JoinPointClosure;

import org.aspectj.lang.JoinPoint;

/**
 * @desc  人脸识别
 */
public class FaceVerifyActivityAspect extends JoinPointClosure {
    public FaceVerifyActivityAspect(Object args[]) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The args argument is unused, and the method always yields null.
        FaceVerifyActClickListener.onClick((FaceVerifyActClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }

}
