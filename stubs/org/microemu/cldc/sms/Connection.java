/* Stand-in for the operator's SMS billing: sending is refused, so the game stays unpaid. */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * The "sms://" connection: MicroEmulator's Connector loads org.microemu.cldc.PROTOCOL.Connection
 * by name. Every send throws IOException unless a test has called allowSending(true) first.
 */
public class Connection implements MessageConnection, ConnectionImplementation {
    /** Messages sent while sending was allowed, oldest first; tests read it. */
    public static final Vector sent = new Vector();
    private static boolean allowed = false;

    /** The URL this connection was opened with, e.g. "sms://1065". */
    private String address;

    /** Lets sends succeed (true) or be refused again (false); only tests call it. */
    public static void allowSending(boolean allow) {
        allowed = allow;
    }

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        this.address = name;
        return this;
    }

    /** Always a text message, whatever the type. */
    public Message newMessage(String type) {
        Sms m = new Sms();
        m.setAddress(this.address);
        return m;
    }

    public void send(Message msg) throws IOException {
        if (!allowed) {
            throw new IOException("SMS billing refused");
        }
        sent.addElement(msg);
    }

    /**
     * Does nothing, so sends after close still go through, unlike WMA, which then throws
     * IOException.
     */
    public void close() {
    }

    /** A text message holding its address and text. */
    private static final class Sms implements TextMessage {
        private String address;
        private String text;

        public String getAddress() {
            return this.address;
        }

        public void setAddress(String addr) {
            this.address = addr;
        }

        public String getPayloadText() {
            return this.text;
        }

        public void setPayloadText(String data) {
            this.text = data;
        }
    }
}
