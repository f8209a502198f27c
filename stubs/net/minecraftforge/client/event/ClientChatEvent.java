// Стенд-ин Forge.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class ClientChatEvent extends Event {

    /**
     * Final here, and there is no cancelling or setMessage, both of which Forge's ClientChatEvent
     * offers.
     */
    private final String message;

    public ClientChatEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
