// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    private double baseDamage = 2.0D;

    protected AbstractArrow(EntityType<? extends Entity> type, Level level) {
        super(type, level);
    }

    /** The arrow strikes an entity: its speed times its base damage (rounded up), sourced as an arrow from its owner. */
    public boolean hitEntity(Entity target) {
        Vec3 motion = getDeltaMovement();
        float damage = (float) Math.ceil(Math.sqrt(motion.lengthSqr()) * baseDamage);
        boolean hurt = target.m_6469_(level.damageSources().arrow(this, m_19749_()), damage);
        m_146870_();
        return hurt;
    }
}
