package com.megvii.lv5.sdk.detect.distance;

import com.megvii.lv5.sdk.detect.action.ActionLivenessActivity;

/**
 * The distance detection screen: the action screen's camera view.
 */
public class DistanceFlashDetectActivity extends ActionLivenessActivity {
}
