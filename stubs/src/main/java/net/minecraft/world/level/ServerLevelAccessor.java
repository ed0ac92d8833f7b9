// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;

public interface ServerLevelAccessor extends LevelAccessor {
    /** The entity, then its passengers and theirs. */
    default void m_47205_(Entity entity) {
        m_7967_(entity);
        entity.m_20197_().forEach(this::m_47205_);
    }
}
