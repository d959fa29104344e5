/**
 * The notice that scrolls across the top of the first round's battles. The canvas moves and draws it
 * while state is 1.
 */
final class NoticeBanner {
    int state = 1;
    String text;
    int width;
    /**
     * The banner starts at 240, the right edge of the 240-pixel-wide screen the game draws.
     */
    int x = 240;
    int speed = 4;

    NoticeBanner(GameCanvas canvas, int index) {
        // index selects a line of /Tips.txt; an index past the last line throws.
        this.text = ImageLoader.readLines(canvas.getClass().getResourceAsStream("/Tips.txt"))[index];
        this.width = canvas.smallFont.stringWidth(this.text);
    }
}
