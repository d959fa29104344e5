/* Stand-in for the JSR-120 (WMA) API: the connection that makes and sends messages. */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/** Connection returned by Connector.open("sms://number"). */
public interface MessageConnection extends Connection {
    /** Type name for newMessage: a TextMessage. */
    String TEXT_MESSAGE = "text";

    /** Returns a new empty message of the given type, addressed to this connection's URL. */
    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
