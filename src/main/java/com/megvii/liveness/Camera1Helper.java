/*
 * A CameraHelper subtype that inherits everything and adds nothing.
 */
package com.megvii.liveness;

public class Camera1Helper extends CameraHelper {
}
