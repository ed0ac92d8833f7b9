/*
 * Rewards a player carrying a Wise Book who opens a loot container inside a structure, putting an
 * Ancestral Book with a random enchantment id into the container's first empty slot. onChestOpen
 * filters the clicked block and checks the partner half of a double chest. It then takes the first
 * Wise Book in the player's f_35974_ list and requires its count to be below MAX_USES, the
 * position to lie in a structure start, and the position to be new to that book. Only when the
 * reward is placed does it raise the count, record the position on the book, and flag the
 * container and its chest partner so they are skipped later. WiseBookItem supplies the shared
 * count key and limit.
 */
package net.garravio.ancestralenchants;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.level.block.entity.DispenserBlockEntity;
import net.minecraft.world.level.block.entity.DropperBlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber
public class WiseBookChestHandler {

    /**
     * The limit is taken from WiseBookItem so the tooltip's remaining count and this handler
     * agree.
     */
    private static final int MAX_USES = WiseBookItem.MAX_USES;
    /**
     * Flag kept in the container's persistent data once a book has been placed there; both halves
     * of a double chest receive it.
     */
    private static final String TAG_GENERATED_BOOK = "AncestralBookGenerated";
    /**
     * Key of a list of packed positions stored on the Wise Book, so the no-repeat rule travels
     * with the book rather than with the world.
     */
    private static final String NBT_OPENED_POS_LIST = "WiseBookOpenedPos";

    /**
     * HIGH priority puts this ahead of normal-priority listeners on the same click, such as
     * WarpedOreHandler.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onChestOpen(PlayerInteractEvent.RightClickBlock event) {
        Level level = event.getLevel();
        if (level.f_46443_) return;

        BlockPos pos = event.getPos();
        BlockEntity blockEntity = level.m_7702_(pos);
        BlockState state = level.m_8055_(pos);

        // Ensure we are not interacting with non-loot containers (furnaces, hoppers, etc.)
        if ((blockEntity instanceof AbstractFurnaceBlockEntity) ||
                (blockEntity instanceof BrewingStandBlockEntity) ||
                (blockEntity instanceof HopperBlockEntity) ||
                (blockEntity instanceof DropperBlockEntity) ||
                (blockEntity instanceof DispenserBlockEntity)) {
            return;
        }

        if (!(blockEntity instanceof Container)) return;

        // Only RandomizableContainerBlockEntity instances go further; any other container ends the
        // method without effect.
        if (blockEntity instanceof RandomizableContainerBlockEntity) {
            // Check for loot table
            boolean hasLootTable = hasLootTable(blockEntity);

            // If this is a double chest, check the OTHER half too
            if (!hasLootTable && state.m_60734_() instanceof ChestBlock && state.m_61143_(ChestBlock.f_51479_) != ChestType.SINGLE) {
                // The partner lies beside this block: the f_51478_ facing is turned with m_122427_
                // for LEFT and with m_122428_ otherwise, and m_121945_ steps one block that way.
                Direction connectedDirection = state.m_61143_(ChestBlock.f_51478_);
                Direction neighborDirection = (state.m_61143_(ChestBlock.f_51479_) == ChestType.LEFT)
                        ? connectedDirection.m_122427_()
                        : connectedDirection.m_122428_();
                BlockPos neighborPos = pos.m_121945_(neighborDirection);
                BlockEntity neighborEntity = level.m_7702_(neighborPos);
                if (neighborEntity instanceof RandomizableContainerBlockEntity) {
                    // This lookup runs only when this half has no LootTable, so the partner's flag
                    // is only read here; in the other case the own-flag check below is enough,
                    // because both halves are flagged together.
                    hasLootTable = hasLootTable(neighborEntity);
                    // If the other half is already generated, abort
                    if (neighborEntity.getPersistentData().m_128471_(TAG_GENERATED_BOOK)) return;
                }
            }

            if (!hasLootTable) return;

            // Exclusion check for the BlockEntity itself
            if (blockEntity.getPersistentData().m_128471_(TAG_GENERATED_BOOK)) return;

            Player player = event.getEntity();

            ItemStack wiseBookStack = ItemStack.f_41583_;
            // Look for the Wise Book in the player's inventory.
            for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
                ItemStack s = player.m_150109_().f_35974_.get(i);
                if (!s.m_41619_() && s.m_41720_() == Moditems.WISE_BOOK.get()) {
                    wiseBookStack = s;
                    break;
                }
            }

            if (wiseBookStack.m_41619_()) return;

            CompoundTag tag = wiseBookStack.m_41784_();
            int currentCount = tag.m_128451_(WiseBookItem.NBT_PROGRESS);
            // Once the stored count reaches 10, the book is spent and the click does nothing more.
            if (currentCount >= MAX_USES) return;

            if (!(level instanceof ServerLevel serverLevel)) return;

            // Check if the chest is within any structure.
            boolean isInsideValidStructure = false;
            Registry<Structure> structureRegistry = serverLevel.m_9598_().m_175515_(Registries.f_256944_);
            // Each registered structure is tried in turn against the position, and the first start
            // accepted by m_73603_ ends the search, so the cost grows with the number of
            // registered structures.
            for (Structure structure : structureRegistry) {
                StructureStart start = serverLevel.m_215010_().m_220494_(pos, structure);
                if (start != null && start.m_73603_()) {
                    isInsideValidStructure = true;
                    break;
                }
            }
            if (!isInsideValidStructure) return;

            // Cannot open prior chests multiple times to get books.
            ListTag openedPositions = tag.m_128437_(NBT_OPENED_POS_LIST, 4); // 4 = long tag type
            // The position is packed into one long and compared with each stored long, so each
            // position can reward a given book only once.
            long posLong = pos.m_121878_();
            for (Tag t : openedPositions) {
                if (((LongTag) t).m_7046_() == posLong) return;
            }
            Container chestInventory = null;
            // For chests, the container comes from ChestBlock.m_51511_ using this block's state
            // and position; other block entities are cast directly, and a null result aborts.
            if (state.m_60734_() instanceof ChestBlock chestBlock) {
                chestInventory = ChestBlock.m_51511_(chestBlock, state, level, pos, true);
            } else {
                chestInventory = (Container) blockEntity;
            }
            if (chestInventory == null) return;

            // Create an Ancestral Book with a random ancestral enchant.
            ItemStack rewardBook = new ItemStack(Moditems.ANCESTRAL_BOOK.get());
            applyRandomAncestralEnchant(rewardBook);

            // Insert the book into the first available slot of the chest's container.
            boolean added = false;
            // If no slot is empty, nothing is recorded on the book or the block, so the same chest
            // can be tried again once a slot is free.
            for (int i = 0; i < chestInventory.m_6643_(); i++) {
                if (chestInventory.m_8020_(i).m_41619_()) {
                    chestInventory.m_6836_(i, rewardBook);
                    added = true;
                    break;
                }
            }

            if (added) {
                // Count and position are written back only after insertion: a book at 3 goes to 4,
                // and its tooltip then shows 6 remaining.
                tag.m_128405_(WiseBookItem.NBT_PROGRESS, currentCount + 1);
                wiseBookStack.m_41751_(tag);

                openedPositions.add(LongTag.m_128882_(posLong));
                tag.m_128365_(NBT_OPENED_POS_LIST, openedPositions);

                blockEntity.getPersistentData().m_128379_(TAG_GENERATED_BOOK, true);
                blockEntity.m_6596_();
                // The partner is flagged too, so neither half of a double chest can reward again
                // with any book; the partner is only required to be non-null here.
                if (state.m_60734_() instanceof ChestBlock && state.m_61143_(ChestBlock.f_51479_) != ChestType.SINGLE) {
                    Direction connectedDirection = state.m_61143_(ChestBlock.f_51478_);
                    Direction neighborDirection = (state.m_61143_(ChestBlock.f_51479_) == ChestType.LEFT)
                            ? connectedDirection.m_122427_()
                            : connectedDirection.m_122428_();
                    BlockEntity neighborEntity = level.m_7702_(pos.m_121945_(neighborDirection));
                    if (neighborEntity != null) {
                        neighborEntity.getPersistentData().m_128379_(TAG_GENERATED_BOOK, true);
                        neighborEntity.m_6596_();
                    }
                }
                level.m_5594_(null, pos, SoundEvents.f_11887_, SoundSource.BLOCKS, 1.0F, 1.0F);
            }
        }
    }


    // Helper method to check if a container has a loot table
    private static boolean hasLootTable(BlockEntity be) {
        // Only the presence of the LootTable key is checked; its value is not read.
        CompoundTag nbt = be.m_187480_();
        return nbt.m_128441_("LootTable");
    }

    // Assigns a random enchantment id and starting level to the book's tag
    private static void applyRandomAncestralEnchant(ItemStack stack) {
        // Picks from every registered enchantment, not only this mod's; an empty registry or a
        // chosen enchantment with no key leaves the book without these tags.
        List<Enchantment> allEnchants = new ArrayList<>(ForgeRegistries.ENCHANTMENTS.getValues());
        if (allEnchants.isEmpty()) return;
        Enchantment chosen = allEnchants.get(new Random().nextInt(allEnchants.size()));
        ResourceLocation enchId = ForgeRegistries.ENCHANTMENTS.getKey(chosen);
        if (enchId == null) return;
        CompoundTag tag = stack.m_41784_();
        tag.m_128359_("assigned_enchant", enchId.toString());
        // An enchantment whose m_6586_ is 1 starts at level 0 and gets locked set to true; any
        // other starts at 1, so m_6586_ of 5 gives enchant_level 1 and no locked key.
        int level = (chosen.m_6586_() == 1) ? 0 : 1;
        tag.m_128405_("enchant_level", level);
        if (chosen.m_6586_() == 1) {
            tag.m_128379_("locked", true);
        }
    }
}
