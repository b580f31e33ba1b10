/*
 * Keeps one static list of message listeners for the whole process and broadcasts MessageEvent
 * objects to them. Listeners join or leave through register and unregister, and post hands each
 * event to every listener in the order they registered; postAdUpdate posts an event carrying the
 * UPDATE_VIDEO_ARRAY_ADAPTER_WITH_AD message.
 */
package us.drabevan.screen.utils;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

import us.drabevan.screen.helpers.Helper;
import us.drabevan.screen.interfaces.SimpleMessageListener;

public class SimpleMessenger {
    /**
     * Shared by all callers. The contains checks in register and unregister keep each listener,
     * compared by equals, in the list at most once.
     */
    private static final ArrayList<SimpleMessageListener> simpleMessageListeners = new ArrayList<>();

    public static void register(SimpleMessageListener simpleMessageListener) {
        if (!simpleMessageListeners.contains(simpleMessageListener)){
            simpleMessageListeners.add(simpleMessageListener);
        }
    }

    public static void unregister(SimpleMessageListener simpleMessageListener) {
        if (simpleMessageListeners.contains(simpleMessageListener)){
            simpleMessageListeners.remove(simpleMessageListener);
        }
    }

    public static void post(MessageEvent messageEvent) {
        // Delivery iterates over a copy, so a listener may register or unregister during
        // delivery; such a change takes effect from the next post.
        try {
            for (SimpleMessageListener simpleMessageListener : new ArrayList<>(simpleMessageListeners)) {
                simpleMessageListener.onSimpleMessage(messageEvent);
            }
        }
        catch(ConcurrentModificationException e){
            Helper.logEx(e);
        }
    }

    /**
     * Each call builds a new event, so listeners never get the same event object twice.
     */
    public static void postAdUpdate() {
        MessageEvent messageEvent = new MessageEvent();
        messageEvent.message = MessageEvent.UPDATE_VIDEO_ARRAY_ADAPTER_WITH_AD;
        post(messageEvent);
    }
}
