import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The start: loading, the music prompt, the opening cut-scene and the main menu. */
public class StartTest {
    @Test
    public void startReachesTheMainMenuWhereArrowsMoveTheCursor() throws Exception {
        GameCanvas canvas = GameRunner.start();
        assertTrue("loading ends on the music prompt", GameRunner.waitScene(7, 10000));
        // The 3D battle scene already exists once loading is over.
        assertNotNull(canvas.battleScene3D);
        GameRunner.press(-5);
        assertTrue("the opening follows", GameRunner.waitScene(35, 15000));
        assertEquals(1, canvas.textPanel.settings[3]);
        assertTrue("the opening ends by itself on the main menu", GameRunner.waitScene(16, 12000));
        assertEquals(0, canvas.textPanel.cursor);
        GameRunner.press(-2);
        // 继续游戏 (item 1) is passed over while no campaign is saved.
        assertEquals(2, canvas.textPanel.cursor);
        // Up from 2 lands on 0, so item 1 is skipped in both directions.
        GameRunner.press(-1);
        assertEquals(0, canvas.textPanel.cursor);
        GameRunner.press(-1);
        // Up from the first item wraps round to the last item, 11.
        assertEquals(11, canvas.textPanel.cursor);
    }
}
