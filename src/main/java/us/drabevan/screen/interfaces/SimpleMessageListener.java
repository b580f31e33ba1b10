/*
 * Callback contract for receiving a MessageEvent through a single method.
 */
package us.drabevan.screen.interfaces;

import us.drabevan.screen.utils.MessageEvent;

public interface SimpleMessageListener {
    void onSimpleMessage(MessageEvent event);
}
