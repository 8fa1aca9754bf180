/*
 * Empty interface that declares no methods for its implementors.
 */
package com.megvii.liveness;

public interface RecordListener {
}
