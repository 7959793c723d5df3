/*
 * Collectors that gather the messages a service call reports while it works, for the caller to
 * show afterwards.
 */
package com.ralbevex.services.beans.response;

import java.util.ArrayList;
import java.util.List;

public final class MessageCollectors {

    private MessageCollectors() {
    }

    /**
     * Gathers the messages of saving assets, in the order they are reported.
     */
    public static class SaveAssetsMessageCollector {
        private final List<String> messages = new ArrayList<String>();

        public void addMessage(String message) {
            messages.add(message);
        }

        public List<String> getMessages() {
            return messages;
        }
    }
}
