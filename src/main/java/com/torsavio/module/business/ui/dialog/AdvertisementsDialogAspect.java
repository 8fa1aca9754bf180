/*
 * Closure that replays a captured click through AdvertisementsDialogClickListener.onClick.
 */
package com.torsavio.module.business.ui.dialog;

import android.view.View;

import com.bralevex.library.JoinPointClosure;

import org.aspectj.lang.JoinPoint;

public class AdvertisementsDialogAspect extends JoinPointClosure {
    public AdvertisementsDialogAspect(Object args[]) {
        super(args);
    }
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // State slots 0 to 2 must be the listener, View and JoinPoint, or the casts throw.
        AdvertisementsDialogClickListener.onClick((AdvertisementsDialogClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }

}
