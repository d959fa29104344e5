/* Stand-in for the JSR-120 (WMA) API: a message and its address. */
package javax.wireless.messaging;

/** A message; the address is the "sms://" URL it goes to. */
public interface Message {
    String getAddress();

    void setAddress(String addr);
}
