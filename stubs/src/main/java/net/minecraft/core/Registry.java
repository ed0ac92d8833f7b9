// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T> {
    Optional<HolderSet.Named<T>> m_203431_(TagKey<T> tag);

    Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key);

    Set<ResourceKey<T>> m_214010_();

    @Nullable
    T m_7745_(@Nullable ResourceLocation id);

    boolean m_7804_(ResourceLocation id);

    @Nullable
    ResourceLocation m_7981_(T value);
}
