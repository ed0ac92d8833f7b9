/*
 * Implements a ring item that keeps all of its state in its stack's tag. The ring moves between
 * three phases: an active objective, a failed state, and a primed state that holds a treasure
 * source and a pending reward. Each inventory tick checks the boss deadline, refreshes the boss
 * display through AncientDreadmireHandler, and penalises swings that hit nothing while a monster
 * is near. The Forge attack event sets the per-swing hit flag that this tick check reads and
 * clears. Completing a held use dispatches on the phase to an emergency reset, a paid re-roll of
 * the treasure source, or a loot roll from the stored table.
 */
package net.garravio.ancestralenchants.flames;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Subscribed on the Forge bus so the static onAttackEntity receives attack events. All other state
 * is per stack, except the loot-table cache, which every instance shares.
 */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public class AncientDreadmireRingItem extends Item {

    /**
     * Keys inside the stack's tag. They are public so code outside this class can use the same
     * names. Changing a string leaves data saved on existing rings under the old key.
     */
    public static final String TAG_KILLS = "AncientDreadKills";
    public static final String TAG_BOSSES_DEFEATED = "AncientDreadBossesDefeated";
    public static final String TAG_BOSS_UUID = "AncientDreadBossUUID";
    public static final String TAG_BOSS_END_TIME = "AncientDreadBossEndTime";
    public static final String TAG_PRIMED = "AncientDreadPrimed";
    public static final String TAG_REWARD_READY = "AncientDreadRewardReady";
    public static final String TAG_TREASURE_CHANCE = "AncientDreadTreasureChance";
    public static final String TAG_TREASURE_TABLE = "AncientDreadTreasureTable";
    public static final String TAG_FAILED = "AncientDreadFailed";
    public static final String TAG_LAST_SWING_TIME = "AncientDreadLastSwing";
    public static final String TAG_HIT_THIS_SWING = "AncientDreadHitSwing";
    public static final String TAG_LAST_MISS_TICK = "AncientDreadLastMiss";

    /**
     * KILLS_PER_BOSS and MAX_BOSSES only shape tooltip text here. MAX_BOSSES also sets how many
     * progress boxes are drawn.
     */
    private static final int KILLS_PER_BOSS = 50;
    private static final int MAX_BOSSES = 4;
    /**
     * At 20 ticks per second, 4200 ticks is 210 seconds, or three and a half minutes.
     */
    public static final int BOSS_TIME_LIMIT_TICKS = 4200;
    private static final int MAX_DURABILITY = 25;
    /**
     * Measured in world ticks against TAG_LAST_MISS_TICK, not in swings.
     */
    private static final int MISS_COOLDOWN = 10;
    /**
     * Checked both when use starts and when it completes, but deducted only on completion.
     */
    private static final int REROLL_XP_LEVELS = 7;

    /**
     * Shared by every ring and every level. Only getTreasureLootTables assigns it: once, on its
     * first call, and the list is reused from then on.
     */
    private static List<ResourceLocation> cachedLootTables = null;

    public AncientDreadmireRingItem(Properties properties) {
        super(properties.m_41503_(MAX_DURABILITY));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // True only while a reward waits or the challenge has failed. A stack with no tag gives
        // false.
        return tag != null && (tag.m_128471_(TAG_REWARD_READY) || tag.m_128471_(TAG_FAILED));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The failed check comes first, so a failed ring shows only the failure and reset lines
        // and returns before any primed or progress text.
        CompoundTag tag = stack.m_41784_();
        if (tag.m_128471_(TAG_FAILED)) {
            tooltip.add(Component.m_237113_("Challenge Failed!").m_130940_(ChatFormatting.RED));
            tooltip.add(Component.m_237113_("Hold Right-Click to emergency reset.").m_130940_(ChatFormatting.YELLOW));
            return;
        }
        boolean primed = tag.m_128471_(TAG_PRIMED);
        if (primed) {
            if (tag.m_128471_(TAG_REWARD_READY)) {
                tooltip.add(Component.m_237113_("Reward Ready! Right-Click to claim.").m_130940_(ChatFormatting.LIGHT_PURPLE));
            } else {
                tooltip.add(Component.m_237113_("Primed — Radiates Ancient Treasure Energy").m_130940_(ChatFormatting.LIGHT_PURPLE));
                // An empty source string, as on a ring with no stored table, leaves out the Source
                // line.
                String tableId = tag.m_128461_(TAG_TREASURE_TABLE);
                if (!tableId.isEmpty()) tooltip.add(Component.m_237113_("Source: " + formatLootTableName(tableId)).m_130940_(ChatFormatting.AQUA));
                tooltip.add(Component.m_237113_("Drops treasure from >10 heart mobs.").m_130940_(ChatFormatting.GOLD));
                tooltip.add(Component.m_237113_("Hold Right-Click: re-roll source (" + REROLL_XP_LEVELS + " levels).").m_130940_(ChatFormatting.YELLOW));
            }
            return;
        }
        int bossesDefeated = tag.m_128451_(TAG_BOSSES_DEFEATED);
        StringBuilder cubes = new StringBuilder();
        // Draws one filled box per defeated boss: 2 defeated with MAX_BOSSES at 4 gives ■■□□.
        // Counts above 4 still draw only four boxes, all filled.
        for (int i = 0; i < MAX_BOSSES; i++) { if (i < bossesDefeated) cubes.append("■"); else cubes.append("□"); }
        tooltip.add(Component.m_237113_("Ancient Dreadmire Objective").m_130940_(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.m_237113_(cubes.toString().trim()).m_130940_(ChatFormatting.GOLD));
        if (tag.m_128403_(TAG_BOSS_UUID)) {
            tooltip.add(Component.m_237113_("Boss active! Defeat it quickly!").m_130940_(ChatFormatting.RED));
        } else {
            tooltip.add(Component.m_237113_("Defeat " + MAX_BOSSES + " bosses (1 every " + KILLS_PER_BOSS + " kills).").m_130940_(ChatFormatting.GRAY));
        }
        tooltip.add(Component.m_237113_("A miss afflicts you with Dreadmire.").m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237113_("Hold Right-Click to emergency reset.").m_130940_(ChatFormatting.YELLOW));
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().m_5776_()) return;
        // Marks every ring anywhere in the inventory, not just a held one, so all carried rings
        // share the same hit result. Primed and failed rings are skipped because their tick logic
        // returns before it reads the flag.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_41720_() instanceof AncientDreadmireRingItem) {
                CompoundTag tag = stack.m_41784_();
                if (!tag.m_128471_(TAG_PRIMED) && !tag.m_128471_(TAG_FAILED)) {
                    tag.m_128379_(TAG_HIT_THIS_SWING, true);
                }
            }
        }
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        if (level.m_5776_()) return;
        if (entity instanceof Player player) {
            CompoundTag tag = stack.m_41784_();
            // Primed rings skip all challenge logic, including the boss deadline and miss
            // detection.
            if (tag.m_128471_(TAG_PRIMED)) return;
            if (tag.m_128471_(TAG_FAILED)) {
                // While failed, kills are zeroed on every tick, and failChallenge is called again
                // as long as a boss UUID is still stored.
                tag.m_128405_(TAG_KILLS, 0);
                if (tag.m_128403_(TAG_BOSS_UUID)) { AncientDreadmireHandler.failChallenge(stack, player); }
                return;
            }
            if (tag.m_128403_(TAG_BOSS_UUID)) {
                long endTime = tag.m_128454_(TAG_BOSS_END_TIME);
                // The deadline is an absolute world time read from TAG_BOSS_END_TIME.
                // failChallenge runs before TAG_FAILED is set, and the return skips miss detection
                // for this tick.
                if (level.m_46467_() >= endTime) {
                    player.m_5661_(Component.m_237113_("The Ancient Boss escaped! Hold Right-Click with the ring to reset it.").m_130940_(ChatFormatting.RED), true);
                    level.m_5594_(null, player.m_20183_(), SoundEvents.f_12556_, SoundSource.PLAYERS, 1.0F, 0.5F);
                    AncientDreadmireHandler.failChallenge(stack, player);
                    tag.m_128379_(TAG_FAILED, true);
                    return;
                }
                AncientDreadmireHandler.updateBossBar(player, stack);
            }
            // The value is written to TAG_LAST_SWING_TIME at the end of every tick so the next
            // tick can see a step from 0 to 1. On the first tick the key is only seeded, so no
            // swing is judged then.
            int currentSwingTime = player.f_20913_;
            if (!tag.m_128441_(TAG_LAST_SWING_TIME)) {
                tag.m_128405_(TAG_LAST_SWING_TIME, currentSwingTime);
            } else {
                int lastSwingTime = tag.m_128451_(TAG_LAST_SWING_TIME);
                // A new swing has started; if no attack was registered for it, treat it as a miss
                if (currentSwingTime == 1 && lastSwingTime == 0) {
                    // The flag is read and cleared together, so each detected swing start consumes
                    // whatever hits onAttackEntity recorded since the previous one.
                    boolean hit = tag.m_128471_(TAG_HIT_THIS_SWING);
                    tag.m_128379_(TAG_HIT_THIS_SWING, false);
                    if (!hit) {
                        ItemStack mainHand = player.m_21205_();
                        Item item = mainHand.m_41720_();
                        // A miss counts only when one of these weapon types is in the main hand
                        // and at least one Monster lies within the player's box grown by 5 blocks
                        // each way. Empty-handed swings, or swings with no monster near, are never
                        // penalised.
                        boolean isWeapon = item instanceof SwordItem || item instanceof AxeItem || item instanceof BowItem || item instanceof CrossbowItem || item instanceof TridentItem;
                        if (isWeapon) { AABB box = player.m_20191_().m_82400_(5.0); List<Monster> mobs = player.m_9236_().m_45976_(Monster.class, box); if (!mobs.isEmpty()) { handleMiss(player, stack); } }
                    }
                }
            }
            tag.m_128405_(TAG_LAST_SWING_TIME, currentSwingTime);
        }
    }

    /**
     * Ignores misses within MISS_COOLDOWN ticks of the last accepted one. With a miss accepted at
     * tick 100, one at tick 105 is dropped (5 < 10) and one at tick 110 is accepted. An accepted
     * miss stores an end tick 60 ticks ahead under DreadmireEnd in the player's persistent data,
     * then plays a sound and shows purple dust one block above the feet.
     */
    private static void handleMiss(Player player, ItemStack ring) {
        CompoundTag tag = ring.m_41784_();
        long currentTick = player.m_9236_().m_46467_();
        if (tag.m_128441_(TAG_LAST_MISS_TICK) && currentTick - tag.m_128454_(TAG_LAST_MISS_TICK) < MISS_COOLDOWN) return;
        tag.m_128356_(TAG_LAST_MISS_TICK, currentTick);
        CompoundTag playerData = player.getPersistentData();
        playerData.m_128356_("DreadmireEnd", currentTick + 60L);
        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_5594_(null, player.m_20183_(), SoundEvents.f_12394_, SoundSource.PLAYERS, 0.7F, 0.6F);
            DustParticleOptions dust = new DustParticleOptions(new Vector3f(0.4F, 0.0F, 0.5F), 1.2F);
            serverLevel.m_8767_(dust, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 10, 0.4, 0.6, 0.4, 0.03);
        }
    }

    @Override
    public int m_8105_(ItemStack stack) { return 20; }

    @Override
    public UseAnim m_6164_(ItemStack stack) { return UseAnim.BRUSH; }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        CompoundTag tag = stack.m_41784_();
        if (tag.m_128471_(TAG_REWARD_READY)) {
            if (!level.f_46443_) level.m_5594_(null, player.m_20183_(), SoundEvents.f_12288_, SoundSource.PLAYERS, 0.6F, 2.0F);
            player.m_6672_(hand);
            return InteractionResultHolder.m_19096_(stack);
        }
        if (tag.m_128471_(TAG_PRIMED)) {
            // A player without enough levels is refused before the hold begins. rerollPrimeTable
            // checks again because levels can change before the hold completes.
            if (player.f_36078_ < REROLL_XP_LEVELS) {
                if (!level.f_46443_) { player.m_5661_(Component.m_237113_("Not enough levels! Re-roll costs " + REROLL_XP_LEVELS + ".").m_130940_(ChatFormatting.RED), true); level.m_5594_(null, player.m_20183_(), SoundEvents.f_12507_, SoundSource.PLAYERS, 0.8F, 1.0F); }
                return InteractionResultHolder.m_19100_(stack);
            }
            if (!level.f_46443_) level.m_5594_(null, player.m_20183_(), SoundEvents.f_12288_, SoundSource.PLAYERS, 0.6F, 2.0F);
            player.m_6672_(hand);
            return InteractionResultHolder.m_19096_(stack);
        }
        if (!tag.m_128471_(TAG_PRIMED)) {
            if (!level.f_46443_) level.m_5594_(null, player.m_20183_(), SoundEvents.f_12288_, SoundSource.PLAYERS, 0.6F, 2.0F);
            player.m_6672_(hand);
            return InteractionResultHolder.m_19096_(stack);
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remainingUseTicks) {
        // Runs only when f_46443_ is true, the reverse of the guard in the other use methods. Each
        // call adds one particle at the entity's mid-height with a random sideways drift of at
        // most 0.1 either way.
        if (!level.f_46443_) return;
        double x = entity.m_20185_(), y = entity.m_20186_() + entity.m_20206_() / 2.0, z = entity.m_20189_();
        level.m_7106_(ParticleTypes.f_123785_, x, y, z, (entity.m_217043_().m_188500_() - 0.5) * 0.2, 0.1, (entity.m_217043_().m_188500_() - 0.5) * 0.2);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        if (!(entity instanceof Player player)) return stack;
        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128471_(TAG_PRIMED)) {
            if (!level.f_46443_) performEmergencyReset(player, stack, level);
            return stack;
        }
        if (!tag.m_128471_(TAG_REWARD_READY)) {
            if (!level.f_46443_) rerollPrimeTable(player, stack, level);
            return stack;
        }
        if (tag.m_128471_(TAG_REWARD_READY) && !level.f_46443_) {
            String tableIdStr = tag.m_128461_(TAG_TREASURE_TABLE);
            // If this gives null, the loot is skipped, yet the code below still picks a new table
            // and chance and clears the reward. The reward is used up either way.
            ResourceLocation rl = ResourceLocation.m_135820_(tableIdStr);
            if (rl != null && level instanceof ServerLevel serverLevel) {
                LootTable lootTable = serverLevel.m_7654_().m_278653_().m_278676_(rl);
                LootParams lootParams = new LootParams.Builder(serverLevel).m_287286_(LootContextParams.f_81460_, player.m_20182_()).m_287286_(LootContextParams.f_81455_, player).m_287239_(player.m_36336_()).m_287235_(LootContextParamSets.f_81411_);
                List<ItemStack> generatedItems = lootTable.m_287195_(lootParams);
                // Empty stacks and anything isBlacklisted rejects are discarded, and the rest go
                // straight to the player.
                for (ItemStack generated : generatedItems) { if (!generated.m_41619_() && !isBlacklisted(generated)) player.m_19983_(generated); }
            }
            // Picks the next source uniformly from all chest tables. Unlike a re-roll, it may
            // repeat the table just claimed.
            if (level instanceof ServerLevel serverLevel) { List<ResourceLocation> tables = getTreasureLootTables(serverLevel); ResourceLocation chosen = tables.get(serverLevel.f_46441_.m_188503_(tables.size())); tag.m_128359_(TAG_TREASURE_TABLE, chosen.toString()); }
            // The new chance is uniform between 0.02 and 0.05: a random value of 0.5 gives 0.02 +
            // 0.015 = 0.035.
            float chance = 0.02F + (level.f_46441_.m_188501_() * 0.03F);
            tag.m_128350_(TAG_TREASURE_CHANCE, chance);
            tag.m_128379_(TAG_REWARD_READY, false);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12496_, SoundSource.PLAYERS, 1.0F, 1.0F);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 1.2F, 1.5F);
            player.m_36335_().m_41524_(stack.m_41720_(), 20);
        }
        return stack;
    }

    private static void rerollPrimeTable(Player player, ItemStack ring, Level level) {
        CompoundTag tag = ring.m_41784_();
        if (player.f_36078_ < REROLL_XP_LEVELS) {
            player.m_5661_(Component.m_237113_("Not enough levels! Re-roll costs " + REROLL_XP_LEVELS + ".").m_130940_(ChatFormatting.RED), true);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12507_, SoundSource.PLAYERS, 0.8F, 1.0F);
            return;
        }
        if (level instanceof ServerLevel serverLevel) {
            List<ResourceLocation> tables = getTreasureLootTables(serverLevel);
            ResourceLocation current = ResourceLocation.m_135820_(tag.m_128461_(TAG_TREASURE_TABLE));
            ResourceLocation chosen = tables.get(serverLevel.f_46441_.m_188503_(tables.size()));
            // With more than one table, redraws up to 8 times to avoid the current source, then
            // keeps whatever was drawn, so a repeat is still possible. A single-table list or a
            // null current source skips the redraws.
            if (tables.size() > 1 && current != null) { int i = 0; while (chosen.equals(current) && i < 8) { chosen = tables.get(serverLevel.f_46441_.m_188503_(tables.size())); i++; } }
            // Levels are taken only after a table is chosen, and only when the level is a
            // ServerLevel. Otherwise nothing is charged or changed.
            player.m_6749_(-REROLL_XP_LEVELS);
            tag.m_128359_(TAG_TREASURE_TABLE, chosen.toString());
            player.m_5661_(Component.m_237113_("Treasure re-rolled (-" + REROLL_XP_LEVELS + " levels): " + formatLootTableName(chosen.toString())).m_130940_(ChatFormatting.AQUA), true);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11871_, SoundSource.PLAYERS, 0.8F, 0.8F);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 1.0F, 1.5F);
            player.m_36335_().m_41524_(ring.m_41720_(), 20);
        }
    }

    private static void performEmergencyReset(Player player, ItemStack ring, Level level) {
        // Only reached for unprimed rings. failChallenge runs first, then every challenge key is
        // removed, which also lifts the failed state. The primed, reward and treasure keys are
        // left as they are.
        CompoundTag tag = ring.m_41784_();
        AncientDreadmireHandler.failChallenge(ring, player);
        tag.m_128473_(TAG_FAILED); tag.m_128473_(TAG_BOSS_UUID); tag.m_128473_(TAG_BOSS_END_TIME);
        tag.m_128473_(TAG_KILLS); tag.m_128473_(TAG_BOSSES_DEFEATED);
        tag.m_128473_(TAG_HIT_THIS_SWING); tag.m_128473_(TAG_LAST_SWING_TIME); tag.m_128473_(TAG_LAST_MISS_TICK);
        player.m_5661_(Component.m_237113_("The ring's energy settles. The challenge resets.").m_130940_(ChatFormatting.LIGHT_PURPLE), true);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 1.0F, 1.5F);
        player.m_36335_().m_41524_(ring.m_41720_(), 20);
    }

    private static String formatLootTableName(String tableId) {
        // Strips the namespace, the chests/ folder and underscores, then capitalises each word:
        // minecraft:chests/end_city_treasure becomes End City Treasure. Null or empty input gives
        // Unknown.
        if (tableId == null || tableId.isEmpty()) return "Unknown";
        String path = tableId; int colonIndex = path.indexOf(':'); if (colonIndex >= 0) path = path.substring(colonIndex + 1);
        path = path.replace("chests/", ""); path = path.replace('_', ' ');
        String[] words = path.split(" "); StringBuilder builder = new StringBuilder();
        // Empty pieces from repeated underscores are skipped, so no double spaces appear.
        for (String word : words) { if (!word.isEmpty()) { if (builder.length() > 0) builder.append(" "); builder.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1)); } }
        return builder.toString();
    }

    private static boolean isBlacklisted(ItemStack stack) {
        Item item = stack.m_41720_();
        // Whole gear families are refused by type, so a claimed reward never includes armour,
        // swords, diggers, bows, crossbows, tridents or shields.
        if (item instanceof ArmorItem || item instanceof SwordItem || item instanceof DiggerItem || item instanceof BowItem || item instanceof CrossbowItem || item instanceof TridentItem || item instanceof ShieldItem) return true;
        ResourceLocation rl = ForgeRegistries.ITEMS.getKey(item);
        // Name tests are substring matches on the lowercased registry path, so a path such as bowl
        // also matches bow.
        if (rl != null) { String path = rl.m_135815_().toLowerCase(); if (path.contains("fish")) return true; if (path.contains("bow") || path.contains("shield")) return true; }
        return false;
    }

    public static List<ResourceLocation> getTreasureLootTables(ServerLevel level) {
        // Once filled, the same list object is returned to every caller and every level, so
        // callers must not modify it.
        if (cachedLootTables != null) return cachedLootTables;
        List<ResourceLocation> tables = new ArrayList<>();
        MinecraftServer server = level.m_7654_();
        // Lists every .json resource under loot_tables in all namespaces. The keys keep the
        // loot_tables/ prefix and .json suffix, which the loop strips:
        // loot_tables/chests/simple_dungeon.json becomes chests/simple_dungeon in the same
        // namespace.
        Map<ResourceLocation, Resource> map = server.m_177941_().m_214159_("loot_tables", location -> location.m_135815_().endsWith(".json"));
        for (ResourceLocation rl : map.keySet()) {
            String path = rl.m_135815_();
            // Any path containing chests/ qualifies, including nested folders beneath it.
            if (path.contains("chests/")) {
                String tablePath = path.substring("loot_tables/".length(), path.length() - ".json".length());
                tables.add(new ResourceLocation(rl.m_135827_(), tablePath));
            }
        }
        // The fallback keeps the list non-empty, so the random index bound used by callers is
        // never 0.
        if (tables.isEmpty()) tables.add(new ResourceLocation("minecraft", "chests/end_city_treasure"));
        cachedLootTables = tables;
        return tables;
    }
}
