package net.garravio.ancestralenchants.flames;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

/** Rogue Ring handler: turns monsters spawning near an active Rogue Ring wearer into Crimson Rogues, spawns reinforcements, credits rogue kills to the ring and resets kill progress when the wearer dies. Only one ring may rage at a time across the server. */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public class RogueRingHandler {

  // ── Crimson Rogue Handler ──

  private static final String CRIMSON_ROGUE           = "CrimsonRogue";
  private static final String CRIMSON_ROGUE_ROLLED    = "CrimsonRogueRolled";
  private static final String ROGUE_SPAWN_COOLDOWN_END = "CrimsonRogueCooldownEnd";
  /** Marks a mob that was spawned as a reinforcement by the Rogue Ring system. Only one such summon may be alive at a time. */
  private static final String ROGUE_IS_SUMMON         = "CrimsonRogueSummon";
  /** Tag of ancient-ring challenge bosses, which never become Crimson Rogues. */
  private static final String ANCIENT_CHALLENGE_BOSS_TAG = "AncientRingChallengeBoss";

  // ── Fight tuning ──
  /** Every nth qualifying mob spawn near an active ring wearer becomes a Crimson Rogue. */
  private static final int    ROGUE_EVERY_N_SPAWNS    = 5;
  /** Range around a spawning mob within which an active ring wearer must be for the spawn to count. */
  private static final double SPAWN_COUNT_RANGE       = 128.0;

  // ── Natural Rogue Guarantee ──
  /** If no natural Crimson Rogue has spawned in this many ticks (~20 sec at 20 TPS), the next qualifying spawn is forced to become one regardless of the Nth counter. */
  private static final int    NATURAL_ROGUE_TIMEOUT_TICKS = 400;
  /** Max distance from a Rogue Ring wearer within which a mob is affected. */
  private static final double RING_RANGE                  = 64.0;
  /** Range around the dying mob searched for Crimson Rogues that can spawn a reinforcement. */
  private static final double DEATH_TRIGGER_RANGE    = 10.0;
  /** Minimum horizontal reinforcement spawn distance from the Crimson Rogue. */
  private static final double SPAWN_MIN_DISTANCE     = 2.5;
  /** Maximum horizontal reinforcement spawn distance from the Crimson Rogue. */
  private static final double SPAWN_MAX_DISTANCE     = 5.0;
  /** Cooldown in server ticks before the same rogue can spawn another reinforcement. */
  private static final int    SPAWN_COOLDOWN_TICKS   = 160;

  // ── Enchantment tiers ──
  /** Enchantment power range for held (hand) equipment. */
  private static final int    WEAPON_ENCHANT_MIN_POWER = 16;
  private static final int    WEAPON_ENCHANT_MAX_POWER = 23;
  /** Enchantment power range for worn (armor) equipment. */
  private static final int    ARMOR_ENCHANT_MIN_POWER  = 11;
  private static final int    ARMOR_ENCHANT_MAX_POWER  = 17;

  // ── Allowed modded monster types (reinforcement pool) ──
  /** Explicit allowlist of entity type IDs that rogue reinforcements can spawn. Leave empty to allow ALL modded monsters (still subject to the exclusion checks in pickModdedMonsterType). */
  private static final Set<String> ALLOWED_POOL_IDS = Set.of();
  /** Explicit blocklist of entity type IDs that should NEVER be used as reinforcements. */
  private static final Set<String> BLOCKED_POOL_IDS = Set.of();

  // ── Visual Theme: Rogue Ring (Crimson) ──
  private static final Vector3f CRIMSON = new Vector3f(0.85f, 0.05f, 0.15f);

  private static final UUID ROGUE_HEALTH_CAP_UUID = UUID.fromString("7d3a5c8e-1f42-4b69-9a72-c0e5d84f1234");

  /** Cached pool of modded monster types (populated lazily). */
  private static List<EntityType<?>> MODDED_MONSTER_POOL = null;

  // ── State ──

  private static int  spawnCounter          = 0;
  /** Server tick of the last spawn that became a natural Crimson Rogue. */
  private static long lastNaturalRogueTime  = 0;

  /**
   * A monster counts as a "boss" for summon exclusion if it either has a max-HP pool above this threshold OR declares a {@link net.minecraft.world.BossEvent} field.
   */
  private static final float BOSS_TIER_HEALTH = 100.0f;

  public static boolean isCrimsonRogue(Monster mob) {
    // A missing key reads as false, so a mob without this flag in its persistent data is not a
    // rogue.
    return mob.getPersistentData().m_128471_(CRIMSON_ROGUE);
  }

  // ── TICK: enforce only one active Rogue Ring per server ──
  // Scans the inventory and armor of every online player; the first active ring found stays active and every other active ring is deactivated.

  @SubscribeEvent
  public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
    if (event.phase != TickEvent.Phase.END) return;
    if (event.player.m_9236_().m_5776_()) return;
    if (!(event.player instanceof ServerPlayer ticker)) return;
    if (ticker.m_20194_() == null) return;
    // f_19797_ is the player's own tick count, so each player triggers a full server scan about
    // once per second. With several players online the scan runs more often than that.
    if (event.player.f_19797_ % 20 != 0) return; // run on 1-second boundaries only
    enforceSingleActiveRing(ticker);
  }

  private static void enforceSingleActiveRing(ServerPlayer ticker) {
    // Two passes per player: main inventory, then armor. Only one ring total may report rogue_ring_active=true.
    boolean foundActive = false;
    // The scan runs in player-list order, then main inventory before armor. Whichever active ring
    // comes first in that order is kept, and all later ones are switched off.
    for (ServerPlayer player : ticker.m_20194_().m_6846_().m_11314_()) {
      for (int pass = 0; pass < 2; pass++) {
        Iterable<ItemStack> slots = pass == 0
          ? player.m_150109_().f_35974_
          : player.m_150109_().f_35976_;
        for (ItemStack stack : slots) {
          if (!RogueRingItem.isRogueRing(stack)) continue;
          if (!stack.m_41784_().m_128471_("rogue_ring_active")) continue;
          if (!foundActive) {
            foundActive = true;
            continue; // first active ring is kept - its rage continues
          }
          // Duplicate active ring - fully deactivate it.
          stack.m_41784_().m_128379_("rogue_ring_active", false);
          player.m_5661_(Component.m_237113_("Only one Rogue Ring may rage at a time - yours went dormant!").m_130940_(ChatFormatting.DARK_RED), true);
          player.m_9236_().m_5594_(null, player.m_20183_(),
            SoundEvents.f_12018_, SoundSource.PLAYERS, 0.6f, 0.7f);
        }
      }
    }
  }

  // ── PLAYER DEATH: reset Rogue Ring kill progress ──

  @SubscribeEvent
  public static void onPlayerDeath(LivingDeathEvent event) {
    if (event.getEntity().m_9236_().m_5776_()) return;
    if (!(event.getEntity() instanceof Player player)) return;
    if (!(player.m_9236_() instanceof ServerLevel level)) return;

    // findActiveRogueRing checks the main inventory first, so if a player somehow holds two active
    // rings, only the first one found loses its progress.
    ItemStack ring = findActiveRogueRing(player);
    if (ring == null) return;

    CompoundTag tag = ring.m_41784_();
    int kills = tag.m_128451_("rogue_ring_kills");
    // Nothing is reset and no message is shown when the count is already 0, so dying without
    // progress makes no noise.
    if (kills <= 0) return; // no progress to lose

    tag.m_128405_("rogue_ring_kills", 0);
    // Only the kill count is reset; the 'primed' state is left intact.
    player.m_5661_(Component.m_237113_("You died! Rogue kill progress reset (" + kills + " lost).").m_130940_(ChatFormatting.DARK_RED), true);
    level.m_5594_(null, player.m_20183_(),
      SoundEvents.f_12018_, SoundSource.PLAYERS, 1.0f, 0.6f);
    level.m_8767_(new DustParticleOptions(CRIMSON, 2.0f),
      player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 30, 0.5, 0.8, 0.5, 0.02);
  }

  // ── MOB SPAWN: select Crimson Rogues near active ring wearers ──
  // Counter-based: every 5th qualifying spawn near a wearer becomes a Crimson Rogue. If none has been made for
  // NATURAL_ROGUE_TIMEOUT_TICKS, the next qualifying spawn is forced to become one. Challenge bosses, Dreadmire
  // bosses and runic mobs are never converted.
  @SubscribeEvent
  public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
    if (!(event.getEntity() instanceof Monster mob)) return;
    if (event.getLevel().m_5776_()) return;
    if (!(event.getLevel() instanceof ServerLevel level)) return;

    CompoundTag data = mob.getPersistentData();
    // Reinforcements already carry the rogue flag when they join the level, so they never advance
    // the spawn counter.
    if (data.m_128471_(CRIMSON_ROGUE)) return; // already a rogue (or reinforcement)
    if (data.m_128471_(CRIMSON_ROGUE_ROLLED)) return; // already counted once

    // Never convert Ancient Challenge bosses into Crimson Rogues
    if (mob.m_19880_().contains(ANCIENT_CHALLENGE_BOSS_TAG)) return;
    // Never convert Dreadmire bosses either.
    if (mob.m_19880_().contains("AncientDreadmireBoss")) return;
    // Never convert runic mobs into Crimson Rogues.
    if (RunicEnchantHandler.isRunic(mob)) return;

    // Only count mobs near an active Rogue Ring wearer
    if (findActiveRingWearer(mob, SPAWN_COUNT_RANGE) == null) return;

    // Consume the "counted" flag so this mob never rolls again.
    data.m_128379_(CRIMSON_ROGUE_ROLLED, true);

    spawnCounter++;

    long now = level.m_46467_();
    // Natural-rogue timer starts at 0, so the first qualifying spawn always becomes a rogue.
    boolean timedOut = lastNaturalRogueTime == 0
      || (now - lastNaturalRogueTime) >= NATURAL_ROGUE_TIMEOUT_TICKS;
    // Both the counter and the timer reset on every conversion, whether the counter or the timeout
    // caused it.
    if (spawnCounter >= ROGUE_EVERY_N_SPAWNS || timedOut) {
      spawnCounter = 0;
      lastNaturalRogueTime = now;
      becomeCrimsonRogue(mob, level);
    }
  }

  private static void becomeCrimsonRogue(Monster mob, ServerLevel level) {
    CompoundTag data = mob.getPersistentData();
    data.m_128379_(CRIMSON_ROGUE, true);
    // A cooldown end of 0 is at or below any game time, so this rogue can spawn a reinforcement on
    // the very next qualifying death.
    data.m_128356_(ROGUE_SPAWN_COOLDOWN_END, 0); // seed cooldown so the first trigger can spawn immediately

    // Enchant the mob's equipment (weapon + armor)
    enforceRogueLoadout(mob, level);

    // Spawn particles & sound to signal the Rogue Mode activation
    level.m_5594_(null, mob.m_20183_(), SoundEvents.f_12563_, SoundSource.HOSTILE, 0.5f, 1.7f);
    level.m_8767_(new DustParticleOptions(CRIMSON, 1.5f),
      mob.m_20185_(), mob.m_20186_() + 1.0, mob.m_20189_(), 25, 0.4, 0.6, 0.4, 0.08);
    level.m_8767_(ParticleTypes.f_123815_,
      mob.m_20185_(), mob.m_20186_() + 1.0, mob.m_20189_(), 10, 0.4, 0.6, 0.4, 0.1);
  }

  // ── ENTITY TICK: Rogue Mode visual effect ──

  @SubscribeEvent
  public static void onLivingTick(LivingEvent.LivingTickEvent event) {
    if (event.getEntity().m_9236_().m_5776_()) return;
    if (!(event.getEntity() instanceof Monster mob)) return;
    if (!mob.getPersistentData().m_128471_(CRIMSON_ROGUE)) return;

    ServerLevel level = (ServerLevel) mob.m_9236_();

    // Particles every 2 ticks (10/sec) around mid-body
    if (mob.f_19797_ % 2 == 0) {
      level.m_8767_(ParticleTypes.f_123784_,
        mob.m_20185_(), mob.m_20186_() + mob.m_20206_() * 0.5, mob.m_20189_(),
        2, mob.m_20205_() * 0.5, mob.m_20206_() * 0.3, mob.m_20205_() * 0.5, 0.01);
    }
    // Faint thematic tint sparkle every 10 ticks (2/sec)
    if (mob.f_19797_ % 10 == 0) {
      level.m_8767_(new DustParticleOptions(CRIMSON, 1.2f),
        mob.m_20185_(), mob.m_20186_() + mob.m_20206_() * 0.6, mob.m_20189_(),
        3, 0.25, 0.35, 0.25, 0.0);
    }
  }

  /**
   * Creates a {@link DifficultyInstance} on Hard with very large day and inhabited times and a full moon factor, so spawn finalization treats the mob as spawning in a long-played Hard world.
   */
  private static DifficultyInstance maxedDifficulty() {
    return new DifficultyInstance(Difficulty.HARD, 1_000_000_000L, 1_000_000_000L, 1.0f);
  }

  // ── ENTITY DEATH: Rogue kill credit + chain-spawn reinforcement ──

  @SubscribeEvent
  public static void onLivingDeath(LivingDeathEvent event) {
    if (event.getEntity().m_9236_().m_5776_()) return;
    if (!(event.getEntity() instanceof Monster mob)) return;
    if (!(mob.m_9236_() instanceof ServerLevel level)) return;

    CompoundTag data = mob.getPersistentData();
    boolean dyingIsRogue = data.m_128471_(CRIMSON_ROGUE);

    // ── Rogue Ring: credit the killer's ring if the dying mob is a rogue ──
    if (dyingIsRogue && event.getSource().m_7639_() instanceof Player player) {
      ItemStack ring = findActiveRogueRing(player);
      if (ring != null) {
        creditKill(ring, player, level);
      }
    }

    // The kill credit above runs first, so a rogue death still counts toward the ring even though
    // it never leads to a reinforcement.
    if (dyingIsRogue) return; // rogue deaths never trigger reinforcements

    // ── Chain-spawn reinforcement ──
    if (!(event.getSource().m_7639_() instanceof Player)) return;
    if (findActiveRingWearer(mob) == null) return;

    // Only one summon at a time: ignore deaths while any summon is still alive.
    if (hasActiveSummon(level)) return;

    long now = level.m_46467_();
    List<Monster> rogues = level.m_6443_(Monster.class,
      mob.m_20191_().m_82400_(DEATH_TRIGGER_RANGE),
      r -> r != mob && r.m_6084_() && r.getPersistentData().m_128471_(CRIMSON_ROGUE));

    for (Monster rogue : rogues) {
      CompoundTag rogueData = rogue.getPersistentData();
      // A missing cooldown key reads as 0, so a rogue with no recorded cooldown can always
      // trigger. Only the first rogue whose cooldown has passed spawns a reinforcement, and its
      // cooldown moves forward before the spawn.
      if (now >= rogueData.m_128454_(ROGUE_SPAWN_COOLDOWN_END)) {
        rogueData.m_128356_(ROGUE_SPAWN_COOLDOWN_END, now + SPAWN_COOLDOWN_TICKS);
        spawnReinforcement(rogue, level);
        break;
      }
    }
  }

  // ── Rogue Ring internals ──
  private static void creditKill(ItemStack ring, Player player, ServerLevel level) {
    CompoundTag tag = ring.m_41784_();
    int kills = tag.m_128451_("rogue_ring_kills") + 1;
    tag.m_128405_("rogue_ring_kills", kills);

    player.m_5661_(Component.m_237113_(kills + " / 50 Rogue Kills")
      .m_130940_(ChatFormatting.DARK_RED), true);
    level.m_5594_(null, player.m_20183_(),
      SoundEvents.f_11871_, SoundSource.PLAYERS, 0.8f, 0.3f + kills * 0.02f);

    // Priming happens only once. Passing 50 kills turns the ring inactive, so it stops converting
    // spawns and stops drawing reinforcements, and later kills cannot trigger priming again.
    if (kills >= RogueRingItem.KILLS_REQUIRED && !tag.m_128471_("rogue_ring_primed")) {
      tag.m_128379_("rogue_ring_primed", true);
      tag.m_128379_("rogue_ring_active", false);
      level.m_5594_(null, player.m_20183_(),
        SoundEvents.f_12496_, SoundSource.PLAYERS, 1.0f, 1.0f);
      level.m_8767_(ParticleTypes.f_123815_,
        player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
        30, 0.5, 0.8, 0.5, 0.15);
      level.m_8767_(new DustParticleOptions(CRIMSON, 2.0f),
        player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
        50, 0.6, 0.9, 0.6, 0.1);
    }
  }

  private static void spawnReinforcement(Monster rogue, ServerLevel level) {
    // Pick a non-boss modded monster type; fall back to vanilla mobs if none are available.
    EntityType<?> type = pickModdedMonsterType(level);
    if (type == null) {
      EntityType<?>[] fallbacks = {
        EntityType.f_20501_, EntityType.f_20458_, EntityType.f_20524_, EntityType.f_20481_
      };
      // The fallback is used only when the modded pool is empty, either because no type passed the
      // filters or because instantiation failed for all of them.
      type = fallbacks[level.f_46441_.m_188503_(fallbacks.length)];
    }

    Entity ent = type.m_20615_(level);
    // A type that does not create a Monster is thrown away. The discard stops a stray entity from
    // being left behind, and no reinforcement is made for this death.
    if (!(ent instanceof Monster reinforcement)) {
      if (ent != null) ent.m_146870_();
      return;
    }

    double angle = level.f_46441_.m_188500_() * Math.PI * 2;
    // The distance is uniform between 2.5 and 5.0 blocks. The spawn height is the rogue's own,
    // with no ground check.
    double dist  = SPAWN_MIN_DISTANCE + level.f_46441_.m_188500_() * (SPAWN_MAX_DISTANCE - SPAWN_MIN_DISTANCE);
    double x = rogue.m_20185_() + Math.cos(angle) * dist;
    double z = rogue.m_20189_() + Math.sin(angle) * dist;

    reinforcement.m_7678_(x, rogue.m_20186_(), z, level.f_46441_.m_188501_() * 360f, 0f);
    // finalizeSpawn runs before the HP cap and before the loadout, so any equipment or attribute
    // boosts it adds get capped and enchanted afterward.
    reinforcement.m_6518_(level, maxedDifficulty(), MobSpawnType.REINFORCEMENT, null, null);

    // Hard-cap max HP to 50 so high-HP modded mobs stay beatable.
    capSummonHealth(reinforcement);

    // Equip and enchant the reinforcement
    enforceRogueLoadout(reinforcement, level);

    // Propagate rogue state to the reinforcement and all passengers. ROGUE_SPAWN_COOLDOWN_END is seeded to "now" so these mobs can trigger a reinforcement right away. ROGUE_IS_SUMMON marks them as summons for the one-summon-at-a-time check.
    for (Entity passenger : reinforcement.m_20197_()) {
      if (passenger instanceof Monster rider) {
        CompoundTag riderData = rider.getPersistentData();
        riderData.m_128379_(CRIMSON_ROGUE, true);
        riderData.m_128379_(ROGUE_IS_SUMMON, true);
        riderData.m_128356_(ROGUE_SPAWN_COOLDOWN_END, level.m_46467_());
        capSummonHealth(rider);
        enforceRogueLoadout(rider, level);
      }
    }
    CompoundTag rData = reinforcement.getPersistentData();
    rData.m_128379_(CRIMSON_ROGUE, true);
    rData.m_128379_(ROGUE_IS_SUMMON, true);
    rData.m_128356_(ROGUE_SPAWN_COOLDOWN_END, level.m_46467_());

    // Instantly zero-in on a nearby active Rogue Ring wearer
    Player target = findActiveRingWearer(rogue);
    if (target != null) reinforcement.m_6710_(target);

    // The entity and its riders are added to the level only after they have been positioned, tagged
    // and equipped, so the join handler sees the rogue flag and skips them.
    level.m_47205_(reinforcement);
    level.m_5594_(null, reinforcement.m_20183_(),
      SoundEvents.f_11868_, SoundSource.HOSTILE, 1.0f, 0.8f);
    level.m_8767_(ParticleTypes.f_123759_, x, rogue.m_20186_() + 1.0, z, 10, 0.3, 0.4, 0.3, 0.02);
    level.m_8767_(new DustParticleOptions(CRIMSON, 1.4f), x, rogue.m_20186_() + 1.2, z, 12, 0.35, 0.45, 0.35, 0.05);
  }

  /** Gives a mob with no equipment at all a main-hand item, then enchants every unenchanted equipped item, with higher power for hand items than for armor. */
  private static void enforceRogueLoadout(Monster mob, ServerLevel level) {
    RandomSource random = level.m_213780_();

    // Mobs with every slot empty get a main-hand item.
    boolean bare = true;
    // Any item in any slot, armor included, means the mob is not bare. Only a mob with every slot
    // empty receives the main-hand item.
    for (EquipmentSlot slot : EquipmentSlot.values()) {
      if (!mob.m_6844_(slot).m_41619_()) {
        bare = false;
        break;
      }
    }
    if (bare) {
      mob.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42383_));
    }

    for (EquipmentSlot slot : EquipmentSlot.values()) {
      ItemStack stack = mob.m_6844_(slot);
      // Items that already carry enchantments are left as they are, so running this again on the
      // same mob changes nothing it has already enchanted.
      if (stack.m_41619_() || stack.m_41793_()) continue;
      boolean weapon = slot.m_20743_() == EquipmentSlot.Type.HAND;
      // The bounds are inclusive: hand items get power 16–23 and armor 11–17, since nextInt
      // excludes its argument and the +1 covers the top value.
      int power = weapon
        ? WEAPON_ENCHANT_MIN_POWER + random.m_188503_(WEAPON_ENCHANT_MAX_POWER - WEAPON_ENCHANT_MIN_POWER + 1)
        : ARMOR_ENCHANT_MIN_POWER  + random.m_188503_(ARMOR_ENCHANT_MAX_POWER  - ARMOR_ENCHANT_MIN_POWER  + 1);
      EnchantmentHelper.m_220292_(random, stack, power, false);
    }
  }

  /** Sets the mob's max HP to at most 50. If the mob's max HP is already below or equal to 50 nothing is changed. The health change is applied as a modifier keyed to a fixed UUID. */
  private static void capSummonHealth(Monster mob) {
    // Only mobs with max HP above 50 are touched. The modifier adds 50 minus the current max, e.g.
    // 120 HP gives -70, so the attribute ends at exactly 50 while any other modifiers on it stay
    // in place.
    if (mob.m_21233_() <= 50) return;
    AttributeInstance maxHealth = mob.m_21051_(Attributes.f_22276_);
    if (maxHealth == null) return;
    // The modifier reuses one UUID, so each mob carries at most one cap. Applying it again to the
    // same mob would clash with the one already there instead of stacking.
    AttributeModifier cap = new AttributeModifier(
      ROGUE_HEALTH_CAP_UUID,
      "Rogue Summon Health Cap",
      50.0 - mob.m_21233_(),
      AttributeModifier.Operation.ADDITION
    );
    maxHealth.m_22118_(cap);
    // The current health is set to 50 after the cap, so a mob that spawned above 50 starts at full
    // health under the new maximum.
    mob.m_21153_(50.0f);
  }

  // finds an active Rogue Ring wearer within the default ring range (64 blocks).
  private static Player findActiveRingWearer(Entity entity) {
    return findActiveRingWearer(entity, RING_RANGE);
  }

  private static Player findActiveRingWearer(Entity entity, double range) {
    for (Player player : entity.m_9236_().m_45976_(
        Player.class, entity.m_20191_().m_82400_(range))) {
      // Spectators are skipped, so a spectating wearer neither counts spawns nor draws
      // reinforcements.
      if (player.m_5833_()) continue;
      if (hasActiveRogueRing(player)) return player;
    }
    return null;
  }

  // returns true if ANY alive rogue summon exists anywhere in the level.
  private static boolean hasActiveSummon(ServerLevel level) {
    // This walks every loaded entity in the level on each qualifying death, and a summon anywhere
    // in the level blocks new reinforcements.
    for (Entity e : level.m_8583_()) {
      if (e instanceof Monster m && m.m_6084_() && m.getPersistentData().m_128471_(ROGUE_IS_SUMMON)) {
        return true;
      }
    }
    return false;
  }

  public static boolean hasActiveRogueRing(Player player) {
    return findActiveRogueRing(player) != null;
  }

  private static ItemStack findActiveRogueRing(Player player) {
    for (ItemStack stack : player.m_150109_().f_35974_) {
      if (RogueRingItem.isRogueRing(stack) && stack.m_41784_().m_128471_("rogue_ring_active")) {
        return stack;
      }
    }
    for (ItemStack stack : player.m_150109_().f_35976_) {
      if (RogueRingItem.isRogueRing(stack) && stack.m_41784_().m_128471_("rogue_ring_active")) {
        return stack;
      }
    }
    return null;
  }

  private static EntityType<?> pickModdedMonsterType(ServerLevel level) {
    // The pool is built once per server run from the first level passed in, then reused for all
    // later calls. The filter checks run only when the pool is built.
    if (MODDED_MONSTER_POOL == null) {
      MODDED_MONSTER_POOL = new ArrayList<>();
      for (EntityType<?> type : ForgeRegistries.ENTITY_TYPES.getValues()) {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(type);
        if (key == null) continue;
        String id = key.toString();
        boolean inAllowlist = !ALLOWED_POOL_IDS.isEmpty()
          ? ALLOWED_POOL_IDS.contains(id)
          : !key.m_135827_().equals("minecraft");
        if (!inAllowlist) continue;
        if (BLOCKED_POOL_IDS.contains(id)) continue;
        // Filter out boss-tier mobs from the reinforcement pool.
        try {
          // A throwaway instance is created just to read its max HP and fields, then discarded.
          // Types that throw on creation are left out of the pool.
          Entity testEntity = type.m_20615_(level);
          if (testEntity instanceof Monster testMob) {
            boolean boss = isBossSummon(testMob);
            if (!boss) {
              MODDED_MONSTER_POOL.add(type);
            }
          }
          // Types whose instance is not a Monster are discarded here without being added to the
          // pool.
          if (testEntity != null) testEntity.m_146870_();
        } catch (Exception ignored) {
          // Entity type failed to instantiate, skip it
        }
      }
    }
    if (MODDED_MONSTER_POOL.isEmpty()) return null;
    return MODDED_MONSTER_POOL.get(level.f_46441_.m_188503_(MODDED_MONSTER_POOL.size()));
  }

  // ── Boss detection for summon exclusion ──

  /** Cache of non-static {@link BossEvent} fields per entity class, so the reflective lookup runs once per class.
   */
  private static final Map<Class<?>, List<Field>> BOSS_BAR_FIELD_CACHE = new HashMap<>();

  /** Returns true if the given mob should be treated as a "boss" and excluded from the reinforcement pool. Two independent signals, either flips the answer to true:
   *
   * <ol>
   *   <li><b>High max HP.</b> Anything above {@link #BOSS_TIER_HEALTH} is treated as a boss.</li>
   *   <li><b>Declared {@link net.minecraft.world.BossEvent} field.</b> Any non-static field of a {@link net.minecraft.world.BossEvent} type in the class hierarchy marks the mob as a boss.</li>
   * </ol>
   */
  private static boolean isBossSummon(Monster mob) {
    // This uses the HP the fresh test instance has, before any spawn finalization. A mob at
    // exactly 100 is not a boss by this check.
    if (mob.m_21233_() > BOSS_TIER_HEALTH) return true;
    return !getBossBarFields(mob.getClass()).isEmpty();
  }

  private static List<Field> getBossBarFields(Class<?> entityClass) {
    // The cache is a plain HashMap with no locking, so this lookup assumes it is only called from
    // one thread.
    return BOSS_BAR_FIELD_CACHE.computeIfAbsent(entityClass, clazz -> {
      List<Field> fields = new ArrayList<>();
      // The walk covers superclasses up to Object, so a boss bar field declared in a parent class
      // also marks subclasses as bosses.
      for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
        for (Field field : c.getDeclaredFields()) {
          if (Modifier.isStatic(field.getModifiers())) continue;
          if (BossEvent.class.isAssignableFrom(field.getType())) {
            try {
              // A field whose accessibility cannot be changed is left out. If that was the class's
              // only boss bar field, the mob is not treated as a boss.
              field.setAccessible(true);
              fields.add(field);
            } catch (Exception ignored) {
            }
          }
        }
      }
      return fields;
    });
  }
}
