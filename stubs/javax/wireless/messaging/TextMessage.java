/* Stand-in for the JSR-120 (WMA) API: a message carrying text. */
package javax.wireless.messaging;

/** A message whose payload is text. */
public interface TextMessage extends Message {
    void setPayloadText(String data);

    String getPayloadText();
}
