// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final DamageType type;
    @Nullable
    private final Entity directEntity;
    @Nullable
    private final Entity causingEntity;

    public DamageSource(DamageType type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageType type() {
        return type;
    }

    public boolean m_269533_(TagKey<DamageType> tag) {
        // Tags come from the type's own set here, not Minecraft's tag registry.
        return type.tags().contains(tag);
    }

    @Nullable
    public Entity m_7639_() {
        return causingEntity;
    }

    @Nullable
    public Entity m_7640_() {
        return directEntity;
    }
}
