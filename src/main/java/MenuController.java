import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * The SMS purchase dialog of canvas mode 1. It holds the text and counters the canvas draws, and
 * confirm sends one billing message through WMA in its own thread.
 */
final class MenuController implements Runnable {
    /** 计费短信号码与内容（内容后接付费类型） */
    private static final String NUMBER = "10658000";
    private static final String PAYLOAD = "SG";
    /** 各付费类型（1..4）购买的内容 */
    private static final String[] GOODS = {"开启完整版全部关卡", "获得3000金币", "使用遁甲书回我方大营继续战斗", "获得10000金币"};

    GameCanvas canvas;
    /** Soft keys are recorded only while true; false while a message is being sent. */
    boolean active = false;
    String message = "";
    int payType = 0;
    int sentCount = 0;
    /** 0 asking, 1 sent, 2 failed, 3 saving (the canvas), 6 sending */
    int state = 0;
    int saveTicks = 0;

    MenuController(GameCanvas canvas) {
        this.canvas = canvas;
    }

    /** Opens the dialog for a pay type (1 activation, 2 3000 coins, 3 revive, 4 10000 coins). */
    void open(int payType) {
        // payType must be 1..4, since GOODS[payType - 1] below throws for anything else.
        this.payType = payType;
        // Type 4 takes two messages, the others one, as the canvas's coin page says.
        this.message = "花费" + (payType == 4 ? "2元(1元/条，不含通信费，需连续发送2条短信，请勿在发送一条短信后退出。)"
                : "1元(1元/条，不含通信费，共需发送1条)") + "，即可" + GOODS[payType - 1] + "。是否发送？";
        this.sentCount = 0;
        this.state = 0;
        this.saveTicks = 0;
        this.active = true;
        // A soft key taken by the last dialog must not confirm this one.
        this.canvas.leftSoftPressed = false;
        this.canvas.payConfirmed = false;
        this.canvas.mode = this.canvas.modePayDialog;
    }

    /** Starts sending one message; state 6 until the thread ends. */
    void confirm() {
        // This is set before the thread starts, so the next frame already shows the sending state.
        this.state = 6;
        new Thread(this).start();
    }

    /**
     * Sends the message. On success the purchase takes effect (type 3's revive is the canvas's),
     * except after the first of type 4's two messages, when the dialog asks for the second.
     */
    public void run() {
        try {
            // The sending text shows for a frame at least, and the canvas clears active meanwhile.
            Thread.sleep(GameCanvas.frameInterval);
            // Opening and sending block, which is why this runs off the canvas thread.
            MessageConnection c = (MessageConnection) Connector.open("sms://" + NUMBER);
            TextMessage m = (TextMessage) c.newMessage(MessageConnection.TEXT_MESSAGE);
            // The text is PAYLOAD followed by the pay type, e.g. "SG4".
            m.setPayloadText(PAYLOAD + this.payType);
            c.send(m);
            c.close();
            // Only type 4's two messages are counted: the canvas takes sentCount 1 for "one of two sent".
            if (this.payType == 4 && ++this.sentCount == 1) {
                // The dialog goes back to asking, so the next confirm sends the second message;
                // nothing is credited yet.
                this.state = 0;
            } else {
                if (this.payType == 1) {
                    BattleState.saveData[1] = 1;
                } else if (this.payType != 3) {
                    // Coins: type 2 adds 3000, and type 4 adds 10000 once, after its second
                    // message.
                    BattleState.saveData[0] += this.payType == 2 ? 3000 : 10000;
                }
                this.state = 1;
            }
        } catch (Exception e) {
            // Any failure, from open or from send, leaves saveData untouched.
            this.state = 2;
        }
        // This is reached on success and failure alike, so soft keys are recorded again whatever
        // the result.
        this.active = true;
    }
}
