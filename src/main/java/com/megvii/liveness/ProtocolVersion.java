package com.megvii.liveness;

public class ProtocolVersion extends org.apache.http.ProtocolVersion {
    public ProtocolVersion(String protocol, int major, int minor) {
        super(protocol, major, minor);
    }
}
