/*
 * Binds a stack to a ChestBlock position and dimension kept in its CompoundTag, then moves items
 * handed to it into that chest. Items come from the other hand or from a SECONDARY inventory
 * click. addToBuffer appends them to the "Buffer" list, sets State to Filled and calls
 * trySyncBuffer. trySyncBuffer finds the bound level and chest, merges each entry through
 * addItemToContainer, keeps only leftovers, and returns State to Primed once the list is empty.
 * m_6883_ retries Filled stacks on a 60-tick beat, and ClientEffects reads the same tag to draw
 * particles on the bound chest. Each write of State is paired with a call to m_41721_ that uses
 * the same number.
 */
package net.garravio.ancestralenchants;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

public class PortalBundleItem extends Item implements DyeableLeatherItem {
    // NBT Tags
    private static final String TAG_X = "BoundX";
    private static final String TAG_Y = "BoundY";
    private static final String TAG_Z = "BoundZ";
    private static final String TAG_DIM = "BoundDim";
    private static final String TAG_STATE = "State"; // 0=Unprimed, 1=Primed, 2=Filled
    private static final String TAG_ITEMS = "Buffer";

    private static final int STATE_UNPRIMED = 0;
    private static final int STATE_PRIMED = 1;
    private static final int STATE_FILLED = 2;

    public PortalBundleItem(Properties properties) {
        super(properties.m_41487_(1).m_41503_(3));
    }

    @Override
    public boolean m_142522_(ItemStack stack) {
        return false;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /**
     * Returns early with m_19098_ when level.f_46443_ is set. When player.m_6144_() is true, a ray
     * of 5.0 that hits a ChestBlock binds the stack, and the ray never reaches the buffering
     * branch. Otherwise a primed stack (State 1 or 2) takes the whole stack in the other hand.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        if (level.f_46443_) return InteractionResultHolder.m_19098_(stack);

        if (player.m_6144_()) {
            HitResult ray = player.m_19907_(5.0D, 0.0F, false);
            if (ray.m_6662_() == HitResult.Type.BLOCK) {
                BlockPos pos = ((BlockHitResult)ray).m_82425_();
                if (level.m_8055_(pos).m_60734_() instanceof ChestBlock) {
                    bindToChest(stack, pos, level, player);
                    return InteractionResultHolder.m_19090_(stack);
                }
            }
        }
        else {
            if (isPrimed(stack)) {
                // The ternary picks the hand opposite the one holding the bundle, so the bundle
                // never buffers itself.
                ItemStack otherHandStack = hand == InteractionHand.MAIN_HAND ? player.m_21206_() : player.m_21205_();
                if (!otherHandStack.m_41619_()) {
                    // SimpleSlot returns the very stack from the other hand, and its m_5852_
                    // writes count and tag into that stack. After addToBuffer, proxy.m_7993_() is
                    // therefore the same object with the new contents, and it is set back into
                    // that hand.
                    Slot proxy = new SimpleSlot(otherHandStack);
                    if (addToBuffer(stack, proxy, player)) {
                        if (hand == InteractionHand.MAIN_HAND) {
                            player.m_21008_(InteractionHand.OFF_HAND, proxy.m_7993_());
                        }
                        else {
                            player.m_21008_(InteractionHand.MAIN_HAND, proxy.m_7993_());
                        }
                        return InteractionResultHolder.m_19090_(stack);
                    }
                }
            }
        }

        return InteractionResultHolder.m_19098_(stack);
    }

    /**
     * Acts only on a SECONDARY click with a primed bundle over a non-empty slot, and requests the
     * slot's whole count. The click is reported as handled only when addToBuffer returns true,
     * which happens only for a non-empty taken stack.
     */
    @Override
    public boolean m_142207_(ItemStack bundle, Slot slot, ClickAction action, Player player) {
        if (action != ClickAction.SECONDARY || !isPrimed(bundle) || slot.m_7993_().m_41619_()) return false;

        // The stack is taken as the game takes from a slot, so a locked slot keeps it and a
        // result slot uses up its ingredients.
        ItemStack taken = slot.m_150647_(slot.m_7993_().m_41613_(), Integer.MAX_VALUE, player);
        boolean success = addToBuffer(bundle, new SimpleSlot(taken), player);
        if (success) {
            player.m_5496_(SoundEvents.f_184215_, 0.8F, 0.8F + player.m_9236_().m_213780_().m_188501_() * 0.4F);
            return true;
        }
        return false;
    }

    /**
     * The stack in access is wrapped in a SimpleSlot. After buffering, access receives the proxy's
     * stack, now holding whatever addToBuffer passed to m_5852_, and the click is reported as
     * handled.
     */
    @Override
    public boolean m_142305_(ItemStack bundle, ItemStack other, Slot slot, ClickAction action, Player player, SlotAccess access) {
        if (action != ClickAction.SECONDARY || !isPrimed(bundle) || other.m_41619_()) return false;

        Slot proxy = new SimpleSlot(other);
        if (addToBuffer(bundle, proxy, player)) {
            access.m_142104_(proxy.m_7993_());
            player.m_5496_(SoundEvents.f_184215_, 0.8F, 0.8F + player.m_9236_().m_213780_().m_188501_() * 0.4F);
            return true;
        }
        return false;
    }

    // --- Binding Logic ---

    private void bindToChest(ItemStack stack, BlockPos pos, Level level, Player player) {
        // Writes the three block coordinates and the level's dimension location as a string.
        // Binding again overwrites all four, so any items still buffered are sent to the new
        // chest.
        CompoundTag tag = stack.m_41784_();
        tag.m_128405_(TAG_X, pos.m_123341_());
        tag.m_128405_(TAG_Y, pos.m_123342_());
        tag.m_128405_(TAG_Z, pos.m_123343_());
        tag.m_128359_(TAG_DIM, level.m_46472_().m_135782_().toString());

        // Items already buffered go to the newly bound chest (9 = list tag, 10 = compound tag)
        if (tag.m_128425_(TAG_ITEMS, 9) && !tag.m_128437_(TAG_ITEMS, 10).isEmpty()) {
            // A non-empty buffer makes the stack Filled and tries delivery to the new chest at
            // once. Filled must be set first so trySyncBuffer can lower it back to Primed.
            tag.m_128405_(TAG_STATE, STATE_FILLED);
            stack.m_41721_(2);
            // Trigger an immediate sync attempt
            trySyncBuffer(stack, level, player);
        }
        else {
            // With no Buffer list, or an empty one, binding only primes the stack, even if it was
            // Filled before.
            tag.m_128405_(TAG_STATE, STATE_PRIMED);
            stack.m_41721_(1);
        }

        player.m_5661_(Component.m_237113_("Bundle bound to chest.").m_130940_(ChatFormatting.GREEN), true);
        player.m_5496_(SoundEvents.f_11889_, 1.0F, 1.0F);
    }

    // --- Logic Core ---

    private boolean addToBuffer(ItemStack bundle, Slot slot, Player player) {
        // Serializes the whole slot stack as one new compound at the end of "Buffer", so each call
        // adds one entry even for identical items. For example, buffering 16 stone twice leaves
        // two entries of 16, and the tooltip shows "2 stacks". The method returns false only for
        // an empty stack; otherwise it returns true even if the chest takes nothing.
        ItemStack toAdd = slot.m_7993_();
        if (toAdd.m_41619_()) return false;

        CompoundTag tag = bundle.m_41784_();
        ListTag list = tag.m_128437_(TAG_ITEMS, 10);

        CompoundTag stackTag = new CompoundTag();
        toAdd.m_41739_(stackTag);
        list.add(stackTag);
        // The list is stored back under TAG_ITEMS so the new entry is kept even when the tag had
        // no Buffer yet.
        tag.m_128365_(TAG_ITEMS, list);

        // Clear cursor/slot
        slot.m_5852_(ItemStack.f_41583_);

        // Filled is set before the sync so trySyncBuffer can reset it to Primed when every entry
        // fits. If this order were reversed, a fully delivered bundle would stay marked Filled.
        tag.m_128405_(TAG_STATE, STATE_FILLED);
        bundle.m_41721_(2);

        trySyncBuffer(bundle, player.m_9236_(), player);

        return true;
    }

    private void trySyncBuffer(ItemStack bundle, Level level, Player player) {
        // Nothing happens when level.f_46443_ is set, the tag or Buffer list is missing or empty,
        // or there is no server. In each of these cases the buffer is left as it was for a later
        // attempt.
        if (level.f_46443_) return;
        CompoundTag tag = bundle.m_41783_();
        if (tag == null || !tag.m_128441_(TAG_ITEMS)) return;
        ListTag list = tag.m_128437_(TAG_ITEMS, 10);
        if (list.isEmpty()) return;

        MinecraftServer server = level.m_7654_();
        if (server == null) return;

        // Resolve the bound dimension
        ResourceKey<Level> dimKey = ResourceKey.m_135785_(ResourceKey.m_135788_(new ResourceLocation("dimension")), new ResourceLocation(tag.m_128461_(TAG_DIM)));
        // The key is built from the stored TAG_DIM string. If no level matches it, the attempt
        // ends and the buffer is unchanged.
        ServerLevel targetLevel = server.m_129880_(dimKey);
        if (targetLevel == null) return;

        BlockPos pos = new BlockPos(tag.m_128451_(TAG_X), tag.m_128451_(TAG_Y), tag.m_128451_(TAG_Z));

        if (!targetLevel.m_46749_(pos)) {
            targetLevel.m_46865_(pos); // Force load
        }

        BlockState state = targetLevel.m_8055_(pos);
        // Only a ChestBlock at the bound position receives items. The container is obtained from
        // ChestBlock.m_51511_ with true as its last argument, and a null result ends the attempt
        // without changing the buffer.
        if (state.m_60734_() instanceof ChestBlock chestBlock) {
            Container inv = ChestBlock.m_51511_(chestBlock, state, targetLevel, pos, true);
            if (inv == null) return;

            ListTag remainingList = new ListTag();
            boolean movedAny = false;

            // Entries are merged one at a time. A partial fit keeps the remainder as a new entry:
            // an entry of 64 with room for 40 leaves one entry of 24 and sets movedAny.
            for (int i = 0; i < list.size(); i++) {
                ItemStack chunk = ItemStack.m_41712_(list.m_128728_(i));

                ItemStack remainder = addItemToContainer(inv, chunk);

                // movedAny only controls the chest sound. An entry the chest rejects entirely
                // keeps its full count in remainingList.
                if (remainder.m_41613_() < chunk.m_41613_()) movedAny = true;

                if (!remainder.m_41619_()) {
                    CompoundTag leftoverTag = new CompoundTag();
                    remainder.m_41739_(leftoverTag);
                    remainingList.add(leftoverTag);
                }
            }

            // The list is replaced as a whole. Entries that fit completely are dropped, and
            // leftovers keep their original order.
            tag.m_128365_(TAG_ITEMS, remainingList);

            // An empty leftover list returns the stack to Primed. Otherwise State stays Filled, so
            // m_6883_ keeps retrying.
            if (remainingList.isEmpty()) {
                tag.m_128405_(TAG_STATE, STATE_PRIMED);
                bundle.m_41721_(1);
                player.m_5661_(Component.m_237113_("Items warped to chest.").m_130940_(ChatFormatting.DARK_AQUA), true);
            }
            else {
                player.m_5661_(Component.m_237113_("Chest full. Items buffered in bundle.").m_130940_(ChatFormatting.GOLD), true);
            }

            if (movedAny) {
                targetLevel.m_5594_(null, pos, SoundEvents.f_11757_, SoundSource.BLOCKS, 0.5F, 1.0F);
            }

        }
        else {
            // A block that is no longer a chest gets no items: every entry goes back to the player
            // and the list is emptied. State is not changed, so later tick retries stop at the
            // list.isEmpty() check.
            returnBufferToPlayer(player, list);
            tag.m_128365_(TAG_ITEMS, new ListTag());
        }
    }

    private ItemStack addItemToContainer(Container inv, ItemStack stack) {
        // Works on a copy so the caller's chunk keeps its count for the movedAny comparison. The
        // first pass tops up slots that ItemStack.m_150942_ accepts as matching, each limited to
        // the smaller of inv.m_6893_() and the slot stack's m_41741_().
        ItemStack remaining = stack.m_41777_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            if (remaining.m_41619_()) break;
            ItemStack slot = inv.m_8020_(i);

            if (ItemStack.m_150942_(slot, remaining)) {
                int max = Math.min(inv.m_6893_(), slot.m_41741_());
                // Example: with a limit of 64, a slot holding 50 and 20 remaining, space is 14, so
                // 14 move and 6 are left for the second pass. A space of zero or less skips the
                // slot.
                int space = max - slot.m_41613_();

                if (space > 0) {
                    int transfer = Math.min(space, remaining.m_41613_());
                    slot.m_41769_(transfer);
                    remaining.m_41774_(transfer);
                    inv.m_6596_();
                }
            }
        }

        if (!remaining.m_41619_()) {
            // The second pass puts the whole remainder into the first empty slot and sets
            // remaining to 0, which ends the loop. Anything still non-zero after both passes is
            // returned as the leftover.
            for (int i = 0; i < inv.m_6643_(); i++) {
                if (remaining.m_41619_()) break;
                if (inv.m_8020_(i).m_41619_()) {
                    inv.m_6836_(i, remaining.m_41777_());
                    remaining.m_41764_(0);
                    inv.m_6596_();
                }
            }
        }
        return remaining;
    }

    private void returnBufferToPlayer(Player player, ListTag list) {
        // Each entry is offered to the player's inventory through m_36054_; when that returns
        // false, the stack goes to m_36176_ instead. The red message is sent even when the list is
        // empty.
        for (int i = 0; i < list.size(); i++) {
            ItemStack stack = ItemStack.m_41712_(list.m_128728_(i));
            if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
        }
        player.m_5661_(Component.m_237113_("Chest invalid. Items returned.").m_130940_(ChatFormatting.RED), true);
    }

    // --- Effects / Helpers ---

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        // Only a Player holder is handled, and only when level.f_46443_ is false. Only Filled
        // stacks retry, so a Primed bundle never reaches trySyncBuffer from here.
        if (level.f_46443_ || !(entity instanceof Player player)) return;

        // Retry delivery every 60 ticks
        if (level.m_46467_() % 60 == 0) {
            // The retry runs when m_46467_() is a multiple of 60, for example at 0, 60 and 120.
            if (isFilled(stack)) {
                trySyncBuffer(stack, level, player);
            }
        }
    }

    /**
     * True for both Primed (1) and Filled (2), so a bundle that is still holding items keeps
     * accepting more. A stack with no tag counts as Unprimed.
     */
    public boolean isPrimed(ItemStack stack) {
        return stack.m_41782_() && stack.m_41783_().m_128451_(TAG_STATE) >= STATE_PRIMED;
    }

    /**
     * Only State exactly 2 counts as Filled, so only stacks with pending items are retried.
     */
    public boolean isFilled(ItemStack stack) {
        return stack.m_41782_() && stack.m_41783_().m_128451_(TAG_STATE) == STATE_FILLED;
    }

    @Override
    public void m_142312_(CompoundTag tag) {
        // After the super call, copies State into the tag's "Damage" entry. Values 1 and 2 carry
        // over, and any other value, including a missing State read as 0, writes 0.
        super.m_142312_(tag);
        int state = tag.m_128451_(TAG_STATE);
        if (state == STATE_PRIMED) tag.m_128405_("Damage", 1);
        else if (state == STATE_FILLED) tag.m_128405_("Damage", 2);
        else tag.m_128405_("Damage", 0);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flagIn) {
        // Unprimed stacks show the binding hints. Primed stacks show the coordinates, the
        // dimension text, and either the number of buffered entries or "Ready".
        if (!isPrimed(stack)) {
            tooltip.add(Component.m_237113_("Shift+Right Click a Chest to Bind").m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237113_("Teleports Items to the Bound Chest").m_130940_(ChatFormatting.DARK_GRAY));
        }
        else {
            CompoundTag tag = stack.m_41783_();
            if(tag != null) {
                String dim = tag.m_128461_(TAG_DIM);
                // Keeps only the part after the first colon: "minecraft:the_nether" is shown as
                // "the_nether", and a string with no colon is shown whole.
                if(dim.contains(":")) dim = dim.split(":")[1];
                tooltip.add(Component.m_237113_("Bound: " + tag.m_128451_(TAG_X) + ", " + tag.m_128451_(TAG_Y) + ", " + tag.m_128451_(TAG_Z) + " (" + dim + ")").m_130940_(ChatFormatting.GOLD));

                // Counts list entries, not items, so three entries of 64 each show as "Buffered: 3
                // stacks".
                int count = tag.m_128437_(TAG_ITEMS, 10).size();
                if (count > 0) {
                    tooltip.add(Component.m_237113_("Buffered: " + count + " stacks").m_130940_(ChatFormatting.RED));
                } else {
                    tooltip.add(Component.m_237113_("Ready").m_130940_(ChatFormatting.GREEN));
                }
            }
        }
    }

    // Slot view over a loose stack so it can be passed to addToBuffer
    private static class SimpleSlot extends Slot {
        private final ItemStack stack;
        public SimpleSlot(ItemStack stack) { super(new SimpleContainer(1), 0, 0, 0); this.stack = stack; }
        @Override public ItemStack m_7993_() { return stack; }
        /**
         * m_5852_ keeps the same stack object and copies count and tag into it. Anyone holding the
         * original reference, such as a hand or access, therefore sees the change.
         */
        @Override public void m_5852_(ItemStack newStack) { stack.m_41764_(newStack.m_41613_()); stack.m_41751_(newStack.m_41783_()); }
    }

    // --- Client Particle Logic ---
    @Mod.EventBusSubscriber(modid = "ancestralenchants", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class ClientEffects {

        /**
         * Runs only in the END phase, and only when the player's level has f_46443_ set. It then
         * checks the stacks from m_21205_ and m_21206_.
         */
        @SubscribeEvent
        public static void onClientTick(TickEvent.PlayerTickEvent event) {
            if (event.phase != TickEvent.Phase.END || !event.player.m_9236_().f_46443_) return;
            Player player = event.player;

            spawnParticlesForBundle(player.m_21205_(), player.m_9236_());
            spawnParticlesForBundle(player.m_21206_(), player.m_9236_());
        }

        private static void spawnParticlesForBundle(ItemStack stack, Level level) {
            // Returns unless the stack is a PortalBundleItem with State 1 or 2, the same test that
            // isPrimed makes.
            if (!(stack.m_41720_() instanceof PortalBundleItem) || !stack.m_41782_() || stack.m_41783_().m_128451_(TAG_STATE) < STATE_PRIMED) return;

            CompoundTag tag = stack.m_41783_();
            String boundDim = tag.m_128461_(TAG_DIM);

            // The bound dimension is stored as a string, so compare as strings
            String currentDim = level.m_46472_().m_135782_().toString();

            // We must match the namespaces (e.g., "minecraft:overworld")
            if (!currentDim.equals(boundDim)) return;

            // No particles are drawn unless level.m_46749_(pos) holds and the block there is still
            // a ChestBlock.
            BlockPos pos = new BlockPos(tag.m_128451_(TAG_X), tag.m_128451_(TAG_Y), tag.m_128451_(TAG_Z));
            if (!level.m_46749_(pos)) return;

            BlockState state = level.m_8055_(pos);
            if (state.m_60734_() instanceof ChestBlock) {
                // Spawn on Main Chest
                spawnEndRodParticles(level, pos);

                // Handle Double Chest Halves
                ChestType type = state.m_61143_(ChestBlock.f_51479_);
                if (type != ChestType.SINGLE) {
                    Direction dir = state.m_61143_(ChestBlock.f_51478_);
                    // The other half lies clockwise of the facing for LEFT, counter-clockwise for RIGHT
                    Direction neighborDir = (type == ChestType.LEFT) ? dir.m_122427_() : dir.m_122428_();
                    BlockPos neighborPos = pos.m_121945_(neighborDir);
                    // The neighbour is checked to be a chest before particles are drawn on it, so
                    // a mismatched ChestType draws only on the bound block.
                    if (level.m_8055_(neighborPos).m_60734_() instanceof ChestBlock) {
                        spawnEndRodParticles(level, neighborPos);
                    }
                }
            }
        }

        private static void spawnEndRodParticles(Level level, BlockPos pos) {
            // Chance to spawn
            if (level.f_46441_.m_188501_() > 0.3f) return;

            double x = pos.m_123341_();
            double y = pos.m_123342_();
            double z = pos.m_123343_();

            // 1. Start inside the block (0.0 to 1.0 relative coords)
            double pX = level.f_46441_.m_188500_();
            double pY = level.f_46441_.m_188500_();
            double pZ = level.f_46441_.m_188500_();

            // 2. Project onto a random face
            int axis = level.f_46441_.m_188503_(3);
            if (axis == 0) {
                pX = level.f_46441_.m_188499_() ? 0.05 : 0.95; // Left/Right Face
            }
            else if (axis == 1) {
                pY = level.f_46441_.m_188499_() ? 0.05 : 0.95; // Top/Bottom Face
            }
            else {
                pZ = level.f_46441_.m_188499_() ? 0.05 : 0.95; // Front/Back Face
            }

            // All three velocity arguments are 0, so the particle is spawned with no initial
            // motion.
            level.m_7106_(ParticleTypes.f_123810_, x + pX, y + pY, z + pZ, 0, 0, 0);
        }
    }
}
