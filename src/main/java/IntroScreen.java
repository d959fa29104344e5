import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The score screen of canvas mode 2. States 0..3 are its pages (0 rank and score, 1..3 the list
 * text), 4 typing a name, 5 uploading, 6 the upload result. The upload goes to the MIDlet
 * attribute Score-URL, whose answer is the new rank.
 */
final class IntroScreen implements Runnable {
    GameCanvas canvas;
    /**
     * Lines of /intro.txt: 0..3 page titles, 5 and 6 the rank and score labels, 10..13 soft-key
     * words and the hint. Lines 14..16, the texts of pages 1..3, stay in pages.
     */
    char[][] texts = new char[14][];
    TextBox list = new TextBox(5, 5);
    /** 输入的名字（数字） */
    String input = "";
    String resultText = "";
    int state = 0;
    /** Counted up by the canvas's paint; it makes the side arrows move. */
    int ticks = 0;
    boolean uploadOk = false;
    /** intro.txt 各行；第 1..3 页正文在 14..16 行，'|' 为换行 */
    private String[] pages;

    IntroScreen(GameCanvas canvas) {
        this.canvas = canvas;
        this.pages = ImageLoader.readLines(this.getClass().getResourceAsStream("/intro.txt"));
        for (int i = 0; i < 14; i++) {
            this.texts[i] = this.pages[i].toCharArray();
        }
        this.list.setBounds(20, 70, 200, 200, 0);
        this.list.color = 16448195;
    }

    /** Acts on the keys once per press: 4/6 page, 5 or left soft confirm, right soft back. */
    void update() {
        boolean confirm = KeyState.isDown(32 | 4096);
        boolean back = KeyState.isDown(8192);
        if (this.state < 4) {
            if (KeyState.isDown(16 | 64)) {
                // Adding 3 modulo 4 steps back one page, so left from page 0 wraps to page 3.
                this.state = (this.state + (KeyState.isDown(16) ? 3 : 1)) % 4;
                if (this.state > 0) {
                    // Page 0 is drawn from texts, so only pages 1..3 load text into the list.
                    this.list.setText(this.pages[13 + this.state].replace('|', '\n').toCharArray());
                }
            } else if (back) {
                this.state = 0;
                this.canvas.mode = this.canvas.modeGame;
                GameCanvas.switchScene(16, false);
            } else if (confirm && this.state == 0) {
                this.input = "";
                this.state = 4;
            } else {
                // Returning before KeyState.clear leaves unhandled keys alone. Only a handled
                // press is cleared, so each press acts once.
                return;
            }
        } else if (this.state == 4) {
            // Digit keys (5 too) type; only the left soft key confirms here.
            if (KeyState.isDown(4096)) {
                this.state = 5;
                // The upload blocks, so it runs on its own thread. State 5 ignores keys until run
                // sets state 6.
                new Thread(this).start();
            } else if (back) {
                this.state = 0;
            } else if (KeyState.isDown(1024)) {
                if (this.input.length() > 0) {
                    this.input = this.input.substring(0, this.input.length() - 1);
                }
            } else {
                for (int d = 0; d < 10; d++) {
                    // Bit d is digit d. The name is capped at 8 digits, and digits held together
                    // are appended in ascending order.
                    if (KeyState.isDown(1 << d) && this.input.length() < 8) {
                        this.input += d;
                    }
                }
            }
        } else if (this.state == 6 && (confirm || back)) {
            this.state = 0;
        } else {
            return;
        }
        KeyState.clear();
    }

    /** Uploads name and score by GET; a 200 answer's body is the rank, which is saved. */
    public void run() {
        // Cleared first so that an earlier upload's success does not show for this one.
        this.uploadOk = false;
        try {
            HttpConnection c = (HttpConnection) Connector.open(this.canvas.game.getAppProperty("Score-URL")
                    + "?name=" + this.input + "&score=" + this.canvas.scoreValue);
            if (c.getResponseCode() == HttpConnection.HTTP_OK) {
                // Only the first line of the answer is read. A non-numeric line throws, leaving
                // uploadOk false.
                int rank = Integer.parseInt(ImageLoader.readLines(c.openInputStream())[0]);
                this.canvas.rankValue = rank;
                BattleState.saveData[3] = rank;
                this.canvas.textPanel.saveAchievements();
                this.uploadOk = true;
            }
            c.close();
        } catch (Exception e) {
        }
        // State 6 is reached whether the upload worked, failed or threw.
        this.state = 6;
    }
}
