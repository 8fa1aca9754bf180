/*
 * An HTTP status line: protocol version, status code and reason phrase.
 */
package com.megvii.liveness;

import org.apache.http.ProtocolVersion;

public interface StatusLine {
   ProtocolVersion getProtocolVersion();

   int getStatusCode();

   String getReasonPhrase();
}
