import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** Hero select, its locks and coin popups, and the SMS purchase dialog of the coin page. */
public class ShopTest {
    @Test
    public void heroSelectMovesSaysWhyAHeroIsLockedAndSellsHeroes() throws Exception {
        GameCanvas canvas = GameRunner.toMenu();
        GameData panel = canvas.textPanel;
        int[] save = BattleState.saveData;
        GameData.camp = 0;
        GameRunner.press(-5);
        assertTrue("开始游戏 opens hero select", GameRunner.waitScene(10, 15000));
        // Camp 3 has two heroes: up from the first wraps to the second.
        GameRunner.press(-3);
        assertEquals(3, GameData.camp);
        GameRunner.press(-1);
        assertEquals(1, canvas.heroIndex);
        GameRunner.press(-4);
        assertEquals("a new tab starts on its first hero", 0, GameData.camp);
        assertEquals(0, canvas.heroIndex);

        // Camp 0's second hero waits for saveData[6]: popup 1 closes by itself.
        GameRunner.press(-2);
        GameRunner.press(-5);
        assertEquals(1, panel.popupState);
        assertTrue("popup 1 closes itself", waitFor(() -> panel.popupState == 0));
        assertEquals(10, GameCanvas.lastScenes[0]);

        // Enough coins buy camp 1's first hero (3000), for good.
        save[0] = 3500;
        save[12] = 0;
        save[13] = 0;
        GameRunner.press(-4);
        GameRunner.press(-5);
        assertEquals(2, panel.popupState);
        // Yes on popup 2 pays and stores the hero at once.
        GameRunner.press(-5);
        assertEquals(0, panel.popupState);
        assertEquals(500, save[0]);
        assertEquals(1, save[12]);
        int[] stored = SaveManager.read("game");
        assertEquals("the purchase is saved", 500, stored[0]);
        assertEquals(1, stored[12]);
        // A bought hero shows no popup, so confirm goes on.
        GameRunner.press(-5);
        assertTrue("a bought hero goes on", GameRunner.waitScene(12, 5000));
        GameRunner.press(-7);
        assertTrue(GameRunner.waitScene(10, 5000));

        // Too few coins for the second: buy coins? yes opens the coin page.
        GameRunner.press(-2);
        GameRunner.press(-5);
        GameRunner.press(-5);
        assertEquals("too few coins asks to buy some", 3, panel.popupState);
        assertEquals(500, save[0]);
        assertEquals(0, save[13]);
        // Yes on popup 3 opens the coin page (popup 4), and down picks option 1.
        GameRunner.press(-5);
        assertEquals(4, panel.popupState);
        GameRunner.press(-2);
        assertEquals(1, panel.coinOption);
        GameRunner.press(-7);
        assertEquals("right soft closes the popup", 0, panel.popupState);
        assertEquals(10, GameCanvas.lastScenes[0]);
        GameRunner.press(-7);
        assertTrue(GameRunner.waitScene(16, 5000));
    }

    @Test
    public void coinPurchasePaysOnlyWhenTheBillingSendsAndFailsBackToHeroSelect() throws Exception {
        GameCanvas canvas = GameRunner.toMenu();
        MenuController dialog = canvas.payDialog;
        int[] save = BattleState.saveData;
        GameData.camp = 2;
        // Locks the hero to buy and empties the purse, so buying leads to the coin page.
        save[9 + 6] = 0;
        save[0] = 0;
        GameRunner.press(-5);
        assertTrue(GameRunner.waitScene(10, 15000));
        toCoinPage();
        // Option 1 is 10000 coins, pay type 4, sent as two messages.
        GameRunner.press(-2);
        GameRunner.press(-5);
        assertEquals("10000 coins: pay dialog", canvas.modePayDialog, canvas.mode);
        assertEquals(4, dialog.payType);
        assertTrue(dialog.message.indexOf("2条") > 0);

        // Paid: type 4 sends two messages, credits the coins and saves.
        Connection.sent.removeAllElements();
        Connection.allowSending(true);
        try {
            GameRunner.press(-6);
            assertTrue("asks for the second message", waitFor(() -> dialog.sentCount == 1 && dialog.state == 0));
            // Nothing is credited until both messages are sent.
            assertEquals(0, save[0]);
            GameRunner.press(-6);
            assertTrue(waitFor(() -> dialog.state == 1));
        } finally {
            Connection.allowSending(false);
        }
        assertEquals(2, Connection.sent.size());
        assertEquals(10000, save[0]);
        // The third left soft runs the save step.
        GameRunner.press(-6);
        assertTrue("the save step ends the dialog", waitFor(() -> canvas.mode == canvas.modeGame));
        assertEquals("saveAchievements stored the coins", 10000, SaveManager.read("game")[0]);
        assertEquals(10, GameCanvas.lastScenes[0]);
        assertEquals(0, canvas.textPanel.popupState);

        // Refused: a new dialog starts afresh, fails, and right soft (after a left soft) returns to hero select.
        save[0] = 0;
        toCoinPage();
        GameRunner.press(-5);
        assertEquals(2, dialog.payType);
        assertEquals(0, dialog.sentCount);
        assertEquals(0, dialog.state);
        assertEquals(0, dialog.saveTicks);
        GameRunner.press(-6);
        assertTrue("the billing refuses", waitFor(() -> dialog.state == 2));
        GameRunner.press(-6);
        assertEquals("left soft does nothing after a failure", 2, dialog.state);
        GameRunner.press(-7);
        assertEquals(canvas.modeGame, canvas.mode);
        assertTrue(GameRunner.waitScene(10, 5000));
        assertEquals(0, save[0]);
        assertEquals(0, canvas.textPanel.popupState);
        GameRunner.press(-7);
        assertTrue(GameRunner.waitScene(16, 5000));
    }

    /** From a locked hero with too few coins: buy it, yes to buying coins, on the coin page. */
    private static void toCoinPage() throws InterruptedException {
        // Select, buy, then yes. This needs a locked hero and too few coins.
        GameRunner.press(-5);
        GameRunner.press(-5);
        GameRunner.press(-5);
        assertEquals(4, GameRunner.canvas.textPanel.popupState);
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // 100 polls of 50 ms: about five seconds.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }
}
