/* Stand-in for the JSR-184 (M3G) API: a texture (nothing is sampled). */
package javax.microedition.m3g;

/** A texture over an Image2D. Nothing is drawn, so wrapping, filtering and blending are not kept. */
public class Texture2D extends Object3D {
    public static final int FILTER_LINEAR = 209;
    public static final int FILTER_NEAREST = 210;
    public static final int FUNC_MODULATE = 227;
    public static final int FUNC_REPLACE = 228;
    public static final int WRAP_CLAMP = 240;
    public static final int WRAP_REPEAT = 241;

    private final Image2D image;

    /**
     * No size check; M3G requires power-of-two image sides.
     */
    public Texture2D(Image2D image) {
        this.image = image;
    }

    public Image2D getImage() {
        return this.image;
    }

    public void setWrapping(int wrapS, int wrapT) {
    }

    public void setFiltering(int levelFilter, int imageFilter) {
    }

    public void setBlending(int func) {
    }

    Object3D copy() {
        return new Texture2D(this.image);
    }
}
