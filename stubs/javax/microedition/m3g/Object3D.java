/* Stand-in for the JSR-184 (M3G) API: base of every scene object. */
package javax.microedition.m3g;

/** Base of all scene objects: a user ID, search by ID and copying. Nothing is ever animated. */
public abstract class Object3D {
    int userID;

    public int getUserID() {
        return this.userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    /** This object, or the first object with the ID reachable through its references; else null. */
    public Object3D find(int userID) {
        if (this.userID == userID) {
            return this;
        }
        Object3D[] references = this.references();
        for (int i = 0; i < references.length; i++) {
            Object3D found = references[i] == null ? null : references[i].find(userID);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Nothing is animated: always 0. */
    public int animate(int time) {
        return 0;
    }

    /** Copy of this object; a group's children are duplicated too, other references are shared. */
    public Object3D duplicate() {
        Object3D copy = this.copy();
        copy.userID = this.userID;
        return copy;
    }

    /** A new object of this class holding this one's fields (all but the user ID). */
    abstract Object3D copy();

    /** The objects this one refers to (children, appearances, fog...), entries may be null. */
    Object3D[] references() {
        return new Object3D[0];
    }
}
