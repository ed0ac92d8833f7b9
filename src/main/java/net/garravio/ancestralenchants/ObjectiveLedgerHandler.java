/*
 * Hands out a one-time random loot bundle when a player right-clicks a chest, barrel or shulker
 * box while carrying a primed Objective Ledger. The placement handler flags containers that
 * players place, using the block entity's persistent data. The click handler then checks that
 * flag, a per-container redeemed flag, the ledger's primed tag and the container key last stored
 * on the ledger, in that order. It next builds a reward list from fixed ids and from registry
 * scans filtered by path words, inserts the rewards into the container and drops any overflow.
 * Separate static helpers resolve, count and consume a crystal item, and cache the lookup result
 * in shared fields.
 */
package net.garravio.ancestralenchants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.items.wrapper.InvWrapper;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Handles the Objective Ledger redemption flow.
 *
 * Right-clicking a chest, barrel or shulker box with a primed ledger in the
 * inventory consumes one ledger and puts the rewards into the container.
 *
 * Containers placed by a player are skipped, as are containers that have
 * already paid out a ledger reward.
 */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ObjectiveLedgerHandler {

    /**
     * Boolean flag put into a block entity's persistent data when a player places one of the three
     * container types. A container carrying it never pays out.
     */
    public static final String TAG_PLAYER_PLACED_CONTAINER = "ancestralenchants_player_placed_container";

    /**
     * Key stored in the ledger stack's own tag. It holds the chest key of the container the ledger
     * last paid at, and a ledger whose stored key matches the clicked container is refused.
     */
    private static final String TAG_REDEEMED_CHEST = "ancestralenchants_redeemed_chest";
    /**
     * Per-container flag set at payout, so each container pays out at most once no matter which
     * ledger is used.
     */
    private static final String TAG_LEDGER_REWARD_REDEEMED = "ancestralenchants_ledger_reward_redeemed";

    /**
     * Used by the crystal fallback scan, and to decide which treasure and resource pools a
     * registry item can fall into.
     */
    private static final List<String> PREFERRED_TREASURE_NAMESPACES = List.of(
            "ancestralenchants",
            "materialsreworked"
    );

    /**
     * Cached lookup result. Null together with the resolved flag means no crystal item was found,
     * and the lookup is not run again.
     */
    private static Item cursedRiteCrystal;
    private static boolean cursedRiteCrystalResolved = false;

    /**
     * Resolves lazily on the first call. Five fixed ids are tried in order, then the whole item
     * registry is scanned for a preferred-namespace item whose path contains "ancestral_crystal"
     * or "rite_crystal". The scan takes the first such item in registry iteration order.
     */
    public static Item getCursedRiteCrystal() {
        if (cursedRiteCrystalResolved) return cursedRiteCrystal;

        cursedRiteCrystal = getItemOrNull("ancestralenchants:ancestral_crystal");
        if (cursedRiteCrystal == null) cursedRiteCrystal = getItemOrNull("ancestralenchants:ancestral_rite_crystal");
        if (cursedRiteCrystal == null) cursedRiteCrystal = getItemOrNull("ancestralenchants:ancestral_rite_crystals");
        if (cursedRiteCrystal == null) cursedRiteCrystal = getItemOrNull("materialsreworked:ancestral_crystal");
        if (cursedRiteCrystal == null) cursedRiteCrystal = getItemOrNull("materialsreworked:ancestral_rite_crystal");

        if (cursedRiteCrystal == null) {
            for (Item item : ForgeRegistries.ITEMS.getValues()) {
                ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
                if (id == null || !PREFERRED_TREASURE_NAMESPACES.contains(id.m_135827_())) continue;

                String path = id.m_135815_().toLowerCase();
                if (path.equals("ancestral_crystal") || path.contains("ancestral_crystal") || path.contains("rite_crystal")) {
                    cursedRiteCrystal = item;
                    break;
                }
            }
        }

        // Set even when nothing matched, so a missing crystal costs one registry scan rather than
        // one per call.
        cursedRiteCrystalResolved = true;
        return cursedRiteCrystal;
    }

    /**
     * Overrides the lookup outright. Passing null makes the crystal count as absent from then on.
     */
    public static void setCursedRiteCrystal(Item crystal) {
        cursedRiteCrystal = crystal;
        cursedRiteCrystalResolved = true;
    }

    /**
     * False for an empty stack or when no crystal item is known.
     */
    public static boolean isCursedRiteCrystal(ItemStack stack) {
        Item crystal = getCursedRiteCrystal();
        return crystal != null && !stack.m_41619_() && stack.m_41720_() == crystal;
    }

    /**
     * Sums crystal counts over the main inventory and the offhand slot only; armor slots are not
     * counted. Returns 0 when no crystal item is resolved.
     */
    public static int countCursedRiteCrystals(Player player) {
        Item crystal = getCursedRiteCrystal();
        if (crystal == null) return 0;

        int count = 0;

        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
            ItemStack stack = player.m_150109_().f_35974_.get(i);
            if (stack.m_41720_() == crystal) count += stack.m_41613_();
        }

        for (int i = 0; i < player.m_150109_().f_35976_.size(); i++) {
            ItemStack stack = player.m_150109_().f_35976_.get(i);
            if (stack.m_41720_() == crystal) count += stack.m_41613_();
        }

        return count;
    }

    /**
     * All-or-nothing: if the combined count falls short, nothing is removed and false is returned.
     * Otherwise main inventory slots are drained first, then the offhand. Example: 5 in main and 3
     * in offhand with amount 7; main gives 5, the remaining 2 come from the offhand, and 1 is
     * left.
     */
    public static boolean consumeCursedRiteCrystals(Player player, int amount) {
        if (amount <= 0) return true;
        if (countCursedRiteCrystals(player) < amount) return false;

        int remaining = consumeFrom(player.m_150109_().f_35974_, amount);
        if (remaining > 0) {
            consumeFrom(player.m_150109_().f_35976_, remaining);
        }

        return true;
    }

    /**
     * Shrinks matching stacks in slot order until the amount is met, and returns what could not be
     * taken. Emptied slots are reset to the shared empty stack.
     */
    private static int consumeFrom(NonNullList<ItemStack> slots, int amount) {
        int remaining = amount;

        for (int i = 0; i < slots.size() && remaining > 0; i++) {
            ItemStack stack = slots.get(i);
            if (!isCursedRiteCrystal(stack)) continue;

            int take = Math.min(remaining, stack.m_41613_());
            stack.m_41774_(take);
            remaining -= take;

            if (stack.m_41619_()) {
                slots.set(i, ItemStack.f_41583_);
            }
        }

        return remaining;
    }

    /**
     * A missing key reads as false, so containers that were never tagged count as not
     * player-placed.
     */
    private static boolean hasPlayerPlacedTag(BlockEntity be) {
        return be.getPersistentData().m_128471_(TAG_PLAYER_PLACED_CONTAINER);
    }

    private static boolean hasLedgerRewardRedeemed(BlockEntity be) {
        return be.getPersistentData().m_128471_(TAG_LEDGER_REWARD_REDEEMED);
    }

    /**
     * Marks the block entity changed so the flag is saved with the chunk.
     */
    private static void markLedgerRewardRedeemed(BlockEntity be) {
        be.getPersistentData().m_128379_(TAG_LEDGER_REWARD_REDEEMED, true);
        be.m_6596_();
    }

    /**
     * Joins the dimension id and the coordinates. For example, a container at 10, 64, -3 in the
     * overworld gives "minecraft:overworld|10|64|-3". The dimension part keeps equal coordinates
     * in different dimensions apart.
     */
    private static String getChestKey(Level level, BlockPos pos) {
        return level.m_46472_().m_135782_() + "|"
                + pos.m_123341_() + "|"
                + pos.m_123342_() + "|"
                + pos.m_123343_();
    }

    /**
     * Returns the live inventory stack, so changes to its tag and count affect the inventory
     * directly. It scans the main inventory, then the offhand, and keeps the last ledger seen. An
     * offhand ledger therefore wins over any in the main inventory, and among main slots the
     * highest index wins. Returns the empty stack when no ledger is carried.
     */
    private static ItemStack getLastLedger(Player player) {
        ItemStack found = ItemStack.f_41583_;

        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
            ItemStack stack = player.m_150109_().f_35974_.get(i);
            if (stack.m_41720_() instanceof ObjectiveLedgerItem) {
                found = stack;
            }
        }

        for (int i = 0; i < player.m_150109_().f_35976_.size(); i++) {
            ItemStack stack = player.m_150109_().f_35976_.get(i);
            if (stack.m_41720_() instanceof ObjectiveLedgerItem) {
                found = stack;
            }
        }

        return found;
    }

    @SubscribeEvent
    public static void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        // Only server-side placements by players are flagged. Containers placed by other entities
        // stay eligible.
        if (event.getLevel().m_5776_()) return;
        if (!(event.getEntity() instanceof Player)) return;

        // Read after placement, so the block entity at the position belongs to the newly placed
        // block.
        BlockEntity be = event.getLevel().m_7702_(event.getPos());

        if (be instanceof ChestBlockEntity
                || be instanceof BarrelBlockEntity
                || be instanceof ShulkerBoxBlockEntity) {
            be.getPersistentData().m_128379_(TAG_PLAYER_PLACED_CONTAINER, true);
            be.m_6596_();
        }
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        Level level = event.getLevel();

        // Right-click fires once per hand. Limiting this to the server and the main hand keeps one
        // click from redeeming twice.
        if (level.m_5776_()) return;
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        BlockEntity be = level.m_7702_(event.getPos());
        if (!(be instanceof ChestBlockEntity)
                && !(be instanceof BarrelBlockEntity)
                && !(be instanceof ShulkerBoxBlockEntity)) {
            return;
        }

        // Both container flags are checked before any ledger is looked up.
        if (hasPlayerPlacedTag(be)) return;
        if (hasLedgerRewardRedeemed(be)) return;

        ItemStack book = getLastLedger(player);
        if (book.m_41619_()) return;

        // Gets or creates the ledger's tag, so an untagged ledger gains an empty tag here before
        // it fails the primed check.
        CompoundTag tag = book.m_41784_();
        if (!tag.m_128471_("ancestralenchants:primed")) return;

        String chestKey = getChestKey(level, event.getPos());
        // Refuses a ledger whose last payout was at this same position and dimension. The key
        // lives on the stack, so every ledger in that stack shares it.
        if (tag.m_128441_(TAG_REDEEMED_CHEST)
                && chestKey.equals(tag.m_128461_(TAG_REDEEMED_CHEST))) {
            return;
        }

        // The container is flagged and the ledger stamped before the rewards go in, and one ledger
        // is spent afterwards. The event is left uncancelled here.
        markLedgerRewardRedeemed(be);
        tag.m_128359_(TAG_REDEEMED_CHEST, chestKey);
        givePrimedRewards(level, event.getPos(), be);
        book.m_41774_(1);
    }

    private static void givePrimedRewards(Level level, BlockPos pos, BlockEntity be) {
        // Uses the level's own random source for every draw below.
        RandomSource random = level.f_46441_;
        List<ItemStack> rewards = buildPrimedRewardList(random);

        // Each reward is inserted separately, and its overflow is dropped as an item above the
        // container.
        for (ItemStack reward : rewards) {
            addItemToContainerOrDrop(level, pos, be, reward);
        }

        // Effects sit at the container's horizontal centre, 0.8 above its base: two particle
        // bursts of 40 and 24 with the given spreads and speeds. Two sounds follow with no source
        // player, so every nearby player hears them.
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(
                    ParticleTypes.f_123809_,
                    pos.m_123341_() + 0.5,
                    pos.m_123342_() + 0.8,
                    pos.m_123343_() + 0.5,
                    40,
                    0.35,
                    0.35,
                    0.35,
                    0.04
            );

            serverLevel.m_8767_(
                    ParticleTypes.f_123745_,
                    pos.m_123341_() + 0.5,
                    pos.m_123342_() + 0.8,
                    pos.m_123343_() + 0.5,
                    24,
                    0.25,
                    0.25,
                    0.25,
                    0.01
            );

            serverLevel.m_5594_(null, pos, SoundEvents.f_11887_, SoundSource.PLAYERS, 1.0F, 0.8F);
            serverLevel.m_5594_(null, pos, SoundEvents.f_11889_, SoundSource.PLAYERS, 0.9F, 1.1F);
        }
    }

    /**
     * Each random int of n gives 0 to n-1, so counts run: ash 10–16, chalice 1–2, pearly apple
     * 4–25, sprout arrows 12–34, crystals 1–3, pearls 1–4. Chance rolls are: dream dial 42.5%,
     * potion 82.5%, cupid ingot 99%, crystals 70%, treasure stacks 50%. An entry whose ids are all
     * unregistered is skipped, but its count and chance draws still consume random values.
     */
    private static List<ItemStack> buildPrimedRewardList(RandomSource random) {
        List<ItemStack> rewards = new ArrayList<>();

        ItemStack nightmareAsh = getFirstExistingItem(10 + random.m_188503_(7), "ancestralenchants:nightmare_ash", "materialsreworked:nightmare_ash");
        if (!nightmareAsh.m_41619_()) {
            rewards.add(nightmareAsh);
        }

        if (random.m_188501_() < 0.425f) {
            ItemStack dreamDial = getFirstExistingItem(1, "ancestralenchants:dream_dial", "materialsreworked:dream_dial");
            if (!dreamDial.m_41619_()) {
                rewards.add(dreamDial);
            }
        }

        if (random.m_188501_() < 0.825f) {
            ItemStack potion = getFirstExistingItem(1, "ancestralenchants:nightmare_potion", "materialsreworked:nightmare_potion");
            if (!potion.m_41619_()) {
                rewards.add(potion);
            }
        }

        if (random.m_188501_() < 0.99f) {
            ItemStack cupidIngot = getFirstExistingItem(1, "ancestralenchants:cupid_ingot", "materialsreworked:cupid_ingot");
            if (!cupidIngot.m_41619_()) {
                rewards.add(cupidIngot);
            }
        }

        // A random int of 1 is always 0, so exactly one echo shard is given.
        ItemStack echoshard = getFirstExistingItem(1 + random.m_188503_(1), "minecraft:echo_shard");
        if (!echoshard.m_41619_()) {
            rewards.add(echoshard);
        }

        ItemStack chalice = getFirstExistingItem(1 + random.m_188503_(2), "ancestralenchants:common_ritual_chalice", "materialsreworked:common_ritual_chalice");
        if (!chalice.m_41619_()) {
            rewards.add(chalice);
        }

        ItemStack pearly = getFirstExistingItem(4 + random.m_188503_(22), "ancestralenchants:pearly_apple", "materialsreworked:pearly_apple");
        if (!pearly.m_41619_()) {
            rewards.add(pearly);
        }

        ItemStack sproutArrows = getFirstExistingItem(12 + random.m_188503_(23), "ancestralenchants:sprout_arrow", "materialsreworked:sprout_arrow");
        if (!sproutArrows.m_41619_()) {
            rewards.add(sproutArrows);
        }

        if (random.m_188501_() < 0.70f) {
            ItemStack ancestralCrystals = getFirstExistingItem(
                    1 + random.m_188503_(3),
                    "ancestralenchants:ancestral_rite_crystal",
                    "ancestralenchants:ancestral_rite_crystals",
                    "materialsreworked:ancestral_rite_crystal"
            );
            if (!ancestralCrystals.m_41619_()) {
                rewards.add(ancestralCrystals);
            }
        }

        ItemStack uncannyPearls = getFirstExistingItem(
                1 + random.m_188503_(4),
                "ancestralenchants:uncanny_pearll",
                "ancestralenchants:uncanny_pearls",
                "materialsreworked:uncanny_pearl"
        );
        if (!uncannyPearls.m_41619_()) {
            rewards.add(uncannyPearls);
        }

        // On a hit, 1 to 5 treasure stacks are chosen independently, so the same item can repeat.
        if (random.m_188501_() < 0.50f) {
            int treasureStacks = 1 + random.m_188503_(5);
            for (int i = 0; i < treasureStacks; i++) {
                ItemStack treasure = getRandomNetherStructureTreasure(random);
                if (!treasure.m_41619_()) {
                    rewards.add(treasure);
                }
            }
        }

        // The two resource draws use counts of 1–18 and 1–25, drawn before their pools are built.
        ItemStack preferredResourceStack = getRandomPreferredTreasureResource(random, 1 + random.m_188503_(18));
        if (!preferredResourceStack.m_41619_()) {
            rewards.add(preferredResourceStack);
        }

        ItemStack netherResourceStack = getRandomGeneralTreasureResource(random, 1 + random.m_188503_(25));
        if (!netherResourceStack.m_41619_()) {
            rewards.add(netherResourceStack);
        }

        return rewards;
    }

    /**
     * Rebuilds its pool from the whole registry on every call. An item qualifies when its path
     * contains a treasure-like word and either it sits in a preferred namespace or its path has a
     * nether-like word. A path of exactly "spirit_rune" is excluded. For example,
     * "minecraft:netherite_upgrade_smithing_template" qualifies through "template" and "nether".
     * All tests are substring matches.
     */
    private static ItemStack getRandomNetherStructureTreasure(RandomSource random) {
        List<Item> pool = ForgeRegistries.ITEMS.getValues().stream()
                .filter(item -> item != Items.f_41852_)
                .filter(item -> {
                    ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
                    if (id == null) return false;

                    String namespace = id.m_135827_();
                    String path = id.m_135815_().toLowerCase();

                    boolean preferredNamespace = PREFERRED_TREASURE_NAMESPACES.contains(namespace);
                    boolean treasureLikePath = path.contains("relic")
                            || path.contains("totem")
                            || path.contains("idol")
                            || path.contains("core")
                            || path.contains("ember")
                            || path.contains("template")
                            || path.contains("artifact")
                            || path.contains("treasure")
                            || path.contains("fang")
                            || path.contains("seal")
                            || path.contains("charm")
                            || path.contains("rune");
                    boolean netherLikePath = path.contains("nether")
                            || path.contains("blaze")
                            || path.contains("warped")
                            || path.contains("crimson")
                            || path.contains("soul")
                            || path.contains("basalt")
                            || path.contains("ash");
                    boolean blacklistedSpiritRune = path.equals("spirit_rune");

                    return !blacklistedSpiritRune && treasureLikePath && (preferredNamespace || netherLikePath);
                })
                .toList();

        // With no match, one of five fixed vanilla items is returned in a count of 1–3. A pick
        // from the pool gets 1–5.
        if (pool.isEmpty()) {
            List<Item> fallback = List.of(
                    Items.f_42585_,
                    Items.f_42588_,
                    Items.f_42586_,
                    Items.f_42542_,
                    Items.f_42692_
            );
            Item chosen = fallback.get(random.m_188503_(fallback.size()));
            return new ItemStack(chosen, 1 + random.m_188503_(3));
        }

        Item chosen = pool.get(random.m_188503_(pool.size()));
        return new ItemStack(chosen, 1 + random.m_188503_(5));
    }

    /**
     * Keeps only preferred-namespace items whose paths pass the resource word list and avoid the
     * blocked list; the count comes from the caller. For example,
     * "materialsreworked:nightmare_ash" passes through "ash".
     */
    private static ItemStack getRandomPreferredTreasureResource(RandomSource random, int count) {
        List<Item> pool = ForgeRegistries.ITEMS.getValues().stream()
                .filter(item -> item != Items.f_41852_)
                .filter(item -> {
                    ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
                    if (id == null) return false;

                    String namespace = id.m_135827_();
                    String path = id.m_135815_().toLowerCase();

                    if (!PREFERRED_TREASURE_NAMESPACES.contains(namespace)) return false;
                    if (!isTreasureResourcePath(path)) return false;
                    if (isBlockedTreasureResourcePath(path)) return false;

                    return true;
                })
                .toList();

        // Returns the first of these ids that is registered, or the empty stack if none is, which
        // the caller skips.
        if (pool.isEmpty()) {
            return getFirstExistingItem(count,
                    "ancestralenchants:ancestral_shard",
                    "ancestralenchants:ancestral_shards",
                    "materialsreworked:ancestral_shard",
                    "ancestralenchants:nightmare_ash",
                    "materialsreworked:nightmare_ash");
        }

        Item chosen = pool.get(random.m_188503_(pool.size()));
        return new ItemStack(chosen, count);
    }

    /**
     * Accepts any namespace, but items from a preferred namespace only when the path is also
     * nether-like. So "minecraft:iron_ingot" qualifies, while a preferred-namespace ingot with no
     * nether word does not.
     */
    private static ItemStack getRandomGeneralTreasureResource(RandomSource random, int count) {
        List<Item> pool = ForgeRegistries.ITEMS.getValues().stream()
                .filter(item -> item != Items.f_41852_)
                .filter(item -> {
                    ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
                    if (id == null) return false;

                    String path = id.m_135815_().toLowerCase();
                    if (!isTreasureResourcePath(path)) return false;
                    if (isBlockedTreasureResourcePath(path)) return false;

                    boolean netherLikePath = path.contains("nether")
                            || path.contains("warped")
                            || path.contains("crimson")
                            || path.contains("soul")
                            || path.contains("ash")
                            || path.contains("blaze")
                            || path.contains("magma")
                            || path.contains("basalt");

                    return netherLikePath || !PREFERRED_TREASURE_NAMESPACES.contains(id.m_135827_());
                })
                .toList();

        // Five fixed vanilla items, always returned with the caller's count.
        if (pool.isEmpty()) {
            List<Item> fallback = List.of(
                    Items.f_42692_,
                    Items.f_42525_,
                    Items.f_42587_,
                    Items.f_42749_,
                    Items.f_42792_
            );
            Item chosen = fallback.get(random.m_188503_(fallback.size()));
            return new ItemStack(chosen, count);
        }

        Item chosen = pool.get(random.m_188503_(pool.size()));
        return new ItemStack(chosen, count);
    }

    /**
     * Substring tests, so "ore" also matches any longer path that happens to contain those
     * letters.
     */
    private static boolean isTreasureResourcePath(String path) {
        return path.contains("ingot")
                || path.contains("nugget")
                || path.contains("shard")
                || path.contains("fragment")
                || path.contains("crystal")
                || path.contains("dust")
                || path.contains("gem")
                || path.contains("template")
                || path.contains("ore")
                || path.contains("scrap")
                || path.contains("chunk")
                || path.contains("essence")
                || path.contains("ash")
                || path.contains("ember")
                || path.contains("alloy");
    }

    /**
     * "axe" already covers "pickaxe", and "coal" also covers "charcoal". "cupid" keeps cupid items
     * out of both resource pools, so they arrive only through their own roll.
     */
    private static boolean isBlockedTreasureResourcePath(String path) {
        return path.contains("bundle")
                || path.contains("sword")
                || path.contains("pickaxe")
                || path.contains("axe")
                || path.contains("shovel")
                || path.contains("cupid")
                || path.contains("coal")
                || path.contains("lazuli")
                || path.contains("spore")
                || path.contains("hoe")
                || path.contains("helmet")
                || path.contains("chestplate")
                || path.contains("leggings")
                || path.contains("boots")
                || path.contains("spawn_egg")
                || path.contains("music_disc");
    }

    /**
     * An unparseable id gives null from the parse. A registry lookup that yields null or the air
     * item is also treated as missing.
     */
    private static Item getItemOrNull(String itemId) {
        ResourceLocation id = ResourceLocation.m_135820_(itemId);
        if (id == null) return null;

        Item item = ForgeRegistries.ITEMS.getValue(id);
        return item != null && item != Items.f_41852_ ? item : null;
    }

    /**
     * Ids are tried in order, so earlier ones take priority. Returns the empty stack when none is
     * registered.
     */
    private static ItemStack getFirstExistingItem(int count, String... itemIds) {
        for (String rawId : itemIds) {
            ResourceLocation id = ResourceLocation.m_135820_(rawId);
            if (id == null) continue;

            Item item = ForgeRegistries.ITEMS.getValue(id);
            if (item != null && item != Items.f_41852_) {
                return new ItemStack(item, count);
            }
        }

        return ItemStack.f_41583_;
    }

    /**
     * Chests go through the chest block's combined container, so a double chest fills both halves;
     * if that returns null, the single block entity is used instead. Barrels and shulker boxes are
     * used as containers directly. Any other block entity has the stack dropped instead.
     */
    private static void addItemToContainerOrDrop(Level level, BlockPos pos, BlockEntity be, ItemStack stack) {
        if (stack.m_41619_()) return;

        Container targetContainer;

        if (be instanceof ChestBlockEntity) {
            BlockState state = be.m_58900_();
            if (state.m_60734_() instanceof ChestBlock chestBlock) {
                Container combined = ChestBlock.m_51511_(chestBlock, state, level, pos, true);
                targetContainer = combined != null ? combined : (Container) be;
            } else {
                targetContainer = (Container) be;
            }
        } else if (be instanceof Container c) {
            targetContainer = c;
        } else {
            dropAtContainer(level, pos, stack.m_41777_());
            return;
        }

        // Insertion merges into matching stacks first, then fills empty slots, and works on a copy
        // so the reward stack itself is left untouched. Whatever does not fit is returned and then
        // dropped.
        ItemStack remaining = ItemHandlerHelper.insertItemStacked(
                new InvWrapperAdapter(targetContainer),
                stack.m_41777_(),
                false
        );

        if (!remaining.m_41619_()) {
            dropAtContainer(level, pos, remaining);
        }

        if (be instanceof BaseContainerBlockEntity containerBe) {
            containerBe.m_6596_();
        }

        // The other half of a double chest may have received items too, so it is marked changed as
        // well.
        if (be instanceof ChestBlockEntity) {
            BlockState state = be.m_58900_();
            if (state.m_60734_() instanceof ChestBlock) {
                markChestPartnerChanged(level, pos, state);
            }
        }
    }

    /**
     * The partner lies clockwise of the facing for a LEFT half and counterclockwise for a RIGHT
     * half. For example, a north-facing LEFT half finds its partner to the east. Single chests
     * return early.
     */
    private static void markChestPartnerChanged(Level level, BlockPos pos, BlockState state) {
        ChestType type = state.m_61143_(ChestBlock.f_51479_);
        if (type == ChestType.SINGLE) return;

        Direction facing = state.m_61143_(ChestBlock.f_51478_);
        Direction partnerDir;

        if (type == ChestType.LEFT) {
            partnerDir = facing.m_122427_();
        } else {
            partnerDir = facing.m_122428_();
        }

        BlockPos partnerPos = pos.m_121945_(partnerDir);
        BlockEntity partner = level.m_7702_(partnerPos);
        if (partner instanceof BaseContainerBlockEntity partnerBe) {
            partnerBe.m_6596_();
        }
    }

    /**
     * Spawns the stack at the container's horizontal centre, one block above its base, with the
     * standard pickup delay.
     */
    private static void dropAtContainer(Level level, BlockPos pos, ItemStack stack) {
        if (stack.m_41619_()) return;

        ItemEntity itemEntity = new ItemEntity(level,
                pos.m_123341_() + 0.5,
                pos.m_123342_() + 1.0,
                pos.m_123343_() + 0.5,
                stack);
        itemEntity.m_32060_();
        level.m_7967_(itemEntity);
    }

    @Deprecated
    public static void onUncannyPearlRecharged(Player player) {
    }

    @Deprecated
    public static void onGoldenChaliceExhausted(Player player) {
    }

    @Deprecated
    public static void onPortalRuneUsed(Player player) {
    }

    @Deprecated
    public static void onStructureFound(Player player) {
    }

    @Deprecated
    public static void onNamedMobKilled(Player player) {
    }

    /**
     * Adds nothing of its own. It lets a Container be passed where Forge's item-handler helpers
     * expect an item handler.
     */
    private static class InvWrapperAdapter extends InvWrapper {
        public InvWrapperAdapter(Container inv) {
            super(inv);
        }
    }
}
