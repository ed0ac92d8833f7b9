/*
 * Runs a block-entity machine that turns items in four input slots into results in nine output
 * slots. On each call, serverTick asks resolveOperation for the first rule the inputs satisfy.
 * While the result fits in the outputs it advances a progress counter, and after EXTRACTION_TIME
 * advancing calls it runs consume and then insertOutput. Rules cover fixed item conversions, mob
 * drops ranked by tier, and ore-like items. The last two rely on two static item sets, built
 * lazily from the level's recipes and the server's entity loot tables and shared by every table
 * until the invalidate methods clear them. Inventory and progress state go to and from NBT, and
 * the same handler is exposed through the Forge item-handler capability.
 */
package net.garravio.abblocks;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.Tags;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.ItemStackHandler;
import net.garravio.ancestralenchants.Moditems;

import org.slf4j.Logger;

public class AncestralExtractionTableBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * Slots 0 to 3 are inputs and slots 4 to 12 are outputs; the slot loops in this class rely on
     * that split.
     */
    public static final int INPUT_SLOTS = 4;
    public static final int OUTPUT_SLOTS = 9;
    public static final int TOTAL_SLOTS = INPUT_SLOTS + OUTPUT_SLOTS;

    /**
     * Number of advancing calls an operation needs; serverTick copies it into totalTime, so one
     * extraction takes 200 calls in which the result fits.
     */
    public static final int EXTRACTION_TIME = 200;

    private static Item ancestralQuartz() { return Moditems.ANCESTRAL_QUARTZ.get(); }

    private static Item ancestralStar() { return Moditems.ANCESTRAL_STAR.get(); }

    private static Item ancestralEnchant() { return Moditems.ANCESTRAL_BOOK.get(); }

    private static Item nightmareEnchant() { return Moditems.NIGHTMARE_BOOK.get(); }

    private static Item ancestralCrystal() { return Moditems.ANCESTRAL_CRYSTAL.get(); }

    private static Item nightmareAsh() { return Moditems.NIGHTMARE_ASH.get(); }

    private static Item ancestralShard() { return Moditems.ANCESTRAL_SHARD.get(); }

    private static Item moonlitRose() { return Moditems.MOONLIT_ROSE.get(); }

    private static Item cupidIngot() { return Moditems.CUPID_INGOT.get(); }

    private static Item runicRing() { return Moditems.RUNIC_RING.get(); }

    /**
     * key tells serverTick whether the rule is still the same one between calls, amount is how
     * many matching input items consume removes, and matches selects the stacks they come from; it
     * is the same predicate the rule counted with.
     */
    public record ExtractionOp(String key, ItemStack result, int amount, Predicate<ItemStack> matches) {}

    /**
     * Shared by all tables; null means not built yet, and getOreProducts rebuilds it on the next
     * use after invalidateOreProducts.
     */
    private static Set<Item> oreProducts = null;

    public static void invalidateOreProducts() { oreProducts = null; }

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Declared lowest to highest so resolveMobDropOp can compare tiers by ordinal.
     */
    private enum DropTier { COMMON, UNCOMMON, RARE, EPIC }

    private static final Set<Item> UNCOMMON_DROPS = Set.of(
            Items.f_42679_, Items.f_42678_, Items.f_42681_, Items.f_42680_,
            Items.f_42682_, Items.f_260451_, Items.f_42683_);
    private static final Set<Item> RARE_DROPS = Set.of(Items.f_42686_, Items.f_42586_, Items.f_42748_, Items.f_42713_);
    private static final Set<Item> EPIC_DROPS = Set.of();
    /**
     * Added to the scanned loot-table items in getMobDrops, so these items count as mob drops even
     * when no server resources are scanned.
     */
    private static final Set<Item> VANILLA_MOB_DROPS = Set.of(
            Items.f_42583_, Items.f_42500_, Items.f_42401_, Items.f_42403_,
            Items.f_42591_, Items.f_42518_, Items.f_42584_, Items.f_42402_,
            Items.f_42454_, Items.f_42485_, Items.f_42486_, Items.f_42579_,
            Items.f_42580_, Items.f_42581_, Items.f_42582_, Items.f_42658_,
            Items.f_42659_, Items.f_42697_, Items.f_42698_, Items.f_42649_,
            Items.f_42648_, Items.f_42412_, Items.f_42714_, Items.f_42585_,
            Items.f_42542_, Items.f_42695_, Items.f_42696_, Items.f_42532_,
            Items.f_151056_, Items.f_42452_, Items.f_42730_, Items.f_42587_,
            Items.f_42417_, Items.f_42586_, Items.f_42748_, Items.f_42713_,
            Items.f_42686_, Items.f_42747_, Items.f_42679_, Items.f_42616_);

    /**
     * Same lazy, shared cache pattern as oreProducts, rebuilt by getMobDrops after
     * invalidateMobDrops.
     */
    private static Set<Item> mobDrops = null;

    public static void invalidateMobDrops() { mobDrops = null; }

    /**
     * Inventory for all thirteen slots; each slot change calls m_6596_, the call serverTick also
     * makes after an extraction.
     */
    private final ItemStackHandler items = new ItemStackHandler(TOTAL_SLOTS) {
        @Override
        protected void onContentsChanged(int slot) {
            m_6596_();
        }

        // Lets the handler's validity check pass only for input slots, so insertion through the
        // capability cannot fill outputs; this class places outputs itself with setStackInSlot.
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return slot < INPUT_SLOTS;
        }
    };
    /**
     * Hands the same handler instance to capability callers until invalidateCaps runs.
     */
    private final LazyOptional<ItemStackHandler> lazyItems = LazyOptional.of(() -> items);

    /**
     * progress counts advancing calls for the current rule; totalTime is 0 while idle and
     * EXTRACTION_TIME once a rule has advanced.
     */
    private int progress = 0;
    private int totalTime = 0;
    /**
     * Key of the rule that progress belongs to; empty when no rule matches.
     */
    private String currentKey = "";

    public AncestralExtractionTableBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.ANCESTRAL_EXTRACTION_TABLE_BLOCK_ENTITY.get(), pos, state);
    }

    public ItemStackHandler getItemHandler() {
        return items;
    }

    /**
     * The rule is resolved anew on every call, so changing inputs mid-way can switch or stop the
     * work. With no rule all state resets. With a new key only progress resets, so swapping to
     * inputs for another rule restarts at 0, while adding more of the same item keeps the count.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, AncestralExtractionTableBlockEntity be) {
        ExtractionOp op = be.resolveOperation(level);

        if (op == null) {
            be.progress = 0;
            be.totalTime = 0;
            be.currentKey = "";
            return;
        }

        if (!op.key().equals(be.currentKey)) {
            be.currentKey = op.key();
            be.progress = 0;
        }

        // When the outputs cannot take the full result the call returns but progress is kept, so
        // the operation resumes where it stopped once space frees up.
        if (!be.canInsertOutput(op.result())) {
            return;
        }

        be.totalTime = EXTRACTION_TIME;
        be.progress++;

        // Worked case: starting from 0, the 200th advancing call reaches 200, resets progress,
        // removes op.amount() inputs and adds the result; nothing is consumed before that call.
        if (be.progress >= be.totalTime) {
            be.progress = 0;
            be.consume(op);
            be.insertOutput(op.result().m_41777_());
            be.m_6596_();
        }
    }

    /**
     * Tries rules in a fixed order and returns the first whose inputs suffice, with counts summed
     * over all four slots. For example, 5 ancestral quartz in slot 0 and 3 in slot 2 total 8 and
     * win over an ancestral crystal in slot 1, because the quartz rule is checked first. Returns
     * null when no rule applies.
     */
    @Nullable
    private ExtractionOp resolveOperation(Level level) {
        if (countInputs(s -> s.m_150930_(ancestralQuartz())) >= 8) {
            return new ExtractionOp("quartz", new ItemStack(Items.f_42415_), 8, s -> s.m_150930_(ancestralQuartz()));
        }
        if (countInputs(s -> s.m_150930_(Items.f_42415_)) >= 1) {
            return new ExtractionOp("diamond", new ItemStack(ancestralStar(), 3), 1, s -> s.m_150930_(Items.f_42415_));
        }
        if (countInputs(s -> s.m_150930_(Items.f_42418_)) >= 1) {
            return new ExtractionOp("netherite", new ItemStack(nightmareEnchant()), 1, s -> s.m_150930_(Items.f_42418_));
        }
        if (countInputs(s -> s.m_150930_(ancestralStar())) >= 8) {
            return new ExtractionOp("stars", new ItemStack(ancestralEnchant()), 8, s -> s.m_150930_(ancestralStar()));
        }
        if (countInputs(s -> s.m_150930_(ancestralCrystal())) >= 1) {
            return new ExtractionOp("crystal", new ItemStack(moonlitRose(), 1), 1, s -> s.m_150930_(ancestralCrystal()));
        }
        if (countInputs(s -> s.m_150930_(nightmareAsh())) >= 1) {
            return new ExtractionOp("ash", new ItemStack(ancestralShard(), 2), 1, s -> s.m_150930_(nightmareAsh()));
        }
        if (countInputs(s -> s.m_150930_(Items.f_220194_)) >= 1) {
            return new ExtractionOp("sculk_catalyst", new ItemStack(nightmareAsh(), 4), 1, s -> s.m_150930_(Items.f_220194_));
        }
        if (countInputs(s -> s.m_150930_(cupidIngot())) >= 1) {
            return new ExtractionOp("cupid_ingot", new ItemStack(runicRing(), 1), 1, s -> s.m_150930_(cupidIngot()));
        }

        // Mob drops are checked before the ore rule, so an item in both sets is handled as a mob
        // drop when its tier is above COMMON.
        ExtractionOp mob = resolveMobDropOp(level);
        if (mob != null) {
            return mob;
        }

        // Any mix of ore-like stacks counts toward the three, for example one each of three
        // different items; consume then takes them in slot order.
        if (countInputs(s -> isOreLike(level, s)) >= 3) {
            return new ExtractionOp("ore", new ItemStack(ancestralQuartz(), 3), 3, s -> isOreLike(level, s));
        }

        return null;
    }

    /**
     * Adds m_41613_ of every input slot whose stack passes the m_41619_ check and the predicate;
     * output slots are never counted.
     */
    private int countInputs(Predicate<ItemStack> predicate) {
        int count = 0;
        for (int i = 0; i < INPUT_SLOTS; i++) {
            ItemStack stack = items.getStackInSlot(i);
            if (!stack.m_41619_() && predicate.test(stack)) {
                count += stack.m_41613_();
            }
        }
        return count;
    }

    /**
     * Ore-like means either the item itself passes isOreItemStack or it is an output of the
     * recipes cached by getOreProducts; the second check can trigger building that static cache.
     */
    private static boolean isOreLike(Level level, ItemStack stack) {
        if (stack.m_41619_()) return false;

        if (isOreItemStack(stack)) return true;

        return getOreProducts(level).contains(stack.m_41720_());
    }

    /**
     * Checks the Forge ORES and RAW_MATERIALS item tags first, then falls back to the registry
     * path. A path containing "_ore", such as "deepslate_iron_ore", matches, and so does one
     * starting with "raw_", such as "raw_gold", unless m_41472_ is true for the item.
     */
    private static boolean isOreItemStack(ItemStack stack) {
        if (stack.m_204117_(Tags.Items.ORES) || stack.m_204117_(Tags.Items.RAW_MATERIALS)) {
            return true;
        }

        var id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        if (id == null || id == BuiltInRegistries.f_257033_.m_122315_()) return false;

        String path = id.m_135815_();
        if (path.contains("_ore")) return true;
        if (path.startsWith("raw_") && !stack.m_41720_().m_41472_()) return true;

        return false;
    }

    // Items produced by smelting or blasting an ore, cached until invalidated.
    private static Set<Item> getOreProducts(Level level) {
        if (oreProducts == null) {
            Set<Item> set = new HashSet<>();
            for (Recipe<?> recipe : level.m_7465_().m_44013_(RecipeType.f_44108_)) {
                if (hasOreIngredient(recipe)) set.add(recipe.m_8043_(level.m_9598_()).m_41720_());
            }
            for (Recipe<?> recipe : level.m_7465_().m_44013_(RecipeType.f_44109_)) {
                if (hasOreIngredient(recipe)) set.add(recipe.m_8043_(level.m_9598_()).m_41720_());
            }
            oreProducts = set;
        }
        return oreProducts;
    }

    /**
     * Only the recipe's first ingredient is inspected, and it counts when any of its candidate
     * stacks passes isOreItemStack; recipes without ingredients are skipped.
     */
    private static boolean hasOreIngredient(Recipe<?> recipe) {
        if (recipe.m_7527_().isEmpty()) return false;
        Ingredient ingredient = recipe.m_7527_().get(0);
        for (ItemStack candidate : ingredient.m_43908_()) {
            if (isOreItemStack(candidate)) return true;
        }
        return false;
    }

    /**
     * Finds the highest tier among input stacks that are known mob drops and builds the rule for
     * that tier only. UNCOMMON, RARE and EPIC need one item; COMMON needs three common drops that
     * are not ore-like. For example, one RARE_DROPS item next to five common drops gives
     * "mob_rare". If the best tier is COMMON but fewer than three qualify, null is returned and
     * resolveOperation falls through to the ore rule.
     */
    @Nullable
    private ExtractionOp resolveMobDropOp(Level level) {
        DropTier best = null;
        for (int i = 0; i < INPUT_SLOTS; i++) {
            ItemStack stack = items.getStackInSlot(i);
            if (stack.m_41619_() || !getMobDrops(level).contains(stack.m_41720_())) continue;
            DropTier tier = tierOf(stack);
            if (best == null || tier.ordinal() > best.ordinal()) best = tier;
        }
        if (best == null) return null;

        // Each predicate re-checks the tier, so consume removes only items of the chosen tier even
        // when lower-tier drops share the inputs.
        return switch (best) {
            case EPIC -> new ExtractionOp("mob_epic", new ItemStack(ancestralCrystal()), 1, s -> getMobDrops(level).contains(s.m_41720_()) && tierOf(s) == DropTier.EPIC);
            case RARE -> new ExtractionOp("mob_rare", new ItemStack(ancestralShard()), 1, s -> getMobDrops(level).contains(s.m_41720_()) && tierOf(s) == DropTier.RARE);
            case UNCOMMON -> new ExtractionOp("mob_uncommon", new ItemStack(Items.f_42415_), 1, s -> getMobDrops(level).contains(s.m_41720_()) && tierOf(s) == DropTier.UNCOMMON);
            case COMMON -> countInputs(s -> isCommonMobDrop(level, s)) >= 3
                    ? new ExtractionOp("mob_common", new ItemStack(ancestralQuartz()), 3, s -> isCommonMobDrop(level, s))
                    : null;
        };
    }

    /**
     * Ore-like common drops are left out here so they can still feed the ore rule instead of the
     * common mob rule.
     */
    private static boolean isCommonMobDrop(Level level, ItemStack stack) {
        return !stack.m_41619_() && getMobDrops(level).contains(stack.m_41720_())
                && tierOf(stack) == DropTier.COMMON && !isOreLike(level, stack);
    }

    /**
     * Checks run from EPIC down and the first hit wins, so an item in RARE_DROPS whose m_41791_ is
     * Rarity.EPIC is EPIC. EPIC_DROPS is empty, so EPIC comes only from that rarity check. The
     * RARE check also accepts the ItemTags.f_13158_ tag, and anything unmatched is COMMON.
     */
    private static DropTier tierOf(ItemStack stack) {
        Item item = stack.m_41720_();
        if (EPIC_DROPS.contains(item) || stack.m_41791_() == Rarity.EPIC) return DropTier.EPIC;
        if (RARE_DROPS.contains(item) || stack.m_204117_(ItemTags.f_13158_) || stack.m_41791_() == Rarity.RARE) return DropTier.RARE;
        if (UNCOMMON_DROPS.contains(item) || stack.m_41791_() == Rarity.UNCOMMON) return DropTier.UNCOMMON;
        return DropTier.COMMON;
    }

    /**
     * Builds the shared mob-drop set on first use from items named in the server's entity loot
     * tables plus the two fixed lists. When m_7654_ gives no server, only the fixed lists are
     * used, and that result is cached too until invalidateMobDrops. The log line reports how many
     * items came from scanning.
     */
    private static Set<Item> getMobDrops(Level level) {
        if (mobDrops != null) return mobDrops;
        Set<Item> set = new HashSet<>();
        int scanned = 0;

        MinecraftServer server = level.m_7654_();
        if (server != null) {
            Set<Item> scannedSet = new HashSet<>();
            ResourceManager resources = server.m_177941_();
            // Both directory names are scanned into one set, so loot tables under either name are
            // picked up, and an item found in both is counted once.
            scanLootTables(resources, "loot_tables/entities", scannedSet);
            scanLootTables(resources, "loot_table/entities", scannedSet);
            scanned = scannedSet.size();
            set.addAll(scannedSet);
        }
        set.addAll(VANILLA_MOB_DROPS);
        set.addAll(UNCOMMON_DROPS);

        if (set.isEmpty()) return set;
        mobDrops = set;
        LOGGER.info("Ancestral Extraction Table: {} mob-drop items known ({} found by scanning entity loot tables)", set.size(), scanned);
        return mobDrops;
    }

    /**
     * Lists resources under directory whose path ends in ".json" and parses each one; a file that
     * fails to open or parse is logged at debug level and skipped, so one bad table does not stop
     * the scan.
     */
    private static void scanLootTables(ResourceManager resources, String directory, Set<Item> out) {
        for (Map.Entry<ResourceLocation, Resource> entry :
                resources.m_214159_(directory, id -> id.m_135815_().endsWith(".json")).entrySet()) {
            try (InputStreamReader reader = new InputStreamReader(entry.getValue().m_215507_(), StandardCharsets.UTF_8)) {
                collectItemNames(JsonParser.parseReader(reader), out);
            } catch (Exception e) {
                LOGGER.debug("Extraction table: could not read loot table {}", entry.getKey(), e);
            }
        }
    }

    // Walks the JSON tree and collects every item referenced by an item or tag entry.
    private static void collectItemNames(JsonElement element, Set<Item> out) {
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            JsonElement typeElem = object.get("type");
            JsonElement nameElem = object.get("name");
            // Only entries whose "type" and "name" are both primitives are read. An item name is
            // added when the registry's m_7804_ accepts it, a tag name adds every item the
            // registry holds in that tag, and a malformed name throws and is ignored.
            if (typeElem != null && typeElem.isJsonPrimitive() && nameElem != null && nameElem.isJsonPrimitive()) {
                String type = typeElem.getAsString();
                String name = nameElem.getAsString();
                if ("minecraft:item".equals(type)) {
                    try {
                        ResourceLocation id = new ResourceLocation(name);
                        if (BuiltInRegistries.f_257033_.m_7804_(id)) out.add(BuiltInRegistries.f_257033_.m_7745_(id));
                    } catch (Exception ignored) {}
                } else if ("minecraft:tag".equals(type)) {
                    try {
                        TagKey<Item> tagKey = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(name));
                        BuiltInRegistries.f_257033_.m_203431_(tagKey).ifPresent(named ->
                                named.forEach(holder -> out.add(holder.m_203334_())));
                    } catch (Exception ignored) {}
                }
            }
            // Recursion continues into every child even after a match, so entries nested at any
            // depth are reached.
            for (Map.Entry<String, JsonElement> child : object.entrySet()) {
                collectItemNames(child.getValue(), out);
            }
        } else if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) {
                collectItemNames(child, out);
            }
        }
    }

    /**
     * Removes op.amount() matching items across input slots in order, taking as many as each stack
     * offers. For example, amount 8 over slots holding 5 and 6 takes 5, then 3, leaving 3.
     * resolveOperation counted with the same predicate on the same call, so remaining reaches 0.
     */
    private void consume(ExtractionOp op) {
        int remaining = op.amount();
        for (int i = 0; i < INPUT_SLOTS && remaining > 0; i++) {
            ItemStack stack = items.getStackInSlot(i);
            if (!stack.m_41619_() && op.matches().test(stack)) {
                int taken = Math.min(stack.m_41613_(), remaining);
                stack.m_41774_(taken);
                remaining -= taken;
                // Writing back through setStackInSlot makes the handler run onContentsChanged for
                // the slot.
                items.setStackInSlot(i, stack);
            }
        }
    }

    /**
     * Dry run of insertOutput on the stack from m_41777_, leaving the real slots untouched. An
     * empty output slot absorbs up to m_41741_ items, and a slot that ItemStack.m_150942_ pairs
     * with the result absorbs its free space. For example, a result of 3 with one paired slot 2
     * below its m_41741_ and one empty slot absorbs 2, then 1, and fits.
     */
    private boolean canInsertOutput(ItemStack result) {
        ItemStack remainder = result.m_41777_();
        for (int i = INPUT_SLOTS; i < TOTAL_SLOTS && !remainder.m_41619_(); i++) {
            ItemStack out = items.getStackInSlot(i);
            if (out.m_41619_()) {
                remainder.m_41774_(Math.min(remainder.m_41613_(), remainder.m_41741_()));
            } else if (ItemStack.m_150942_(out, remainder)) {
                int space = out.m_41741_() - out.m_41613_();
                remainder.m_41774_(Math.min(remainder.m_41613_(), space));
            }
        }
        return remainder.m_41619_();
    }

    /**
     * Fills paired output stacks first and only then empty slots, so results merge before
     * spreading. It works down the stack it is given with m_41774_ and m_41620_, which is why
     * serverTick passes the m_41777_ result rather than op.result() itself. It runs only after
     * canInsertOutput returned true.
     */
    private void insertOutput(ItemStack result) {
        for (int i = INPUT_SLOTS; i < TOTAL_SLOTS && !result.m_41619_(); i++) {
            ItemStack out = items.getStackInSlot(i);
            if (!out.m_41619_() && ItemStack.m_150942_(out, result)) {
                int toAdd = Math.min(result.m_41613_(), out.m_41741_() - out.m_41613_());
                out.m_41769_(toAdd);
                result.m_41774_(toAdd);
                items.setStackInSlot(i, out);
            }
        }
        for (int i = INPUT_SLOTS; i < TOTAL_SLOTS && !result.m_41619_(); i++) {
            if (items.getStackInSlot(i).m_41619_()) {
                int toAdd = Math.min(result.m_41613_(), result.m_41741_());
                items.setStackInSlot(i, result.m_41620_(toAdd));
            }
        }
    }

    /**
     * Copies all thirteen slots, inputs and outputs alike, into a SimpleContainer and hands it to
     * Containers.m_19002_ at pos.
     */
    public void dropContents(Level level, BlockPos pos) {
        SimpleContainer container = new SimpleContainer(TOTAL_SLOTS);
        for (int i = 0; i < TOTAL_SLOTS; i++) {
            container.m_6836_(i, items.getStackInSlot(i));
        }
        Containers.m_19002_(level, pos, container);
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("container.ancestralenchants.ancestral_extraction_table");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int id, Inventory playerInventory, Player player) {
        return new AncestralExtractionTableMenu(id, playerInventory, this);
    }

    public boolean stillValid(Player player) {
        return Container.m_272074_(this, player);
    }

    /**
     * Exposes the full thirteen-slot handler for ITEM_HANDLER on every side, including a null
     * side; isItemValid keeps insertion through it to input slots.
     */
    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.ITEM_HANDLER) {
            return lazyItems.cast();
        }
        return super.getCapability(cap, side);
    }

    /**
     * Invalidates lazyItems so capability holders stop using the handler after this call.
     */
    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        lazyItems.invalidate();
    }

    /**
     * Writes the keys "Inventory", "Progress", "TotalTime" and "CurrentKey"; m_142466_ reads the
     * same keys, so a rename must change both.
     */
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("Inventory", items.serializeNBT());
        tag.m_128405_("Progress", progress);
        tag.m_128405_("TotalTime", totalTime);
        tag.m_128359_("CurrentKey", currentKey);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Without an "Inventory" entry the handler keeps its current contents; a missing
        // "CurrentKey" falls back to the empty idle key.
        if (tag.m_128441_("Inventory")) {
            items.deserializeNBT(tag.m_128469_("Inventory"));
        }
        progress = tag.m_128451_("Progress");
        totalTime = tag.m_128451_("TotalTime");
        currentKey = tag.m_128441_("CurrentKey") ? tag.m_128461_("CurrentKey") : "";
    }

    /**
     * The setters let other code overwrite the counters, but serverTick sets totalTime to
     * EXTRACTION_TIME on each advancing call and resets progress whenever the rule key changes.
     */
    public int getProgress() { return progress; }
    public void setProgress(int value) { this.progress = value; }

    public int getTotalTime() { return totalTime; }
    public void setTotalTime(int value) { this.totalTime = value; }
}
