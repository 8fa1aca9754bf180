package com.megvii.lv5.sdk.detect.color;

import com.megvii.lv5.sdk.R;
import com.megvii.lv5.sdk.base.DetectBaseActivity;
import com.megvii.lv5.sdk.view.CameraGLSurfaceView;

public class FlashLivenessActivity extends DetectBaseActivity {
    public CameraGLSurfaceView cameraView;

    @Override
    public int getLayoutId() {
        return R.layout.megvii_liveness_detect_activity;
    }

    @Override
    public void initViews() {
        cameraView = findViewById(R.id.liveness_layout_cameraView);
    }

    @Override
    public void initListeners() {
    }
}
