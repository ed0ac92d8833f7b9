/*
 * Implements a retribution mechanic for a Horn item. When a player carrying at least one Horn is
 * hit, onPlayerDamaged records the attacker's UUID, the damage and a closing tick under one
 * compound in the player's persistent data. onPlayerTick walks those entries, drawing particles
 * around marked attackers still alive and pruning expired or unresolved ones. onPlayerAttacks
 * consumes a live entry when the player strikes that attacker and returns the stored damage for
 * the caller to apply. The query methods read the same entries without changing them, and
 * clearAllRevengeData drops them all.
 */
package net.garravio.ancestralenchants;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Inscryption Horn item that opens a retribution window against an attacker.
 *
 * Mechanics:
 * - When struck: the attacker is marked and the damage taken is stored for a window
 *   of 3 seconds plus 2 seconds per additional Horn in the inventory.
 * - Hitting a marked attacker during its window returns the stored damage.
 *   Each attacker has its own entry.
 */
public class InscryptionHornItem extends Item {

    // Inscryption Horn revenge NBT keys
    private static final String TAG_REVENGE_ROOT = "inscryption_horn_revenge";
    /**
     * Each attacker's entry is a compound stored under the attacker's UUID string inside the root
     * compound, holding these two values.
     */
    private static final String TAG_END_TICK = "end_tick";
    private static final String TAG_STORED_DAMAGE = "stored_damage";

    // Window durations in ticks
    private static final int BASE_WINDOW_TICKS = 60; // 3 seconds
    /**
     * The first Horn gives the base window and each further Horn adds this much, so 3 Horns give
     * 60 + 2 * 40 = 140 ticks.
     */
    private static final int EXTRA_PER_HORN_TICKS = 40; // 2 seconds per additional horn

    /**
     * One generator shared by every call, used only to jitter particle positions and pick the
     * occasional particle.
     */
    private static final Random RANDOM = new Random();

    public InscryptionHornItem(Properties props) {
        // Passes 64 and Rarity.RARE through the props chain before handing it to Item.
        super(props.m_41487_(64).m_41497_(Rarity.RARE));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Returns true for every stack, whatever its contents.
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Tooltip lines are fixed text; the 2s figure matches EXTRA_PER_HORN_TICKS of 40 ticks and
        // must be edited alongside it.
        tooltip.add(Component.m_237113_("◆ When struck, a retribution window opens.").m_130940_(ChatFormatting.DARK_RED));
        tooltip.add(Component.m_237113_("  Strike the MARKED foe to return their damage.").m_130940_(ChatFormatting.RED));
        tooltip.add(Component.m_237113_("  Each additional Horn extends window by 2s.").m_130940_(ChatFormatting.DARK_GRAY));
    }

    // =====================================================================
    // Events
    // =====================================================================

    /**
     * When player is struck, open a retribution window against the attacker.
     */
    public static void onPlayerDamaged(Player player, LivingEntity attacker, float amount) {
        // Guards run cheapest first; the inventory scan in hasInscryptionHorn only happens once
        // both entities exist and the f_46443_ check has passed.
        if (player == null || attacker == null) {
            return;
        }

        if (player.m_9236_().f_46443_) {
            return;
        }

        if (!hasInscryptionHorn(player)) {
            return;
        }

        // A zero or negative hit opens no window, so an earlier entry for the same attacker is
        // left untouched.
        if (amount <= 0) {
            return;
        }

        // Calculate window duration based on total Horns in inventory
        int hornCount = getHornCount(player);
        // getHornCount sums stack sizes, so a single stack of 4 Horns counts as 4 and gives 60 + 3
        // * 40 = 180 ticks.
        int extraHorns = Math.max(0, hornCount - 1); // First Horn gives base window
        int windowTicks = BASE_WINDOW_TICKS + (extraHorns * EXTRA_PER_HORN_TICKS);

        // Set up the retribution window in player's persistent data
        long endTick = player.m_9236_().m_46467_() + windowTicks;
        // Keying by UUID means a second hit from the same attacker writes under the same key,
        // replacing its stored damage and restarting its window rather than adding to them.
        UUID attackerId = attacker.m_20148_();

        CompoundTag persistentData = player.getPersistentData();
        CompoundTag revengeRoot = persistentData.m_128469_(TAG_REVENGE_ROOT);
        CompoundTag entry = new CompoundTag();
        entry.m_128356_(TAG_END_TICK, endTick);
        entry.m_128350_(TAG_STORED_DAMAGE, amount);
        revengeRoot.m_128365_(attackerId.toString(), entry);
        // The root is written back after the entry is added so the change is kept in the
        // persistent data.
        persistentData.m_128365_(TAG_REVENGE_ROOT, revengeRoot);
    }

    /**
     * Tick-based check for marked entities. Spawn particle aura and handle window expiration.
     */
    public static void onPlayerTick(Player player) {
        if (player == null) {
            return;
        }

        if (player.m_9236_().f_46443_) {
            return;
        }

        // Particle spawning and entity lookup both need a ServerLevel, so any other level type
        // stops here.
        if (!(player.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        CompoundTag persistentData = player.getPersistentData();
        if (!persistentData.m_128441_(TAG_REVENGE_ROOT)) {
            return;
        }

        CompoundTag revengeRoot = persistentData.m_128469_(TAG_REVENGE_ROOT);
        if (revengeRoot.m_128456_()) {
            return;
        }

        // Without a Horn this returns before the cleanup below, so expired entries stay stored
        // until a Horn is carried again or onPlayerAttacks removes them.
        if (!hasInscryptionHorn(player)) {
            return; // No Horns in inventory, don't show particles
        }

        long currentTick = player.m_9236_().m_46467_();
        // Keys to delete are gathered first and removed after the loop, so the key set being
        // iterated is never changed mid-iteration.
        List<String> toRemove = new ArrayList<>();

        for (String key : revengeRoot.m_128431_()) {
            CompoundTag entry = revengeRoot.m_128469_(key);
            long endTick = entry.m_128454_(TAG_END_TICK);

            // An entry whose end tick equals the current tick already counts as expired, matching
            // the checks in onPlayerAttacks and isRevengeWindowActive.
            if (endTick <= currentTick) {
                toRemove.add(key);
                continue;
            }

            // Find the target entity
            try {
                UUID targetId = UUID.fromString(key);
                Entity entity = serverLevel.m_8791_(targetId);

                // An entry is dropped when the lookup yields nothing, a non-living entity, or
                // m_6084_ is false, so the mark does not follow an attacker that cannot be
                // resolved on this level.
                if (entity instanceof LivingEntity living && living.m_6084_()) {
                    // Spawn particles around marked entity
                    long remainingTicks = endTick - currentTick;
                    spawnRevengeParticles(serverLevel, living, remainingTicks);
                } else {
                    toRemove.add(key);
                }
            } catch (IllegalArgumentException e) {
                // Invalid UUID, remove
                toRemove.add(key);
            }
        }

        // Clean up expired entries
        if (!toRemove.isEmpty()) {
            for (String key : toRemove) {
                revengeRoot.m_128473_(key);
            }
            // Written back only when something was removed, so ticks with nothing expired do no
            // extra write.
            persistentData.m_128365_(TAG_REVENGE_ROOT, revengeRoot);
        }
    }

    /**
     * Check if player is attacking a marked entity within the window.
     * Returns the stored damage if retribution should activate, 0 otherwise.
     */
    public static float onPlayerAttacks(Player player, LivingEntity target) {
        if (player == null || target == null) {
            return 0.0f;
        }

        if (player.m_9236_().f_46443_) {
            return 0.0f;
        }

        // Unlike the two query methods below, retribution requires a Horn to still be in the
        // inventory at the moment of the strike.
        if (!hasInscryptionHorn(player)) {
            return 0.0f;
        }

        CompoundTag persistentData = player.getPersistentData();
        CompoundTag revengeRoot = persistentData.m_128469_(TAG_REVENGE_ROOT);

        String targetKey = target.m_20148_().toString();
        // 10 = compound tag type
        if (!revengeRoot.m_128425_(targetKey, 10)) {
            return 0.0f;
        }

        CompoundTag entry = revengeRoot.m_128469_(targetKey);
        long endTick = entry.m_128454_(TAG_END_TICK);
        float storedDamage = entry.m_128457_(TAG_STORED_DAMAGE);

        long currentTick = player.m_9236_().m_46467_();
        // An expired entry found here is deleted on the spot, since onPlayerTick may not have
        // pruned it yet.
        if (endTick <= currentTick) {
            // Window expired, remove entry
            revengeRoot.m_128473_(targetKey);
            persistentData.m_128365_(TAG_REVENGE_ROOT, revengeRoot);
            return 0.0f;
        }

        // Within window - activate retribution!
        // Remove the marked entry
        revengeRoot.m_128473_(targetKey);
        persistentData.m_128365_(TAG_REVENGE_ROOT, revengeRoot);

        // Spawn activation burst particles
        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            spawnRevengeBurst(serverLevel, target);
        }

        // This method only reports the amount; applying it to the target is left to the caller.
        return storedDamage;
    }

    /**
     * Check if a specific target is marked and within the retribution window.
     */
    public static boolean isRevengeWindowActive(Player player, LivingEntity target) {
        // A read-only query: it neither checks for a Horn nor removes expired entries.
        if (player == null || target == null) {
            return false;
        }

        if (player.m_9236_().f_46443_) {
            return false;
        }

        CompoundTag persistentData = player.getPersistentData();
        CompoundTag revengeRoot = persistentData.m_128469_(TAG_REVENGE_ROOT);

        String targetKey = target.m_20148_().toString();
        if (!revengeRoot.m_128425_(targetKey, 10)) {
            return false;
        }

        CompoundTag entry = revengeRoot.m_128469_(targetKey);
        long endTick = entry.m_128454_(TAG_END_TICK);

        // Strictly greater, so the window is closed on its end tick itself.
        return endTick > player.m_9236_().m_46467_();
    }

    /**
     * Get remaining window time in ticks for a specific target.
     */
    public static int getRemainingWindowTicks(Player player, LivingEntity target) {
        if (player == null || target == null) {
            return 0;
        }

        if (player.m_9236_().f_46443_) {
            return 0;
        }

        CompoundTag persistentData = player.getPersistentData();
        CompoundTag revengeRoot = persistentData.m_128469_(TAG_REVENGE_ROOT);

        String targetKey = target.m_20148_().toString();
        if (!revengeRoot.m_128425_(targetKey, 10)) {
            return 0;
        }

        CompoundTag entry = revengeRoot.m_128469_(targetKey);
        long endTick = entry.m_128454_(TAG_END_TICK);

        // Clamped at 0 for expired entries; for example an end tick of 1140 read at tick 1100
        // gives 40.
        return (int) Math.max(0, endTick - player.m_9236_().m_46467_());
    }

    // =====================================================================
    // Particles
    // =====================================================================

    private static void spawnRevengeParticles(ServerLevel level, LivingEntity target, long remainingTicks) {
        // A window with no time left draws nothing.
        if (remainingTicks <= 0) {
            return;
        }

        Vec3 center = target.m_20191_().m_82399_();
        double radius = target.m_20205_();
        double height = target.m_20206_();

        // Pulsing intensity based on remaining time
        float intensity = 1.0f;
        // Under 40 ticks left the intensity follows a sine of the tick counter, swinging between
        // 0.5 and 1.5; otherwise it stays at 1.0.
        if (remainingTicks < 40) {
            // Urgent pulsing when less than 2 seconds
            intensity = 1.0f + (float) Math.sin(level.m_46467_() * 0.5) * 0.5f;
        }

        // Particles circling the target
        int particleCount = (int) (2 * intensity);
        // particleCount is (int)(2 * intensity), ranging from 1 to 3, so it is never zero and the
        // angle division below is always defined.
        for (int i = 0; i < particleCount; i++) {
            // Spreading the particles evenly around the circle and adding a tick-based offset
            // makes them rotate around the target over time.
            double angle = (level.m_46467_() * 0.15) + (i * Math.PI * 2 / particleCount);
            double distance = radius * 0.7;
            double x = center.f_82479_ + Math.cos(angle) * distance;
            // Heights are random within the lower 60% of the target's height, measured from
            // m_20186_.
            double y = target.m_20186_() + RANDOM.nextDouble() * (height * 0.6);
            double z = center.f_82481_ + Math.sin(angle) * distance;

            level.m_8767_(ParticleTypes.f_123798_, x, y, z, 1, 0.02, 0.02, 0.02, 0.01);
        }

        // Occasional particles near the feet
        if (RANDOM.nextFloat() < 0.3f * intensity) {
            double offsetX = (RANDOM.nextDouble() - 0.5) * radius;
            double offsetZ = (RANDOM.nextDouble() - 0.5) * radius;
            level.m_8767_(ParticleTypes.f_123784_,
                center.f_82479_ + offsetX, target.m_20186_() + 0.1, center.f_82481_ + offsetZ,
                1, 0.02, 0.02, 0.02, 0.002);
        }

        // Occasional particles around the body
        if (RANDOM.nextFloat() < 0.15f * intensity) {
            double offsetX = (RANDOM.nextDouble() - 0.5) * radius * 0.5;
            double offsetZ = (RANDOM.nextDouble() - 0.5) * radius * 0.5;
            double bodyY = target.m_20186_() + height * (0.5 + RANDOM.nextDouble() * 0.2);
            level.m_8767_(ParticleTypes.f_123784_,
                center.f_82479_ + offsetX, bodyY, center.f_82481_ + offsetZ,
                1, 0.0, 0.0, 0.0, 0.0);
        }

        // Occasional particles just below the feet
        if (RANDOM.nextFloat() < 0.2f * intensity) {
            double offsetX = (RANDOM.nextDouble() - 0.5) * radius;
            double offsetZ = (RANDOM.nextDouble() - 0.5) * radius;
            level.m_8767_(ParticleTypes.f_123745_,
                center.f_82479_ + offsetX, target.m_20186_() - 0.1, center.f_82481_ + offsetZ,
                1, 0.01, 0.05, 0.01, 0.005);
        }

        // Ring of particles every 10 ticks
        if (level.m_46467_() % 10 == 0) {
            // Eight evenly spaced points at 0.9 of the target's width, drawn only on ticks
            // divisible by 10, with a slow rotation added.
            double ringRadius = radius * 0.9;
            for (int i = 0; i < 8; i++) {
                double angle = (i / 8.0) * Math.PI * 2.0 + (level.m_46467_() * 0.05);
                double x = center.f_82479_ + Math.cos(angle) * ringRadius;
                double z = center.f_82481_ + Math.sin(angle) * ringRadius;
                level.m_8767_(ParticleTypes.f_123808_, x, target.m_20186_() + 0.1, z, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }
    }

    /**
     * Fired once when retribution triggers, as three bursts at the target's centre with spreads
     * scaled to its width and height.
     */
    private static void spawnRevengeBurst(ServerLevel level, LivingEntity target) {
        Vec3 center = target.m_20191_().m_82399_();

        level.m_8767_(ParticleTypes.f_123797_,
            center.f_82479_, center.f_82480_, center.f_82481_,
            15, target.m_20205_() * 0.5, target.m_20206_() * 0.5, target.m_20205_() * 0.5, 0.1);

        level.m_8767_(ParticleTypes.f_123745_,
            center.f_82479_, center.f_82480_, center.f_82481_,
            20, target.m_20205_() * 0.3, target.m_20206_() * 0.3, target.m_20205_() * 0.3, 0.05);

        level.m_8767_(ParticleTypes.f_123808_,
            center.f_82479_, center.f_82480_, center.f_82481_,
            10, target.m_20205_() * 0.4, target.m_20206_() * 0.4, target.m_20205_() * 0.4, 0.08);
    }

    // =====================================================================
    // Helpers
    // =====================================================================

    private static boolean hasInscryptionHorn(Player player) {
        // Stops at the first matching slot; getHornCount below must scan every slot because it
        // sums stack sizes.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_41720_() instanceof InscryptionHornItem) {
                return true;
            }
        }
        return false;
    }

    private static int getHornCount(Player player) {
        int count = 0;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_41720_() instanceof InscryptionHornItem) {
                count += stack.m_41613_();
            }
        }
        // Never returns less than 1, so the window math treats an empty inventory as one Horn;
        // onPlayerDamaged checks for a Horn before calling this anyway.
        return Math.max(count, 1);
    }

    public static void clearAllRevengeData(Player player) {
        if (player == null) {
            return;
        }

        CompoundTag persistentData = player.getPersistentData();
        // Removes the whole root, dropping every attacker's entry at once.
        persistentData.m_128473_(TAG_REVENGE_ROOT);
    }
}
