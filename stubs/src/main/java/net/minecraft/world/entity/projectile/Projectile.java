// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class Projectile extends Entity {
    /**
     * Held as the entity itself, whereas the game keeps a UUID and stops returning a removed
     * owner.
     */
    @Nullable
    private Entity owner;

    protected Projectile(EntityType<? extends Entity> type, Level level) {
        super(type, level);
    }

    @Nullable
    public Entity m_19749_() {
        return owner;
    }

    public void setOwner(@Nullable Entity owner) {
        this.owner = owner;
    }
}
