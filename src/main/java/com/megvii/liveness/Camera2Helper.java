/*
 * A CameraHelper subtype that inherits everything and adds nothing.
 */
package com.megvii.liveness;

public class Camera2Helper extends CameraHelper {
}
