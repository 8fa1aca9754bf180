/*
 * Each instance gets a fresh random UUID string as its boundary and an empty in-memory output
 * stream.
 */
package com.megvii.liveness;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

public class MultipartBody {
    public String boundary = UUID.randomUUID().toString();
    public ByteArrayOutputStream output = new ByteArrayOutputStream();
}
