/* Stand-in for the JSR-184 (M3G) API: the background clear colour (Graphics3D.clear fills with it). */
package javax.microedition.m3g;

/** The colour a clear fills with, ARGB (default 0). */
public class Background extends Object3D {
    private int color;

    public void setColor(int argb) {
        this.color = argb;
    }

    public int getColor() {
        return this.color;
    }

    Object3D copy() {
        Background background = new Background();
        background.color = this.color;
        return background;
    }
}
