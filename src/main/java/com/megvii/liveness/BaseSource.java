/*
 * A marker interface with no members.
 */
package com.megvii.liveness;

public interface BaseSource {
}
