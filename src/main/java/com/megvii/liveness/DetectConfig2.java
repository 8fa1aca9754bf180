package com.megvii.liveness;

import java.util.List;

/**
 * The public-cloud config: licence and configuration come from host.
 */
public class DetectConfig2 extends BaseDetectConfig {
    public String host;
    public String configData;
    public String primaryLibPath;
    public String secondaryLibPath;
    public List<String> backupHosts;
    public int timeout;
    public int maxRetryCount;
    public int imageStepSize = -1;
}
