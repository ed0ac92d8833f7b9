// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class StateHolder<O, S> {
    protected final O owner;
    protected final Map<Property<?>, Comparable<?>> values = new HashMap<>();

    protected StateHolder(O owner) {
        this.owner = owner;
    }

    /** A property the state never set reads as the property's first value. */
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        // The game throws for a property the block lacks.
        Comparable<?> value = values.get(property);
        return value != null ? (T) value : property.getDefault();
    }
}
