// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState extends BlockBehaviour.BlockStateBase {
    public BlockState(Block owner) {
        super(owner);
    }

    /** A copy of this state with one property changed. */
    public <T extends Comparable<T>> BlockState setValue(Property<T> property, T value) {
        // Accepts any property; the game throws for unknown ones.
        BlockState copy = new BlockState(owner);
        copy.values.putAll(values);
        copy.values.put(property, value);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockState s && s.owner == owner && s.values.equals(values);
    }

    @Override
    public int hashCode() {
        return owner.hashCode() * 31 + values.hashCode();
    }
}
