/*
 * Stores int arrays under string keys in a single RMS record store. Each record holds the key as
 * modified UTF-8, then the array length and its elements as ints. write replaces the record that
 * has the same key or adds a new one, read decodes it, and find locates either by scanning record
 * IDs. open must run before write or read. clear deletes the whole store, after which reads return
 * null and writes do nothing until open runs again.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The one RMS store of the game. Each record holds a key and an int array: "game" is
 * BattleState.saveData, records[camp] a camp's campaign record.
 */
final class SaveManager {
    /** 各阵营战役存档的键 */
    static String[] records = {"camp0", "camp1", "camp2", "camp3"};
    private static String storeName = "wei";
    private static RecordStore store = null;

    /** 打开存储，并把其中的游戏数据读入 BattleState.saveData */
    static void open(String name) {
        storeName = name;
        try {
            store = RecordStore.openRecordStore(name, true);
        } catch (RecordStoreException e) {
            // With no store, the read below ends in an exception that read catches, so saveData
            // keeps its defaults.
            store = null;
        }
        int[] data = read("game");
        if (data != null) {
            // Copying the shorter of the two lengths lets a record saved with fewer or more
            // entries still load.
            System.arraycopy(data, 0, BattleState.saveData, 0, Math.min(data.length, BattleState.saveData.length));
        }
    }

    /** 按键保存一组数据 */
    static void write(int[] data, String key) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(key);
            out.writeInt(data.length);
            for (int i = 0; i < data.length; i++) {
                out.writeInt(data[i]);
            }
            byte[] record = bytes.toByteArray();
            int id = find(key);
            // RMS record IDs start at 1, so 0 from find means the key has no record yet.
            if (id > 0) {
                store.setRecord(id, record, 0, record.length);
            } else {
                store.addRecord(record, 0, record.length);
            }
        } catch (Exception e) {
        }
    }

    /** 读取按键保存的数据，没有时返回 null */
    static int[] read(String key) {
        try {
            int id = find(key);
            if (id > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
                // The key is read only to move past it to the length.
                in.readUTF();
                int[] data = new int[in.readInt()];
                for (int i = 0; i < data.length; i++) {
                    data[i] = in.readInt();
                }
                return data;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /** 删除整个存储 */
    static void clear() {
        try {
            if (store != null) {
                store.closeRecordStore();
                store = null;
            }
            RecordStore.deleteRecordStore(storeName);
        } catch (RecordStoreException e) {
        }
    }

    /** 键所在的记录号，没有时为 0 */
    private static int find(String key) throws RecordStoreException, IOException {
        // IDs below getNextRecordID include deleted ones; getRecord throws
        // InvalidRecordIDException for those, and the loop skips them.
        for (int id = 1; id < store.getNextRecordID(); id++) {
            try {
                if (key.equals(new DataInputStream(new ByteArrayInputStream(store.getRecord(id))).readUTF())) {
                    return id;
                }
            } catch (javax.microedition.rms.InvalidRecordIDException e) {
            }
        }
        return 0;
    }
}
