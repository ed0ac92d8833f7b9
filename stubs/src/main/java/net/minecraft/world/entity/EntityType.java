// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Giant;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Stray;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public class EntityType<T extends Entity> {
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, MobCategory.MISC, 0, 0.25F, 0.25F);
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb", ExperienceOrb::new, MobCategory.MISC, 0, 0.5F, 0.5F);
    public static final EntityType<Creeper> CREEPER = register("creeper", Creeper::new, MobCategory.MONSTER, 20, 0.6F, 1.7F);
    public static final EntityType<Vindicator> VINDICATOR = register("vindicator", Vindicator::new, MobCategory.MONSTER, 24, 0.6F, 1.95F);
    public static final EntityType<Giant> f_20454_ = register("giant", Giant::new, MobCategory.MONSTER, 100, 3.6F, 12.0F);
    public static final EntityType<Husk> f_20458_ = register("husk", Husk::new, MobCategory.MONSTER, 20, 0.6F, 1.95F);
    public static final EntityType<LightningBolt> f_20465_ = register("lightning_bolt", LightningBolt::new, MobCategory.MISC, 0, 0.0F, 0.0F);
    public static final EntityType<Spider> f_20479_ = register("spider", Spider::new, MobCategory.MONSTER, 16, 1.4F, 0.9F);
    public static final EntityType<Stray> f_20481_ = register("stray", Stray::new, MobCategory.MONSTER, 20, 0.6F, 1.99F);
    public static final EntityType<WitherBoss> f_20496_ = register("wither", WitherBoss::new, MobCategory.MONSTER, 300, 0.9F, 3.5F);
    public static final EntityType<Zombie> f_20501_ = register("zombie", Zombie::new, MobCategory.MONSTER, 20, 0.6F, 1.95F);
    public static final EntityType<Skeleton> f_20524_ = register("skeleton", Skeleton::new, MobCategory.MONSTER, 20, 0.6F, 1.99F);
    public static final EntityType<SnowGolem> f_20528_ = register("snow_golem", SnowGolem::new, MobCategory.MISC, 4, 0.7F, 1.9F);
    public static final EntityType<ZombifiedPiglin> f_20531_ = register("zombified_piglin", ZombifiedPiglin::new, MobCategory.MONSTER, 20, 0.6F, 1.95F);
    /**
     * Minecraft's player type has no factory and cannot create players; this stub's factory builds
     * a ServerPlayer.
     */
    public static final EntityType<Player> f_20532_ = register("player", (type, level) -> new ServerPlayer(level), MobCategory.MISC, 20, 0.6F, 1.8F);
    public static final EntityType<EnderDragon> f_20565_ = register("ender_dragon", EnderDragon::new, MobCategory.MONSTER, 200, 16.0F, 8.0F);
    public static final EntityType<EnderMan> f_20566_ = register("enderman", EnderMan::new, MobCategory.MONSTER, 40, 0.6F, 2.9F);
    public static final EntityType<Warden> f_217015_ = register("warden", Warden::new, MobCategory.MONSTER, 500, 0.9F, 2.9F);
    public static final EntityType<Arrow> ARROW = register("arrow", Arrow::new, MobCategory.MISC, 0, 0.5F, 0.5F);
    public static final EntityType<FireworkRocketEntity> FIREWORK_ROCKET = register("firework_rocket", FireworkRocketEntity::new, MobCategory.MISC, 0, 0.25F, 0.25F);

    private final EntityFactory<T> factory;
    private final MobCategory category;
    /**
     * Minecraft's EntityType holds no health; there it comes from the entity's attribute defaults.
     */
    private final float maxHealth;
    private final float width;
    private final float height;

    public EntityType(EntityFactory<T> factory, MobCategory category, float maxHealth, float width, float height) {
        this.factory = factory;
        this.category = category;
        this.maxHealth = maxHealth;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> register(String id, EntityFactory<T> factory, MobCategory category, float maxHealth, float width, float height) {
        return ((ForgeRegistry<EntityType<?>>) ForgeRegistries.ENTITY_TYPES).register(new ResourceLocation(id), new EntityType<>(factory, category, maxHealth, width, height));
    }

    public boolean m_204039_(TagKey<EntityType<?>> tag) {
        return ((ForgeRegistry<EntityType<?>>) ForgeRegistries.ENTITY_TYPES).isIn(this, tag);
    }

    public static ResourceLocation m_20613_(EntityType<?> type) {
        return ForgeRegistries.ENTITY_TYPES.getKey(type);
    }

    /** A fresh entity of this type, not yet added to the level. */
    @Nullable
    public T m_20615_(Level level) {
        // No feature-flag check here; Minecraft returns null when the type is not enabled in the
        // level.
        return factory.create(this, level);
    }

    public MobCategory m_20674_() {
        return category;
    }

    public String m_20675_() {
        ResourceLocation id = m_20613_(this);
        return "entity." + id.m_135827_() + "." + id.m_135815_();
    }

    public float getMaxHealth() {
        return maxHealth;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
