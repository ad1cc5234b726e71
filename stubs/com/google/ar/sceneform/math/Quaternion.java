/*
 * Stand-in for Sceneform's Quaternion (not rebuilt here, reached by reflection): a rotation with
 * real math. The constructor keeps the values as given, without normalising.
 */
package com.google.ar.sceneform.math;

public class Quaternion {
    public float x;
    public float y;
    public float z;
    public float w = 1;

    public Quaternion() {
    }

    public Quaternion(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    public Quaternion(Quaternion q) {
        this(q.x, q.y, q.z, q.w);
    }

    /** The rotation by the given degrees about the axis. */
    public static Quaternion axisAngle(Vector3 axis, float degrees) {
        float length = (float) Math.sqrt(axis.x * axis.x + axis.y * axis.y + axis.z * axis.z);
        double half = Math.toRadians(degrees) / 2;
        float s = (float) Math.sin(half) / length;
        return new Quaternion(axis.x * s, axis.y * s, axis.z * s, (float) Math.cos(half));
    }

    /** The Hamilton product a * b: b applied first, then a. */
    public static Quaternion multiply(Quaternion a, Quaternion b) {
        return new Quaternion(
                a.w * b.x + a.x * b.w + a.y * b.z - a.z * b.y,
                a.w * b.y - a.x * b.z + a.y * b.w + a.z * b.x,
                a.w * b.z + a.x * b.y - a.y * b.x + a.z * b.w,
                a.w * b.w - a.x * b.x - a.y * b.y - a.z * b.z);
    }

    public static Vector3 rotateVector(Quaternion q, Vector3 v) {
        // t = 2 (q.xyz x v); v' = v + w t + q.xyz x t
        float tx = 2 * (q.y * v.z - q.z * v.y);
        float ty = 2 * (q.z * v.x - q.x * v.z);
        float tz = 2 * (q.x * v.y - q.y * v.x);
        return new Vector3(
                v.x + q.w * tx + (q.y * tz - q.z * ty),
                v.y + q.w * ty + (q.z * tx - q.x * tz),
                v.z + q.w * tz + (q.x * ty - q.y * tx));
    }

    /** Spherical interpolation from a (t = 0) to b (t = 1) along the shorter arc. */
    public static Quaternion slerp(Quaternion a, Quaternion b, float t) {
        float dot = a.x * b.x + a.y * b.y + a.z * b.z + a.w * b.w;
        float sign = 1;
        if (dot < 0) {
            dot = -dot;
            sign = -1;
        }
        float wa = 1 - t;
        float wb = t;
        if (dot < 0.9995f) {
            double angle = Math.acos(dot);
            double sin = Math.sin(angle);
            wa = (float) (Math.sin((1 - t) * angle) / sin);
            wb = (float) (Math.sin(t * angle) / sin);
        }
        wb *= sign;
        return new Quaternion(wa * a.x + wb * b.x, wa * a.y + wb * b.y, wa * a.z + wb * b.z, wa * a.w + wb * b.w);
    }
}
