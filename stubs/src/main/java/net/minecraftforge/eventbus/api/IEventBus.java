// Stand-in for Forge 47 (net.minecraftforge): only the members this mod uses.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    void register(Object target);

    <T extends Event> void addListener(EventPriority priority, Class<T> eventType, Consumer<T> listener);

    boolean post(Event event);
}
