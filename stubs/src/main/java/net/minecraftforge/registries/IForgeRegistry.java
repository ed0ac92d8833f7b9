// Stand-in for Forge 47 (net.minecraftforge): only the members this mod uses.
package net.minecraftforge.registries;

import java.util.Collection;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> extends Iterable<V> {
    @Nullable
    ResourceLocation getKey(V value);

    @Nullable
    V getValue(ResourceLocation key);

    Collection<V> getValues();

    boolean containsKey(ResourceLocation key);
}
