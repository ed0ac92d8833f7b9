/*
 * Handles an item that, used on a mob spawner block, reads the spawner's stored entity id and
 * spawns one mob of that type on top of the spawner. It marks that mob as a boss for the boss
 * handler, storing the variant id, a zero phase counter and the summoner's UUID. The mob gets ten
 * times its base max health at full health, 1.75 times its attack, 1.1 times its speed, a long
 * effect, a visible gold-tinted name and persistence. On success the spawner may break, and one
 * key is used unless the player can build instantly.
 */
package net.garravio.ancestralenchants;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

public class LucentStructureKeyItem extends Item {
    public LucentStructureKeyItem(Properties properties) {
        // The item stacks to one and has epic rarity.
        super(properties.m_41487_(1).m_41497_(Rarity.EPIC));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Summons a boss that drops treasures").m_130940_(ChatFormatting.GRAY));
        super.m_7373_(stack, level, tooltip, flag);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        Player player = context.m_43723_();
        ItemStack stack = context.m_43722_();

        // Use without a player, or on anything but a spawner, passes so other handlers can act.
        if (player == null) return InteractionResult.PASS;

        BlockEntity blockEntity = level.m_7702_(pos);
        if (!(blockEntity instanceof SpawnerBlockEntity spawnerBlockEntity)) {
            return InteractionResult.PASS;
        }

        // The client reports success without doing any work; all spawning happens on the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        // 10 = compound tag, 8 = string tag
        CompoundTag spawnerTag = spawnerBlockEntity.m_187482_();
        CompoundTag spawnData = new CompoundTag();
        // The id is read from SpawnData.entity.id. spawnData starts empty, so a missing layer at
        // any level falls through to the "no bound boss form" message.
        if (spawnerTag.m_128425_("SpawnData", 10)) {
            CompoundTag rawSpawnData = spawnerTag.m_128469_("SpawnData");
            if (rawSpawnData.m_128425_("entity", 10)) {
                spawnData = rawSpawnData.m_128469_("entity");
            }
        }

        if (!spawnData.m_128425_("id", 8)) {
            player.m_5661_(Component.m_237113_("This spawner holds no bound boss form.").m_130940_(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }

        ResourceLocation entityId = ResourceLocation.m_135820_(spawnData.m_128461_("id"));
        // A malformed id fails without a message.
        if (entityId == null) return InteractionResult.FAIL;

        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(entityId);
        if (type == null) {
            player.m_5661_(Component.m_237113_("That creature cannot be awakened.").m_130940_(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }

        // An instance is created first so that non-mob types can be rejected before anything is
        // tagged or spawned.
        Entity created = type.m_20615_(level);
        if (!(created instanceof Mob mob)) {
            player.m_5661_(Component.m_237113_("Only mob spawners can be awakened.").m_130940_(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }

        // Centre of the block, one block up, which is the top face of the spawner.
        double x = pos.m_123341_() + 0.5D;
        double y = pos.m_123342_() + 1.0D;
        double z = pos.m_123343_() + 0.5D;

        mob.m_7678_(x, y, z, level.f_46441_.m_188501_() * 360.0F, 0.0F);

        CompoundTag data = mob.getPersistentData();
        data.m_128379_(LucentBossHandler.TAG_LUCENT_BOSS, true);
        // The full id string is stored so that phase minions use the same type.
        data.m_128359_(LucentBossHandler.TAG_BOSS_VARIANT_ID, entityId.toString());
        data.m_128405_(LucentBossHandler.TAG_PHASES_TRIGGERED, 0);
        if (player instanceof ServerPlayer serverPlayer) {
            // The summoner UUID is written only for server-side players.
            data.m_128362_(LucentBossHandler.TAG_BOSS_SUMMONER, serverPlayer.m_20148_());
        }

        AttributeInstance maxHealth = mob.m_21051_(Attributes.f_22276_);
        if (maxHealth != null) {
            // The base value is multiplied by 10, then health is set to the new max so the boss
            // starts full. A base of 20 gives 200, with phase thresholds of 133.3, 66.7 and 20.
            maxHealth.m_22100_(maxHealth.m_22115_() * 10.0D);
            mob.m_21153_(mob.m_21233_());
        }
        AttributeInstance attackDamage = mob.m_21051_(Attributes.f_22281_);
        if (attackDamage != null) {
            attackDamage.m_22100_(attackDamage.m_22115_() * 1.75D);
        }
        AttributeInstance movementSpeed = mob.m_21051_(Attributes.f_22279_);
        if (movementSpeed != null) {
            movementSpeed.m_22100_(movementSpeed.m_22115_() * 1.1D);
        }
        // 20 * 60 * 30 = 36000 ticks, which is 30 minutes at 20 ticks per second. The effect has
        // no ambient particles and its icon is shown.
        mob.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 20 * 60 * 30, 0, false, false, true));

        // Forms "Lucent " plus the type's translated name in gold. The name is set visible and the
        // mob is made persistent before it is added.
        mob.m_6593_(Component.m_237113_("Lucent ").m_7220_(Component.m_237115_(type.m_20675_()).m_6881_().m_130940_(ChatFormatting.GOLD)));
        mob.m_20340_(true);
        mob.m_21530_();

        level.m_7967_(mob);

        if (level instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123745_, x, y + 0.8D, z, 60, 0.45D, 0.8D, 0.45D, 0.02D);
            serverLevel.m_8767_(ParticleTypes.f_123746_, x, y + 0.6D, z, 30, 0.4D, 0.6D, 0.4D, 0.03D);
            serverLevel.m_5594_(null, pos, SoundEvents.f_12404_, SoundSource.HOSTILE, 1.2F, 0.8F);
            serverLevel.m_5594_(null, pos, SoundEvents.f_215771_, SoundSource.HOSTILE, 0.7F, 1.6F);
        }

        // The spawner has a chance to break when awakened.
        if (level.f_46441_.m_188501_() < 0.40F) {
            // Removes the spawner without dropping it as an item. This comes after the boss is
            // already in the level.
            level.m_46961_(pos, false);
        }

        // Players who can build instantly keep the key; everyone else uses one.
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        player.m_5661_(Component.m_237113_("The dungeon answers with a Lucent boss.").m_130940_(ChatFormatting.AQUA), true);
        // CONSUME marks the use as handled on the server.
        return InteractionResult.CONSUME;
    }
}
