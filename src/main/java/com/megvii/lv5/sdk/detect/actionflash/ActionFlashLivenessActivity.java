/*
 * Detection screen using the same layout. It binds the camera view and the top and bottom tip
 * texts, and prepares a fade-in.
 */
package com.megvii.lv5.sdk.detect.actionflash;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.megvii.lv5.sdk.R;
import com.megvii.lv5.sdk.base.DetectBaseActivity;
import com.megvii.lv5.sdk.view.CameraGLSurfaceView;

public class ActionFlashLivenessActivity extends DetectBaseActivity {
    public CameraGLSurfaceView cameraView;
    public TextView primaryText;
    public TextView secondaryText;
    public Animation fadeAnimation;

    @Override
    public int getLayoutId() {
        return R.layout.megvii_liveness_detect_activity;
    }

    @Override
    public void initViews() {
        cameraView = findViewById(R.id.liveness_layout_cameraView);
        primaryText = findViewById(R.id.tv_liveness_top_tips);
        secondaryText = findViewById(R.id.tv_liveness_bottom_tips);
        // Opacity goes from 0 to 1 over 300 ms. The animation is built once here and can be
        // reused, but it plays only when started on a view.
        fadeAnimation = new AlphaAnimation(0f, 1f);
        fadeAnimation.setDuration(300L);
    }

    @Override
    public void initListeners() {
    }
}
