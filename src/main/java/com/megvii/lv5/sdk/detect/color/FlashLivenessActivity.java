package com.megvii.lv5.sdk.detect.color;

import com.megvii.lv5.sdk.detect.action.ActionLivenessActivity;

/**
 * The flash detection screen: the action screen's camera view.
 */
public class FlashLivenessActivity extends ActionLivenessActivity {
}
