/* Stand-in for the JSR-184 (M3G) Loader: reads the few object types the placeholder models hold. */
package javax.microedition.m3g;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads M3G files (little-endian): the header, Appearance, Group, Mesh and World objects. Any
 * other object is skipped and stands as null where it is referenced. Sections must be
 * uncompressed; checksums are not checked.
 */
public class Loader {
    /** The 12-byte file identifier. */
    private static final String IDENTIFIER = "\u00abJSR184\u00bb\r\n\u001a\n";

    /** Objects by index: 0 is null, then the header (null too) and the others in file order. */
    private final Vector objects = new Vector();
    /** Objects that another object refers to. */
    private final Vector referenced = new Vector();

    private Loader() {
        this.objects.addElement(null);
    }

    /** Reads the classpath resource name; returns the objects no other object refers to. */
    public static Object3D[] load(String name) throws IOException {
        InputStream stream = Loader.class.getResourceAsStream(name);
        if (stream == null) {
            throw new IOException("no resource " + name);
        }
        DataInputStream file = new DataInputStream(stream);
        for (int i = 0; i < IDENTIFIER.length(); i++) {
            if (file.read() != IDENTIFIER.charAt(i)) {
                throw new IOException("not an M3G file: " + name);
            }
        }
        Loader loader = new Loader();
        for (int scheme = file.read(); scheme >= 0; scheme = file.read()) {
            if (scheme != 0) {
                throw new IOException("compressed section in " + name);
            }
            int left = readInt(file) - 13; // less the section's own fields and checksum
            readInt(file); // uncompressed length
            while (left > 0) {
                int type = file.read();
                byte[] data = new byte[readInt(file)];
                file.readFully(data);
                left -= 5 + data.length;
                loader.objects.addElement(loader.read(type, new DataInputStream(new ByteArrayInputStream(data))));
            }
            readInt(file); // checksum
        }
        file.close();
        Vector roots = new Vector();
        for (int i = 0; i < loader.objects.size(); i++) {
            Object object = loader.objects.elementAt(i);
            if (object != null && !loader.referenced.contains(object)) {
                roots.addElement(object);
            }
        }
        Object3D[] result = new Object3D[roots.size()];
        roots.copyInto(result);
        return result;
    }

    /** Reads one object's data; null for the header and the types not handled. */
    private Object3D read(int type, DataInputStream in) throws IOException {
        Object3D object = type == 3 ? new Appearance() : type == 9 ? new Group() : type == 14 ? new Mesh() : type == 22 ? new World() : null;
        if (object == null) {
            return null;
        }
        object.userID = readInt(in);
        in.skipBytes(4 * readInt(in)); // animation tracks
        for (int n = readInt(in); n > 0; n--) {
            readInt(in); // user parameter id
            in.skipBytes(readInt(in));
        }
        if (object instanceof Appearance) {
            Appearance appearance = (Appearance) object;
            in.skipBytes(5); // layer, compositing mode
            appearance.fog = (Fog) this.reference(in);
            in.skipBytes(8); // polygon mode, material
            for (int i = 0, n = readInt(in); i < n; i++) {
                // Textures are not read, so each unit gets null; more than two units overflow the
                // array.
                appearance.textures[i] = (Texture2D) this.reference(in);
            }
            return appearance;
        }
        Node node = (Node) object;
        if (in.readBoolean()) {
            node.setTranslation(readFloat(in), readFloat(in), readFloat(in));
            node.setScale(readFloat(in), readFloat(in), readFloat(in));
            node.setOrientation(readFloat(in), readFloat(in), readFloat(in), readFloat(in));
        }
        if (in.readBoolean()) {
            float[] matrix = new float[16];
            for (int i = 0; i < 16; i++) {
                matrix[i] = readFloat(in);
            }
            node.transform.set(matrix);
        }
        node.renderingEnabled = in.readBoolean();
        in.skipBytes(6); // picking, alpha factor, scope
        if (in.readBoolean()) {
            in.skipBytes(10); // alignment
        }
        if (node instanceof Mesh) {
            Mesh mesh = (Mesh) node;
            readInt(in); // vertex buffer
            mesh.appearances = new Appearance[readInt(in)];
            for (int i = 0; i < mesh.appearances.length; i++) {
                readInt(in); // index buffer
                mesh.appearances[i] = (Appearance) this.reference(in);
            }
            return mesh;
        }
        Group group = (Group) node;
        for (int n = readInt(in); n > 0; n--) {
            // A child of an unread type, such as a Camera or Light, is null here and addChild
            // throws; M3G loads it.
            group.addChild((Node) this.reference(in));
        }
        // Camera and Background are not read, so the World gets null for both.
        if (group instanceof World) {
            ((World) group).setActiveCamera((Camera) this.reference(in));
            ((World) group).setBackground((Background) this.reference(in));
        }
        return group;
    }

    /** Reads an object index and returns that object, noting it as referenced. */
    private Object3D reference(DataInputStream in) throws IOException {
        Object3D object = (Object3D) this.objects.elementAt(readInt(in));
        this.referenced.addElement(object);
        return object;
    }

    private static int readInt(DataInputStream in) throws IOException {
        return in.readUnsignedByte() | in.readUnsignedByte() << 8 | in.readUnsignedByte() << 16 | in.readUnsignedByte() << 24;
    }

    private static float readFloat(DataInputStream in) throws IOException {
        return Float.intBitsToFloat(readInt(in));
    }
}
