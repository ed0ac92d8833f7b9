/*
 * Tracks a carried ring's progress toward 100 monster kills and, once that goal is reached, turns
 * the ring into a treasure charm. The Forge death and attack events and the per-tick inventory
 * hook share state only through NBT keys on the ring stack. The attack and death handlers set the
 * hit flag, and the tick hook reads and clears it at the start of each new swing, passing a whiff
 * near monsters to handleMiss. Each credited kill removes one point of damage and adds one to the
 * counter. Reaching the goal below the damage cap primes the ring with a random drop chance and a
 * chest loot table, after which handlePrimedDrop rolls loot on kills.
 */
package net.garravio.ancestralenchants.flames;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public class DreadmireRingItem extends Item {

    /**
     * NBT keys stored on each ring stack, so a renamed key leaves existing rings without that
     * saved value.
     */
    public  static final String TAG_KILLS              = "DreadmireKills";
    public  static final String TAG_OBJECTIVE_DONE     = "DreadmireObjectiveDone";
    public  static final String TAG_LAST_SWING_TIME    = "DreadmireLastSwingTime";
    public  static final String TAG_HIT_THIS_SWING     = "DreadmireHitSwing";
    public  static final String TAG_LAST_MISS_TICK     = "DreadmireLastMiss";
    public  static final String TAG_PRIMED             = "DreadmirePrimed";
    public  static final String TAG_TREASURE_CHANCE    = "DreadmireTreasureChance";
    public  static final String TAG_TREASURE_TABLE     = "DreadmireTreasureTable";
    /**
     * Compared with >=, so a counter that somehow passes 100 still completes the objective.
     */
    private static final int    KILL_GOAL              = 100;
    /**
     * Damage ceiling shared by the constructor, the tooltip's integrity line and the shatter check
     * in handleMiss.
     */
    private static final int    MAX_DURABILITY         = 25;
    /**
     * Measured in level game-time ticks, as the difference between the current time and the stored
     * last-miss time.
     */
    private static final int    MISS_COOLDOWN          = 10;

    /**
     * Static and filled on the first priming, then never rebuilt, so every level and every later
     * priming reuse the same list for the life of the JVM.
     */
    private static List<ResourceLocation> cachedLootTables = null;

    public DreadmireRingItem(Properties properties) {
        super(properties.m_41503_(MAX_DURABILITY));
    }

    /**
     * Keeps every .json resource under loot_tables whose path contains chests/ and rebuilds its
     * table id from the file path.
     */
    private static List<ResourceLocation> getTreasureLootTables(ServerLevel level) {
        if (cachedLootTables != null) return cachedLootTables;
        List<ResourceLocation> tables = new ArrayList<>();
        MinecraftServer server = level.m_7654_();
        Map<ResourceLocation, Resource> resources = server.m_177941_()
                .m_214159_("loot_tables", rl -> rl.m_135815_().endsWith(".json"));
        for (ResourceLocation rl : resources.keySet()) {
            String path = rl.m_135815_();
            if (!path.contains("chests/")) continue;
            // Strips the folder prefix and the extension, e.g.
            // loot_tables/chests/simple_dungeon.json becomes chests/simple_dungeon in the file's
            // own namespace.
            String tablePath = path.substring("loot_tables/".length(), path.length() - ".json".length());
            tables.add(new ResourceLocation(rl.m_135827_(), tablePath));
        }
        // Falls back to a single known table so the random pick in onLivingDeath never draws from
        // an empty list.
        if (tables.isEmpty()) {
            tables.add(new ResourceLocation("minecraft", "chests/end_city_treasure"));
        }
        cachedLootTables = tables;
        return tables;
    }

    /**
     * Primed rings are also marked complete, so only rings still working toward the goal count
     * here.
     */
    public static boolean hasRing(Player player) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_41720_() instanceof DreadmireRingItem && !isComplete(stack)) return true;
        }
        return false;
    }

    @Nullable
    public static ItemStack getActiveRing(Player player) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            // Returns the first qualifying stack in slot order, so with several unfinished rings
            // only that one gains kills or takes miss damage.
            if (stack.m_41720_() instanceof DreadmireRingItem && !isComplete(stack) && !isPrimed(stack)) {
                return stack;
            }
        }
        return null;
    }

    /**
     * Every primed ring is returned, and onLivingDeath rolls each of them separately on a kill.
     */
    public static List<ItemStack> getPrimedRings(Player player) {
        List<ItemStack> rings = new ArrayList<>();
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_41720_() instanceof DreadmireRingItem && isPrimed(stack)) {
                rings.add(stack);
            }
        }
        return rings;
    }

    private static boolean isActiveRing(Player player, ItemStack stack) {
        ItemStack active = getActiveRing(player);
        // Compares by identity because the tick hook runs for every ring stack, and only the
        // instance chosen by getActiveRing may track swings.
        return active == stack;
    }

    /**
     * A ring with no such key reads as false, so a fresh ring counts as unfinished.
     */
    public static boolean isComplete(ItemStack stack) {
        return stack.m_41784_().m_128471_(TAG_OBJECTIVE_DONE);
    }

    public static boolean isPrimed(ItemStack stack) {
        return stack.m_41784_().m_128471_(TAG_PRIMED);
    }

    public static int getKills(ItemStack stack) {
        return stack.m_41784_().m_128451_(TAG_KILLS);
    }

    @Override
    public boolean isBookEnchantable(ItemStack stack, ItemStack book) {
        return false;
    }

    // ---- Tooltip ------------------------------------------------------------------------------

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Primed rings show only their treasure stats and return early; all other rings show kill
        // progress and integrity.
        CompoundTag tag = stack.m_41784_();

        boolean primed = tag.m_128471_(TAG_PRIMED);
        if (primed) {
            String tableId   = tag.m_128461_(TAG_TREASURE_TABLE);
            float  chance    = tag.m_128457_(TAG_TREASURE_CHANCE);
            // Rounds to a whole percent, e.g. a stored chance of 0.025 is shown as 3%.
            int    chancePct = Math.round(chance * 100f);
            tooltip.add(Component.m_237113_("Primed \u2014 Radiates Treasure Energy").m_130940_(ChatFormatting.LIGHT_PURPLE));
            tooltip.add(Component.m_237113_("Source: " + formatLootTableName(tableId)).m_130940_(ChatFormatting.AQUA));
            tooltip.add(Component.m_237113_("Drop Chance: " + chancePct + "% per >5 heart monster kill").m_130940_(ChatFormatting.GOLD));
            tooltip.add(Component.m_237113_("Excludes: Armor, Tools, Cupid Items").m_130940_(ChatFormatting.DARK_GRAY));
            return;
        }

        int     kills = tag.m_128451_(TAG_KILLS);
        boolean done  = tag.m_128471_(TAG_OBJECTIVE_DONE);

        tooltip.add(Component.m_237113_("Dreadmire Objective").m_130940_(ChatFormatting.DARK_PURPLE));

        ChatFormatting countColor = done ? ChatFormatting.GREEN : ChatFormatting.AQUA;
        String killLine = done
                ? "Kills: " + kills + "/" + KILL_GOAL + " \u2014 Objective Complete!"
                : "Kills: " + kills + "/" + KILL_GOAL;
        tooltip.add(Component.m_237113_(killLine).m_130940_(countColor));

        // Integrity counts down from 25 as damage rises, e.g. damage 21 gives 4, which is drawn in
        // red because it is at or below 5.
        int remaining = MAX_DURABILITY - stack.m_41773_();
        ChatFormatting durColor = remaining <= 5 ? ChatFormatting.RED : ChatFormatting.GRAY;
        tooltip.add(Component.m_237113_("Ring Integrity: " + remaining + "/" + MAX_DURABILITY).m_130940_(durColor));

        tooltip.add(Component.m_237113_("A miss absorbs the player dreadmire and").m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237113_("chips the ring with it healing per kill").m_130940_(ChatFormatting.DARK_GRAY));

        if (remaining <= 0) {
            tooltip.add(Component.m_237113_("The ring has shattered.").m_130940_(ChatFormatting.RED).m_130940_(ChatFormatting.ITALIC));
        } else {
            tooltip.add(Component.m_237113_("Active while carried.").m_130940_(ChatFormatting.DARK_GRAY).m_130940_(ChatFormatting.ITALIC));
        }

        super.m_7373_(stack, level, tooltip, flag);
    }

    // ---- Kill handling ------------------------------------------------------------------------

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Runs only on the server side, where the NBT changes are meant to take effect.
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (!(event.getEntity() instanceof Monster)) return;

        Player player = null;
        // Credits the kill to the player held in the monster's own reference, or failing that to
        // the player behind the damage source; any other killer ends the handler.
        if (event.getEntity() instanceof Monster monster) {
            var last = monster.m_21188_();
            if (last instanceof Player p) player = p;
            else if (event.getSource().m_7639_() instanceof Player p) player = p;
        }
        if (player == null) return;

        // Primed rings roll before the active ring is looked up, so a single kill can both drop
        // treasure and advance a different unfinished ring.
        for (ItemStack primedRing : getPrimedRings(player)) {
            handlePrimedDrop(player, (Monster) event.getEntity(), primedRing);
        }

        ItemStack ring = getActiveRing(player);
        if (ring == null) return;

        CompoundTag tag = ring.m_41784_();
        if (tag.m_128471_(TAG_OBJECTIVE_DONE)) return;

        // Marks the killing blow as a hit, so the tick hook does not treat this swing as a miss.
        tag.m_128379_(TAG_HIT_THIS_SWING, true);

        // Heal +1
        int currentDamage = ring.m_41773_();
        // Healing stops at zero damage.
        if (currentDamage > 0) ring.m_41721_(currentDamage - 1);

        // Increment kill counter
        int kills = tag.m_128451_(TAG_KILLS) + 1;
        tag.m_128405_(TAG_KILLS, kills);

        if (player.m_9236_() instanceof ServerLevel sl) {
            sl.m_5594_(null, player.m_20183_(),
                    SoundEvents.f_12394_, SoundSource.PLAYERS, 0.6F, 1.4F);
        }

        // Completes the objective, but the ring is primed only if it is below full damage. A ring
        // at the cap is marked done without priming, so afterwards it neither progresses nor drops
        // loot.
        if (kills >= KILL_GOAL) {
            tag.m_128379_(TAG_OBJECTIVE_DONE, true);

            if (ring.m_41773_() < MAX_DURABILITY) {
                tag.m_128379_(TAG_PRIMED, true);
                ring.m_41721_(0);

                // Yields a chance from 0.01 up to but not including 0.04, e.g. a random value of
                // 0.5 gives 0.025.
                float chance = 0.01f + player.m_9236_().f_46441_.m_188501_() * 0.03f;
                tag.m_128350_(TAG_TREASURE_CHANCE, chance);

                if (player.m_9236_() instanceof ServerLevel sl) {
                    List<ResourceLocation> tables = getTreasureLootTables(sl);
                    // Picks one table uniformly and stores it as a string; handlePrimedDrop parses
                    // it back on each roll.
                    ResourceLocation chosen = tables.get(sl.f_46441_.m_188503_(tables.size()));
                    tag.m_128359_(TAG_TREASURE_TABLE, chosen.toString());

                    sl.m_5594_(null, player.m_20183_(),
                            SoundEvents.f_12556_, SoundSource.PLAYERS, 1.0F, 0.8F);
                    sl.m_5594_(null, player.m_20183_(),
                            SoundEvents.f_12496_, SoundSource.PLAYERS, 1.0F, 1.0F);
                    sl.m_5594_(null, player.m_20183_(),
                            SoundEvents.f_144243_, SoundSource.PLAYERS, 1.2F, 1.5F);
                }
            } else {
                if (player.m_9236_() instanceof ServerLevel sl) {
                    sl.m_5594_(null, player.m_20183_(),
                            SoundEvents.f_11983_, SoundSource.PLAYERS, 1.2F, 0.5F);
                }
            }
        }
    }

    private static void handlePrimedDrop(Player player, Monster monster, ItemStack ring) {
        // Monsters below 10 (the "five hearts" of the tooltip) never trigger a roll.
        if (monster.m_21233_() < 10.0f) return;

        CompoundTag tag = ring.m_41784_();
        float chance = tag.m_128457_(TAG_TREASURE_CHANCE);
        // Passes when a random float falls below the stored chance, e.g. a chance of 0.02 succeeds
        // on about 2 kills in 100.
        if (player.m_9236_().f_46441_.m_188501_() >= chance) return;

        String tableIdStr = tag.m_128461_(TAG_TREASURE_TABLE);
        ResourceLocation tableId = ResourceLocation.m_135820_(tableIdStr);
        // A stored id that does not parse, such as an empty string from a missing key, ends the
        // roll quietly.
        if (tableId == null) return;

        if (!(player.m_9236_() instanceof ServerLevel sl)) return;

        LootTable table = sl.m_7654_().m_278653_().m_278676_(tableId);
        // Builds chest-style loot parameters at the player's position, with the player as the
        // looting entity.
        LootParams params = new LootParams.Builder(sl)
                .m_287286_(LootContextParams.f_81460_, player.m_20182_())
                .m_287286_(LootContextParams.f_81455_, player)
                .m_287239_(player.m_36336_())
                .m_287235_(LootContextParamSets.f_81411_);

        List<ItemStack> items = table.m_287195_(params);

        // Removes empty stacks and blacklisted gear before picking, and gives up if nothing is
        // left.
        List<ItemStack> validItems = new ArrayList<>();
        for (ItemStack item : items) {
            if (!item.m_41619_() && !isBlacklisted(item)) {
                validItems.add(item);
            }
        }

        if (validItems.isEmpty()) return;

        // Makes three picks with replacement from one table roll, so the same stack can drop up to
        // three times and any other rolled items are discarded.
        for (int i = 0; i < 3; i++) {
            ItemStack chosenItem = validItems.get(player.m_9236_().f_46441_.m_188503_(validItems.size()));
            // Each drop needs its own stack so the spawned item entities don't share one instance
            player.m_19983_(chosenItem.m_41777_());
        }

        sl.m_5594_(null, player.m_20183_(),
                SoundEvents.f_12496_, SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    /**
     * Checks item classes first, then searches the registry path for substrings anywhere in it, so
     * an id such as bowl is also excluded because it contains bow.
     */
    private static boolean isBlacklisted(ItemStack stack) {
        Item item = stack.m_41720_();
        if (item instanceof ArmorItem || item instanceof SwordItem || item instanceof DiggerItem ||
                item instanceof BowItem || item instanceof CrossbowItem || item instanceof TridentItem || item instanceof ShieldItem) {
            return true;
        }
        
        ResourceLocation rl = ForgeRegistries.ITEMS.getKey(item);
        if (rl != null) {
            String path = rl.m_135815_().toLowerCase();
            if (path.contains("cupid")) return true;
            if (path.contains("helmet") || path.contains("chestplate") || path.contains("leggings") || path.contains("boots")) return true;
            if (path.contains("sword") || path.contains("pickaxe") || path.contains("axe") || path.contains("shovel") || path.contains("hoe")) return true;
            if (path.contains("bow") || path.contains("shield")) return true;
        }
        return false;
    }

    /**
     * Turns a stored id into a display name, e.g. minecraft:chests/end_city_treasure becomes End
     * City Treasure; an empty or missing id shows as Unknown.
     */
    private static String formatLootTableName(String tableId) {
        if (tableId == null || tableId.isEmpty()) return "Unknown";
        String path = tableId;
        int colon = path.indexOf(':');
        if (colon >= 0) path = path.substring(colon + 1);
        path = path.replace("chests/", "").replace('_', ' ');
        // Capitalise each word
        String[] words = path.split(" ");
        StringBuilder sb = new StringBuilder();
        for (String word : words) {
            // Skips the empty pieces left by doubled underscores, so no extra spaces appear.
            if (!word.isEmpty()) {
                if (sb.length() > 0) sb.append(" ");
                sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
        }
        return sb.toString();
    }

    // ---- Hit tracking -------------------------------------------------------------------------

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        // Sets the hit flag whenever the player strikes an entity, before the tick hook checks
        // that swing.
        Player player = event.getEntity();
        if (player.m_9236_().m_5776_()) return;
        ItemStack ring = getActiveRing(player);
        if (ring == null) return;
        if (ring.m_41784_().m_128471_(TAG_OBJECTIVE_DONE)) return;
        ring.m_41784_().m_128379_(TAG_HIT_THIS_SWING, true);
    }

    // ---- Per-tick: swing detection and miss penalty -------------------------------------------

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        if (level.m_5776_()) return;
        if (!(entity instanceof Player player)) return;

        CompoundTag tag = stack.m_41784_();
        if (tag.m_128471_(TAG_OBJECTIVE_DONE)) return;
        if (!isActiveRing(player, stack)) return;

        // The previous tick's value is kept in NBT so that the start of a swing can be detected
        // here.
        int currentSwingTime = player.f_20913_;

        // The first tick only records a baseline, so the transition check below never runs against
        // a missing value.
        if (!tag.m_128441_(TAG_LAST_SWING_TIME)) {
            tag.m_128405_(TAG_LAST_SWING_TIME, currentSwingTime);
            return;
        }

        int lastSwingTime = tag.m_128451_(TAG_LAST_SWING_TIME);

        // A change from 0 on the last tick to 1 now marks a fresh swing; the hit flag is read and
        // then cleared once per swing.
        if (currentSwingTime == 1 && lastSwingTime == 0) {
            boolean hit = tag.m_128471_(TAG_HIT_THIS_SWING);
            tag.m_128379_(TAG_HIT_THIS_SWING, false);

            if (!hit) {
                ItemStack mainHand = player.m_21205_();
                Item item = mainHand.m_41720_();
                // Only a swing with one of these items in the main hand can count as a miss; bare
                // hands and other items are never penalised.
                boolean isWeapon = item instanceof SwordItem
                        || item instanceof AxeItem
                        || item instanceof BowItem
                        || item instanceof CrossbowItem
                        || item instanceof TridentItem;

                if (isWeapon) {
                    // Searches for monsters in the player's bounding box widened by 5 blocks, so a
                    // swing with no monster near is not punished.
                    boolean mobNearby = !player.m_9236_()
                            .m_45976_(Monster.class, player.m_20191_().m_82400_(5.0))
                            .isEmpty();
                    if (mobNearby) {
                        handleMiss(player, stack);
                    }
                }
            }
        }

        // Stored on every tick that gets this far, so the next tick compares against this value.
        tag.m_128405_(TAG_LAST_SWING_TIME, currentSwingTime);
    }

    private static void handleMiss(Player player, ItemStack ring) {
        CompoundTag tag = ring.m_41784_();
        if (tag.m_128471_(TAG_OBJECTIVE_DONE)) return;

        // Ignores a miss within 10 ticks of the last one, e.g. misses at ticks 100 and 105 count
        // once, while one at tick 110 counts again.
        long currentTick = player.m_9236_().m_46467_();
        if (tag.m_128441_(TAG_LAST_MISS_TICK)) {
            long lastMiss = tag.m_128454_(TAG_LAST_MISS_TICK);
            if (currentTick - lastMiss < MISS_COOLDOWN) return;
        }
        tag.m_128356_(TAG_LAST_MISS_TICK, currentTick);

        int dmg = ring.m_41773_() + 1;
        ring.m_41721_(dmg);

        CompoundTag playerData = player.getPersistentData();
        // Records a game time 60 ticks after this miss under DreadmireEnd in the player's
        // persistent data.
        playerData.m_128356_("DreadmireEnd", currentTick + 60L);

        if (player.m_9236_() instanceof ServerLevel sl) {
            sl.m_5594_(null, player.m_20183_(),
                    SoundEvents.f_12394_, SoundSource.PLAYERS, 0.7F, 0.6F);
            var purpleDust = new DustParticleOptions(
                    new Vector3f(0.4f, 0.0f, 0.5f), 1.2f);
            sl.m_8767_(purpleDust,
                    player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                    10, 0.4, 0.6, 0.4, 0.03);
        }

        // Once damage reaches 25 it is pinned at the cap and the ring is spent.
        if (dmg >= MAX_DURABILITY) {
            ring.m_41721_(MAX_DURABILITY);
            ring.m_41774_(1);
            if (player.m_9236_() instanceof ServerLevel sl) {
                sl.m_5594_(null, player.m_20183_(),
                        SoundEvents.f_12377_.get(), SoundSource.PLAYERS, 2.2F, 0.5F);
            }
        }
    }

    public boolean m_5812_(ItemStack stack) {
        // Checks that a tag exists before reading it, and returns true only for primed rings.
        return stack.m_41782_() && stack.m_41783_().m_128471_(TAG_PRIMED);
    }

    @Override
    public boolean m_142522_(ItemStack stack) {
        // Returns true only while the ring is damaged and unfinished, so completed and primed
        // rings report false.
        return stack.m_41773_() > 0 && !stack.m_41784_().m_128471_(TAG_OBJECTIVE_DONE);
    }

    @Override
    public boolean m_8120_(ItemStack stack) {
        return false;
    }
}
