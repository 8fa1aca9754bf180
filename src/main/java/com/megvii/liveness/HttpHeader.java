package com.megvii.liveness;

import org.apache.http.message.BasicHeader;

public class HttpHeader extends BasicHeader {
    public HttpHeader(String name, String value) {
        super(name, value);
    }
}
