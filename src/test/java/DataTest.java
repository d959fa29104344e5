/*
 * Tests the helpers the scenes use. Key presses become bits only when KeyState.update runs.
 * ResourceParser splits number text into tables at blank lines, and ImageLoader.readLines keeps
 * the empty lines. SaveManager writes records, replaces them, reloads them into saveData when a
 * store is reopened and clears them.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** Key bits, text tables and saves: the plumbing every scene rests on. */
public class DataTest {
    @Test
    public void keysSetTheirBitsOnlyOnUpdate() {
        KeyState.clear();
        // Pairs of key code and bit: '2' → 4, '8' → 256, '5' → 32, '0' → 1, '*' → 1024, '#' →
        // 2048, left soft → 4096, right soft → 8192.
        int[][] keys = {{'2', 4}, {'8', 256}, {'5', 32}, {'0', 1}, {42, 1024}, {35, 2048}, {-6, 4096}, {-7, 8192}};
        for (int i = 0; i < keys.length; i++) {
            KeyState.press(keys[i][0]);
            assertFalse(KeyState.isDown(keys[i][1]));
            KeyState.update();
            assertTrue(KeyState.isDown(keys[i][1]));
            KeyState.release(keys[i][0]);
            KeyState.update();
            assertFalse(KeyState.isDown(keys[i][1]));
        }
        KeyState.press('4');
        KeyState.update();
        // clear drops a bit that update has already latched.
        KeyState.clear();
        assertFalse(KeyState.isDown(16));
    }

    @Test
    public void tablesAreSplitByBlankLines() throws Exception {
        // CRLF endings, a double space, a negative number and runs of blank lines all have to
        // parse.
        byte[] text = "1 2 3\r\n-4  5\r\n\r\n\r\n60 7\n".getBytes("UTF-8");
        short[][][] tables = new ResourceParser(new ByteArrayInputStream(text)).readTables();
        assertEquals(2, tables.length);
        assertArrayEquals(new short[]{1, 2, 3}, tables[0][0]);
        assertArrayEquals(new short[]{-4, 5}, tables[0][1]);
        assertArrayEquals(new short[]{60, 7}, tables[1][0]);
        assertEquals(3, new ResourceParser(new ByteArrayInputStream("1 2 3\n\n4 5 6\n7 8 9".getBytes("UTF-8"))).readTable().length);
        String[] lines = ImageLoader.readLines(new ByteArrayInputStream(text));
        assertEquals("1 2 3", lines[0]);
        assertEquals("", lines[2]);
        assertEquals("60 7", lines[4]);
    }

    @Test
    public void savesRoundTripThroughTheStore() throws Exception {
        GameRunner.start();
        // The game opens its own store during loading: wait for that before opening another.
        GameRunner.waitScene(7, 10000);
        SaveManager.open("roundtrip");
        assertNull(SaveManager.read("camp1"));
        SaveManager.write(new int[]{3, 1}, "camp1");
        // A second write to the same name replaces the first.
        SaveManager.write(new int[]{4, 2}, "camp1");
        assertArrayEquals(new int[]{4, 2}, SaveManager.read("camp1"));
        int[] data = new int[BattleState.saveData.length];
        data[0] = 1234;
        SaveManager.write(data, "game");
        BattleState.saveData[0] = 0;
        // Reopening loads the "game" record back into BattleState.saveData.
        SaveManager.open("roundtrip");
        assertEquals(1234, BattleState.saveData[0]);
        SaveManager.clear();
        SaveManager.open("roundtrip");
        assertNull(SaveManager.read("game"));
    }
}
