/* Stand-in for the JSR-184 (M3G) API: node transforms with real matrix math. */
package javax.microedition.m3g;

/** Translation T, orientation R, scale S and general matrix M; the composite transform is T R S M. */
public abstract class Transformable extends Object3D {
    final float[] translation = new float[3];
    final float[] scale = {1, 1, 1};
    final Transform orientation = new Transform();
    final Transform transform = new Transform();

    /** orientation = orientation * rotation. */
    public void postRotate(float angle, float ax, float ay, float az) {
        this.orientation.postRotate(angle, ax, ay, az);
    }

    /** orientation = rotation * orientation. */
    public void preRotate(float angle, float ax, float ay, float az) {
        Transform rotation = new Transform();
        rotation.postRotate(angle, ax, ay, az);
        rotation.postMultiply(this.orientation);
        this.orientation.set(rotation);
    }

    public void setOrientation(float angle, float ax, float ay, float az) {
        this.orientation.setIdentity();
        this.orientation.postRotate(angle, ax, ay, az);
    }

    public void setTranslation(float x, float y, float z) {
        this.translation[0] = x;
        this.translation[1] = y;
        this.translation[2] = z;
    }

    public void translate(float x, float y, float z) {
        this.setTranslation(this.translation[0] + x, this.translation[1] + y, this.translation[2] + z);
    }

    public void getTranslation(float[] xyz) {
        System.arraycopy(this.translation, 0, xyz, 0, 3);
    }

    public void setScale(float sx, float sy, float sz) {
        this.scale[0] = sx;
        this.scale[1] = sy;
        this.scale[2] = sz;
    }

    /** Sets the general matrix M. */
    public void setTransform(Transform transform) {
        // A null transform throws NullPointerException here; M3G takes null as identity.
        this.transform.set(transform);
    }

    /** Gets the general matrix M. */
    public void getTransform(Transform transform) {
        transform.set(this.transform);
    }

    /** Gets T R S M. */
    public void getCompositeTransform(Transform composite) {
        composite.setIdentity();
        composite.postTranslate(this.translation[0], this.translation[1], this.translation[2]);
        composite.postMultiply(this.orientation);
        composite.postScale(this.scale[0], this.scale[1], this.scale[2]);
        composite.postMultiply(this.transform);
    }
}
