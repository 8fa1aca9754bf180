/*
 * Immutable pair of points a and b stored as four floats; toString prints them in that order.
 */
package com.megvii.liveness;

public class Quad {
    public final float aX, aY, bX, bY;

    public Quad(float aX, float aY, float bX, float bY) {
        this.aX = aX;
        this.aY = aY;
        this.bX = bX;
        this.bY = bY;
    }

    @Override
    public String toString() {
        return "Quad(" + aX + ", " + aY + ", " + bX + ", " + bY + ")";
    }
}
