/**
 * Vector helpers for projecting world points onto the screen.
 */
final class VectorMath {
    /** 两点间距离 */
    static float distance(float x1, float y1, float z1, float x2, float y2, float z2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        float dz = z2 - z1;
        // Example: points (0,0,0) and (3,4,0) give sqrt(9 + 16 + 0) = 5.
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** 两向量夹角的余弦（单位化后的点积） */
    static float dot(float ax, float ay, float az, float bx, float by, float bz) {
        // One square root of the product of the squared lengths equals the product of both
        // lengths; a zero-length vector makes 0/0, which is NaN.
        float length = (float) Math.sqrt((ax * ax + ay * ay + az * az) * (bx * bx + by * by + bz * bz));
        return (ax * bx + ay * by + az * bz) / length;
    }
}
