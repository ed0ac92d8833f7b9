/*
 * Lets a player bind a rune to the monster type they last killed, so later monster kills can also
 * roll that type's loot table. onLivingDeath records, per player UUID, the last qualifying
 * monster's entity id and an XP figure in two static in-memory maps. The use handler copies that
 * id, plus a chance derived from the XP, into the rune's tag. onLivingDrops then finds the first
 * rune the killer carries and, on a successful roll, adds the locked type's loot to the victim's
 * drops.
 */
package net.garravio.ancestralenchants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber
public class DefianceRuneItem extends Item {
    /**
     * Keys on the rune's tag: the locked entity id as a string, and the chance as a float clamped
     * by getLootCopyChance to 0.03–0.16.
     */
    private static final String LOCKED_MOB_ID = "LockedMobId";
    private static final String LOCKED_MOB_CHANCE = "LockedMobChance";

    /**
     * Filled by onLivingDeath and read by m_7203_; each newer qualifying kill overwrites the
     * player's previous entry.
     */
    private static final Map<UUID, ResourceLocation> LAST_KILLED_MOB = new HashMap<>();
    private static final Map<UUID, Integer> LAST_KILLED_XP = new HashMap<>();

    public DefianceRuneItem(Properties properties) {
        super(properties.m_41487_(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // Locking runs only where f_46443_ is false; with no recorded kill the player gets a red
        // message and m_19100_, and the tag is left untouched.
        if (!level.f_46443_) {
            ResourceLocation lastMob = LAST_KILLED_MOB.get(player.m_20148_());
            if (lastMob == null) {
                player.m_5661_(Component.m_237113_("No recent monster kill to lock.").m_130940_(ChatFormatting.RED), true);
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_12209_.m_203334_(), SoundSource.PLAYERS, 0.7f, 0.8f);
                return InteractionResultHolder.m_19100_(stack);
            }

            CompoundTag tag = stack.m_41784_();
            tag.m_128359_(LOCKED_MOB_ID, lastMob.toString());

            Integer storedXp = LAST_KILLED_XP.get(player.m_20148_());
            // Without recorded XP the default of 5 gives 0.16 − 5 × 0.006 = 0.13, shown as 13%;
            // relocking overwrites both tag keys.
            int xp = storedXp != null ? storedXp : 5;
            float chance = getLootCopyChance(xp);
            tag.m_128350_(LOCKED_MOB_CHANCE, chance);

            player.m_5661_(Component.m_237113_("Locked rune to: " + lastMob + " (" + Math.round(chance * 100.0f) + "%)")
                    .m_130940_(ChatFormatting.AQUA), true);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11887_, SoundSource.PLAYERS, 1.0f, 1.1f);

            if (level instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(ParticleTypes.f_123809_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                        24, 0.4, 0.5, 0.4, 0.02);
            }
        }

        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Right-click to lock your last killed monster type.").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Future kills may also drop that mob's loot.").m_130940_(ChatFormatting.DARK_GRAY));
        // The tooltip reads the tag through m_41783_ and checks for null, so a rune never locked
        // shows None.
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_(LOCKED_MOB_ID)) {
            tooltip.add(Component.m_237113_("Locked Mob: " + tag.m_128461_(LOCKED_MOB_ID)).m_130940_(ChatFormatting.GOLD));
            if (tag.m_128441_(LOCKED_MOB_CHANCE)) {
                int percent = Math.round(tag.m_128457_(LOCKED_MOB_CHANCE) * 100.0f);
                tooltip.add(Component.m_237113_("Bonus Loot Chance: " + percent + "%").m_130940_(ChatFormatting.AQUA));
            }
        } else {
            tooltip.add(Component.m_237113_("Locked Mob: None").m_130940_(ChatFormatting.RED));
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        DamageSource source = event.getSource();
        // Only player-credited kills outside m_5776_ levels, of monsters other than f_20532_, are
        // recorded; onLivingDrops applies the same filters.
        if (!(source.m_7639_() instanceof Player player)) return;
        if (victim.m_9236_().m_5776_()) return;
        if (victim.m_6095_() == EntityType.f_20532_) return;
        if (!isMonster(victim)) return;

        ResourceLocation killedId = EntityType.m_20613_(victim.m_6095_());
        if (killedId != null) {
            LAST_KILLED_MOB.put(player.m_20148_(), killedId);
            int xp = 5;
            if (victim instanceof Mob mob) {
                // XP is floored at 1, so the chance never rises above 0.16 − 0.006 = 0.154;
                // victims that are not a Mob keep the default of 5.
                xp = Math.max(1, mob.m_213860_());
            }
            LAST_KILLED_XP.put(player.m_20148_(), xp);
        }
    }

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        LivingEntity killed = event.getEntity();
        DamageSource source = event.getSource();
        if (!(killed.m_9236_() instanceof ServerLevel serverLevel)) return;
        if (!(source.m_7639_() instanceof Player player)) return;
        if (killed.m_6095_() == EntityType.f_20532_) return;
        if (!isMonster(killed)) return;

        // Only the first rune found counts; if it holds no lock, the handler stops even when a
        // later rune is locked.
        ItemStack rune = findLockedRune(player);
        if (rune.m_41619_()) return;

        CompoundTag tag = rune.m_41783_();
        if (tag == null || !tag.m_128441_(LOCKED_MOB_ID)) return;

        ResourceLocation lockedMobId = ResourceLocation.m_135820_(tag.m_128461_(LOCKED_MOB_ID));
        if (lockedMobId == null) return;
        EntityType<?> lockedType = ForgeRegistries.ENTITY_TYPES.getValue(lockedMobId);
        if (lockedType == null) return;

        // The locked type's instance from m_20615_ only supplies the loot table and stands in as
        // the looted entity; this code never adds it to the level.
        net.minecraft.world.entity.Entity lockedEntityRaw = lockedType.m_20615_(serverLevel);
        if (!(lockedEntityRaw instanceof LivingEntity lockedEntity)) return;

        ResourceLocation killedMobId = EntityType.m_20613_(killed.m_6095_());
        // Killing the locked type itself gives no bonus, because its own loot already drops.
        if (lockedMobId.equals(killedMobId)) return;

        float chance = tag.m_128441_(LOCKED_MOB_CHANCE) ? tag.m_128457_(LOCKED_MOB_CHANCE) : getLootCopyChance(5);
        // The draw must not exceed the chance: with 0.13, a draw of 0.10 copies loot and 0.20 does
        // not.
        if (serverLevel.f_46441_.m_188501_() > chance) return;

        LootTable lootTable = serverLevel.m_7654_().m_278653_().m_278676_(lockedEntity.m_5743_());
        // Loot is rolled as if the locked entity died at the victim's position, to the same damage
        // source and player, with the player's m_36336_ value passed to m_287239_.
        LootParams lootParams = new LootParams.Builder(serverLevel)
                .m_287286_(LootContextParams.f_81455_, lockedEntity)
                .m_287286_(LootContextParams.f_81460_, killed.m_20182_())
                .m_287286_(LootContextParams.f_81457_, source)
                .m_287289_(LootContextParams.f_81458_, player)
                .m_287289_(LootContextParams.f_81459_, source.m_7640_())
                .m_287239_(player.m_36336_())
                .m_287235_(LootContextParamSets.f_81415_);

        for (ItemStack generated : lootTable.m_287195_(lootParams)) {
            if (!generated.m_41619_()) {
                // Each nonempty result is copied into a new ItemEntity at the victim's position
                // and added to the event's drops.
                event.getDrops().add(new ItemEntity(serverLevel, killed.m_20185_(), killed.m_20186_(), killed.m_20189_(), generated.m_41777_()));
            }
        }

        serverLevel.m_8767_(ParticleTypes.f_123746_, killed.m_20185_(), killed.m_20186_() + 0.5, killed.m_20189_(),
                16, 0.25, 0.25, 0.25, 0.01);
        serverLevel.m_5594_(null, killed.m_20183_(), SoundEvents.f_12404_, SoundSource.PLAYERS, 0.8f, 1.2f);
    }

    /**
     * Checks the f_35974_ list before f_35976_; when neither holds a rune it returns f_41583_,
     * which the caller tests with m_41619_.
     */
    private static ItemStack findLockedRune(Player player) {
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_41720_() instanceof DefianceRuneItem) return stack;
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            if (stack.m_41720_() instanceof DefianceRuneItem) return stack;
        }
        return ItemStack.f_41583_;
    }

    /**
     * A victim qualifies by implementing Enemy or, failing that, by its type being in
     * MobCategory.MONSTER.
     */
    private static boolean isMonster(LivingEntity entity) {
        if (entity instanceof Enemy) return true;
        MobCategory category = entity.m_6095_().m_20674_();
        return category == MobCategory.MONSTER;
    }

    /**
     * Linear in XP, clamped to [0.03, 0.16]: 10 XP gives 0.16 − 0.06 = 0.10, while from 22 XP the
     * raw value, 0.028, falls below the floor and 0.03 is used.
     */
    private static float getLootCopyChance(int xp) {
        float chance = 0.16f - (xp * 0.006f);
        return Math.max(0.03f, Math.min(0.16f, chance));
    }
}
