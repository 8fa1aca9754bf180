/*
 * Groups two org.json objects, data and deviceRiskConfig, with no behaviour of its own.
 */
package com.megvii.liveness;

import org.json.JSONObject;

public class LicenseData {
    public JSONObject data;
    public JSONObject deviceRiskConfig;
}
