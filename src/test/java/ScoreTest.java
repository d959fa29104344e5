/*
 * Runs a local score server and points the game at it through a MIDlet attribute. The test opens
 * the score screen, pages it, types a name and uploads. A higher score is stored on the server
 * first, so the game must report rank 2. Stopping the server then makes the second upload fail and
 * keeps the last rank.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URL;

import com.sun.net.httpserver.HttpServer;
import org.junit.Test;

/** The score screen: pages, a typed name, the upload to the score server and its failure. */
public class ScoreTest {
    @Test
    public void uploadShowsTheServersRankAndSaysWhenItFails() throws Exception {
        // Port 0 lets the system pick a free port.
        HttpServer server = ScoreServer.start(0);
        String url = "http://localhost:" + server.getAddress().getPort() + "/score";
        // The attribute counts only if this is the first start in the JVM, since start creates the
        // MIDlet once.
        GameCanvas canvas = GameRunner.start("Score-URL: " + url + "\n");
        GameRunner.toMenu();
        // One higher score on the server makes 500 rank second.
        new URL(url + "?name=9&score=999999").openStream().close();
        canvas.scoreValue = 500;
        IntroScreen screen = canvas.scoreScreen;
        // Two presses up from item 0 reach 积分.
        GameRunner.press(-1);
        GameRunner.press(-1);
        GameRunner.press(-5);
        assertEquals("积分 opens the score screen", canvas.modeScoreScreen, canvas.mode);
        GameRunner.press(-4);
        assertEquals(1, screen.state);
        GameRunner.press(-3);
        GameRunner.press(-5);
        assertEquals("confirm on page 0 asks for a name", 4, screen.state);
        GameRunner.press('1');
        GameRunner.press('2');
        // '*' deletes the last character: "12" becomes "1", then '3' gives "13".
        GameRunner.press(42);
        GameRunner.press('3');
        assertEquals("13", screen.input);
        // Left soft sends the name and score; state 6 shows the result.
        GameRunner.press(-6);
        assertTrue(waitState(screen, 6));
        assertTrue(screen.uploadOk);
        assertEquals("one higher score is stored", 2, canvas.rankValue);
        assertEquals(2, BattleState.saveData[3]);

        server.stop(0);
        // Right soft and then fire ask for a name again; '7' gives a fresh name to upload.
        GameRunner.press(-7);
        GameRunner.press(-5);
        GameRunner.press('7');
        GameRunner.press(-6);
        assertTrue(waitState(screen, 6));
        assertFalse("nothing answers: the upload fails", screen.uploadOk);
        assertEquals(2, canvas.rankValue);
        // The first right soft leaves the result and the second leaves the score screen.
        GameRunner.press(-7);
        GameRunner.press(-7);
        assertEquals(canvas.modeGame, canvas.mode);
        assertTrue(GameRunner.waitScene(16, 2000));
    }

    private static boolean waitState(IntroScreen screen, int state) throws InterruptedException {
        for (int i = 0; i < 100 && screen.state != state; i++) {
            Thread.sleep(50);
        }
        return screen.state == state;
    }
}
