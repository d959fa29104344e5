/* Stand-in for the JSR-184 (M3G) API: a 4x4 matrix with real math. */
package javax.microedition.m3g;

/** A 4x4 matrix, row-major, for column vectors (translation in elements 3, 7 and 11). */
public class Transform {
    private float[] m;

    public Transform() {
        this.setIdentity();
    }

    public Transform(Transform transform) {
        this.m = new float[16];
        this.set(transform);
    }

    public void setIdentity() {
        this.m = new float[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    }

    public void set(Transform transform) {
        this.set(transform.m);
    }

    /**
     * A matrix shorter than 16 gives ArrayIndexOutOfBoundsException here, where the M3G API throws
     * IllegalArgumentException.
     */
    public void set(float[] matrix) {
        System.arraycopy(matrix, 0, this.m, 0, 16);
    }

    public void get(float[] matrix) {
        System.arraycopy(this.m, 0, matrix, 0, 16);
    }

    public void postMultiply(Transform transform) {
        this.post(transform.m);
    }

    /** Multiplies by a rotation of angle degrees about the axis (normalised; zero only with angle 0). */
    public void postRotate(float angle, float ax, float ay, float az) {
        if (angle == 0) {
            return;
        }
        float length = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        if (length == 0) {
            throw new IllegalArgumentException("zero rotation axis");
        }
        float x = ax / length;
        float y = ay / length;
        float z = az / length;
        double radians = Math.toRadians(angle);
        float c = (float) Math.cos(radians);
        float s = (float) Math.sin(radians);
        float t = 1 - c;
        this.post(new float[] {
            t * x * x + c, t * x * y - s * z, t * x * z + s * y, 0,
            t * x * y + s * z, t * y * y + c, t * y * z - s * x, 0,
            t * x * z - s * y, t * y * z + s * x, t * z * z + c, 0,
            0, 0, 0, 1});
    }

    public void postScale(float sx, float sy, float sz) {
        this.post(new float[] {sx, 0, 0, 0, 0, sy, 0, 0, 0, 0, sz, 0, 0, 0, 0, 1});
    }

    public void postTranslate(float tx, float ty, float tz) {
        this.post(new float[] {1, 0, 0, tx, 0, 1, 0, ty, 0, 0, 1, tz, 0, 0, 0, 1});
    }

    /** Multiplies the 4-component vectors packed in the array by this matrix, in place. */
    public void transform(float[] vectors) {
        // A length that is not a multiple of 4 transforms the leading whole vectors and then
        // throws ArrayIndexOutOfBoundsException, where the M3G API throws
        // IllegalArgumentException.
        for (int v = 0; v < vectors.length; v += 4) {
            float x = vectors[v];
            float y = vectors[v + 1];
            float z = vectors[v + 2];
            float w = vectors[v + 3];
            for (int row = 0; row < 4; row++) {
                vectors[v + row] = this.m[row * 4] * x + this.m[row * 4 + 1] * y + this.m[row * 4 + 2] * z + this.m[row * 4 + 3] * w;
            }
        }
    }

    /** this = this * b. */
    private void post(float[] b) {
        float[] product = new float[16];
        for (int i = 0; i < 16; i++) {
            for (int k = 0; k < 4; k++) {
                product[i] += this.m[(i & ~3) + k] * b[k * 4 + (i & 3)];
            }
        }
        this.m = product;
    }
}
