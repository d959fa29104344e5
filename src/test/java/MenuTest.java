import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The main menu, the information screens, settings, the store keys, pause and exit (last: it quits). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    @Test
    public void eachMenuItemOpensItsScreenAndRightSoftGoesBack() throws Exception {
        GameCanvas canvas = GameRunner.toMenu();
        // -7 is the right soft key.
        GameRunner.press(-7);
        assertEquals("right soft on the menu does nothing", 16, GameCanvas.lastScenes[0]);
        assertEquals(0, canvas.textPanel.cursor);
        // menu items 0, 2..9 (继续游戏 is passed over) and the scene each opens
        int[] scenes = {10, 0, 19, 20, 8, 2, 9, 24, 5, 3};
        for (int item = 0; item < scenes.length; item++) {
            if (item != 1) {
                // Item 1 is skipped, so item n ≥ 2 takes n - 1 presses down. Item 4, for example,
                // takes 3 presses and opens scene 8.
                open(-2, Math.max(0, item - 1), scenes[item]);
                back();
            }
        }
    }

    @Test
    public void hashClearsTheStoreAndStarReopensIt() throws Exception {
        GameRunner.toMenu();
        SaveManager.write(BattleState.saveData, "game");
        // 35 is '#'; 42 below is '*'.
        GameRunner.press(35);
        assertFalse("# deletes the store", Arrays.asList(stores()).contains("wei"));
        GameRunner.press(42);
        assertTrue("* opens it again", Arrays.asList(stores()).contains("wei"));
        assertNull("the reopened store is empty", SaveManager.read("game"));
        SaveManager.write(new int[]{7}, "test");
        assertEquals(7, SaveManager.read("test")[0]);
    }

    @Test
    public void infoScreensMoveWithTheirKeysAndHelpReloadsOnlyAChangedPage() throws Exception {
        GameData data = GameRunner.toMenu().textPanel;
        open(-2, 3, 8);
        assertNotNull("the hero images are loaded", data.heroImages[13]);
        // -3 is key 4; from camp 0 it wraps to camp 3.
        GameRunner.press(-3);
        assertEquals("4 goes to the last camp", 3, data.campIndex);
        GameRunner.press(-2);
        assertEquals(1, data.heroSlot);
        GameRunner.press(-2);
        assertEquals("the last camp has two heroes", 0, data.heroSlot);
        // Moves to slot 1 first, so the camp change below has a slot to reset.
        GameRunner.press(-2);
        GameRunner.press(-4);
        assertEquals(0, data.campIndex);
        assertEquals("a new camp starts at its first hero", 0, data.heroSlot);
        back();

        // six weapons: five on page 0, one on page 1
        open(-2, 5, 9);
        GameRunner.press(-2);
        assertEquals(1, data.listIndex);
        GameRunner.press(-4);
        assertEquals(1, data.listPage);
        assertEquals(0, data.listIndex);
        GameRunner.press(-2);
        assertEquals("page 1 holds one weapon", 0, data.listIndex);
        GameRunner.press(-4);
        assertEquals(0, data.listPage);
        back();

        // Sets save entries 26 to 37 with only 28 and 35 on, so two achievements must count.
        for (int i = 26; i < 38; i++) {
            BattleState.saveData[i] = i == 28 || i == 35 ? 1 : 0;
        }
        // Five presses up from item 0 wrap round to the achievements screen, scene 24.
        open(-1, 5, 24);
        assertEquals("two achievements got", 2, data.achievements);
        back();

        open(-1, 3, 3);
        assertEquals(0, data.loadedHelpPage);
        assertEquals("操作说明", new String(data.helpLines[0]));
        GameRunner.press(-4);
        assertTrue(GameRunner.waitScene(3, 5000));
        assertEquals(1, data.loadedHelpPage);
        assertEquals("游戏说明", new String(data.helpLines[0]));
        GameRunner.press(-4);
        assertTrue(GameRunner.waitScene(3, 5000));
        // Kept to check by identity whether reopening reads the page again.
        char[][] page0 = data.helpLines;
        assertEquals("6 wraps to page 0", "操作说明", new String(page0[0]));
        back();
        open(-1, 3, 3);
        assertSame("the same page is not read again", page0, data.helpLines);
        // Key 4 changes the page, so new lines must be loaded.
        GameRunner.press(-3);
        assertTrue(GameRunner.waitScene(3, 5000));
        assertNotSame(page0, data.helpLines);
        back();
    }

    @Test
    public void pauseWhenHiddenUntilRightSoft() throws Exception {
        GameCanvas canvas = GameRunner.toMenu();
        // Called directly, as the platform would when the canvas is hidden.
        canvas.hideNotify();
        assertTrue(canvas.suspended);
        GameRunner.press(-2);
        assertEquals("keys are dropped while paused", 0, canvas.textPanel.cursor);
        GameRunner.press(-7);
        assertFalse(canvas.suspended);
        assertEquals("right soft only resumes", 16, GameCanvas.lastScenes[0]);
        // From item 0, down skips 继续游戏 and lands on 2.
        GameRunner.press(-2);
        assertEquals(2, canvas.textPanel.cursor);
        // back to item 0 for the next test
        GameRunner.press(-1);
    }

    @Test
    public void settingsAreSavedAndMusicOffStopsTheMusic() throws Exception {
        GameCanvas canvas = GameRunner.toMenu();
        GameData data = canvas.textPanel;
        // Four presses up from item 0 wrap to settings, scene 5.
        open(-1, 4, 5);
        assertTrue("menu music plays", waitTrack(canvas, "/m_0.mid"));
        // fog distance far, shadows off, then music volume 2 down to 0 (off)
        GameRunner.press(-4);
        GameRunner.press(-2);
        GameRunner.press(-4);
        GameRunner.press(-2);
        GameRunner.press(-2);
        GameRunner.press(-3);
        // Two presses of key 4 take the volume from 2 to 0, which turns music off.
        GameRunner.press(-3);
        assertEquals(0, data.settings[3]);
        // Checked at once and again after half a second, so no later tick restarts the track.
        assertNull("music off stops it at once", canvas.soundPlayer.current);
        Thread.sleep(500);
        assertNull("and it stays off", canvas.soundPlayer.current);
        GameRunner.press(-4);
        assertEquals(1, data.settings[3]);
        assertTrue("music on starts the menu track", waitTrack(canvas, "/m_0.mid"));
        // volume 1 up to 3
        GameRunner.press(-4);
        GameRunner.press(-4);
        assertTrue(waitTrack(canvas, "/m_0.mid"));
        assertEquals("played at the new volume", 3, canvas.soundPlayer.volume);
        byte[] settings = {1, 0, 1, 1, 1};
        assertArrayEquals(settings, data.settings);
        back();

        // as at a new start: nothing in memory, the store opened and read
        Arrays.fill(BattleState.saveData, 0);
        Arrays.fill(data.settings, (byte) 0);
        SaveManager.open("wei");
        data.applySave();
        assertArrayEquals("settings read back from the store", settings, data.settings);
        // The music volume comes from settings[3], 3 here.
        assertEquals(3, data.musicVolume);
    }

    @Test
    public void whenExitIsConfirmedTheMidletQuits() throws Exception {
        GameCanvas canvas = GameRunner.toMenu();
        open(-1, 1, 6);
        back();
        open(-1, 1, 6);
        // Key 6 moves to 否.
        GameRunner.press(-4);
        GameRunner.press(-5);
        assertTrue("5 on 否 cancels", GameRunner.waitScene(16, 5000));
        open(-1, 1, 6);
        // Fire on the default answer confirms the exit.
        GameRunner.press(-5);
        assertFalse("the loop stops", canvas.running);
        // Once the MIDlet is destroyed, the emulator no longer reports it as current.
        assertNotSame("the emulator took the MIDlet down", GameRunner.midlet, MIDletBridge.getCurrentMIDlet());
    }

    /** From the main menu moves the cursor presses times with key, confirms and waits for the scene. */
    private static void open(int key, int presses, int scene) throws InterruptedException {
        for (int i = 0; i < presses; i++) {
            GameRunner.press(key);
        }
        GameRunner.press(-5);
        assertTrue("opens scene " + scene, GameRunner.waitScene(scene, 15000));
    }

    private static void back() throws InterruptedException {
        GameRunner.press(-7);
        assertTrue("back to the main menu", GameRunner.waitScene(16, 15000));
    }

    private static boolean waitTrack(GameCanvas canvas, String track) throws InterruptedException {
        // Up to 100 polls of 50 ms.
        for (int i = 0; i < 100 && !track.equals(canvas.soundPlayer.current); i++) {
            Thread.sleep(50);
        }
        return track.equals(canvas.soundPlayer.current);
    }

    private static String[] stores() {
        String[] names = RecordStore.listRecordStores();
        // listRecordStores gives null when no store exists.
        return names == null ? new String[0] : names;
    }
}
