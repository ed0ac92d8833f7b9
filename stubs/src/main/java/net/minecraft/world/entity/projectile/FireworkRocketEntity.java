// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class FireworkRocketEntity extends Projectile {
    public FireworkRocketEntity(EntityType<? extends Entity> type, Level level) {
        super(type, level);
    }

    /** A rocket with one star bursts: 7 firework damage (from its owner) to each living entity within 5 blocks. */
    public void explode() {
        // The game lowers this damage with distance and requires line of sight.
        for (LivingEntity hit : level.m_6443_(LivingEntity.class, m_20191_().m_82400_(5.0D), e -> e.m_20280_(this) <= 25.0D)) {
            hit.m_6469_(level.damageSources().fireworks(this, m_19749_()), 7.0F);
        }
        m_146870_();
    }
}
