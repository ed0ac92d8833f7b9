// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.damagesource;

import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public static final DamageType PLAYER_ATTACK = new DamageType("player", Set.of());
    public static final DamageType MOB_ATTACK = new DamageType("mob", Set.of());
    public static final DamageType MAGIC = new DamageType("magic", Set.of());
    public static final DamageType INDIRECT_MAGIC = new DamageType("indirectMagic", Set.of());
    public static final DamageType ARROW = new DamageType("arrow", Set.of(DamageTypeTags.f_268524_));
    public static final DamageType FIREWORKS = new DamageType("fireworks", Set.of(DamageTypeTags.f_268415_));
    public static final DamageType GENERIC = new DamageType("generic", Set.of());
    public static final DamageType EXPLOSION = new DamageType("explosion", Set.of(DamageTypeTags.f_268415_));

    public DamageSource m_269075_(Player player) {
        return new DamageSource(PLAYER_ATTACK, player, player);
    }

    public DamageSource m_269104_(Entity direct, @Nullable Entity causing) {
        return new DamageSource(INDIRECT_MAGIC, direct, causing);
    }

    public DamageSource m_269333_(LivingEntity mob) {
        return new DamageSource(MOB_ATTACK, mob, mob);
    }

    public DamageSource m_269425_() {
        return new DamageSource(MAGIC, null, null);
    }

    public DamageSource arrow(Entity arrow, @Nullable Entity owner) {
        return new DamageSource(ARROW, arrow, owner);
    }

    /** A blast (a creeper's or TNT's), tagged as an explosion. */
    public DamageSource explosion(@Nullable Entity direct, @Nullable Entity causing) {
        // Always EXPLOSION here; Minecraft uses the player-explosion type when both entities are
        // given.
        return new DamageSource(EXPLOSION, direct, causing);
    }

    public DamageSource fireworks(Entity rocket, @Nullable Entity owner) {
        return new DamageSource(FIREWORKS, rocket, owner);
    }

    public DamageSource generic() {
        return new DamageSource(GENERIC, null, null);
    }
}
