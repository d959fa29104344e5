import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays one looping MIDI track at a time. A track that fails to load or play is dropped and the game
 * goes on in silence.
 */
final class SoundPlayer {
    /** 当前加载的曲目名 */
    String current = null;
    /** 音量档位 0-5 */
    int volume = 2;
    private Player player = null;

    void load(String name) {
        // The old track is closed before the new one loads; current is cleared there and then set
        // again on the next line.
        this.stop();
        this.current = name;
        try {
            this.player = Manager.createPlayer(this.getClass().getResourceAsStream(name), "audio/midi");
            this.player.realize();
            // A loop count of -1 repeats the track without end.
            this.player.setLoopCount(-1);
        } catch (Exception e) {
            // current keeps the name even when loading failed.
            this.player = null;
        }
    }

    void play() {
        try {
            VolumeControl control = (VolumeControl) this.player.getControl("VolumeControl");
            if (control != null) {
                // Level runs 0..100 in steps of 20: volume 2 gives 40.
                control.setLevel(this.volume * 20);
            }
            this.player.start();
        } catch (Exception e) {
            // With player null after a failed load, play throws and this catch leaves it null.
            this.player = null;
        }
    }

    /** 停止并释放当前曲目 */
    void stop() {
        if (this.player != null) {
            this.player.close();
            this.player = null;
        }
        this.current = null;
    }
}
