/*
 * A BaseSource that can also hand back a DetectResult.
 */
package com.megvii.liveness;

public interface ResultSource extends BaseSource {
   DetectResult getResult();
}
