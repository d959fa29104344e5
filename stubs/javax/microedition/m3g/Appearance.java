/* Stand-in for the JSR-184 (M3G) API: a submesh's look (fog and textures only). */
package javax.microedition.m3g;

/** A submesh's look: its fog and two texture units. */
public class Appearance extends Object3D {
    Fog fog;
    final Texture2D[] textures = new Texture2D[2];

    public void setFog(Fog fog) {
        this.fog = fog;
    }

    public Fog getFog() {
        return this.fog;
    }

    public void setTexture(int index, Texture2D texture) {
        this.textures[index] = texture;
    }

    public Texture2D getTexture(int index) {
        return this.textures[index];
    }

    Object3D copy() {
        Appearance appearance = new Appearance();
        appearance.fog = this.fog;
        System.arraycopy(this.textures, 0, appearance.textures, 0, this.textures.length);
        return appearance;
    }

    Object3D[] references() {
        return new Object3D[] {this.fog, this.textures[0], this.textures[1]};
    }
}
