// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public abstract class Player extends LivingEntity {
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";
    public int f_36078_;
    public int f_36079_;
    public float f_36080_;
    public final InventoryMenu f_36095_;
    public AbstractContainerMenu f_36096_;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    /** Every message the player was sent (chat and action bar), so a run can read them. */
    public final List<Component> messages = new ArrayList<>();

    protected Player(Level level) {
        super(EntityType.f_20532_, level);
        f_36095_ = new InventoryMenu(inventory);
        f_36096_ = f_36095_;
    }

    /** Forge's player tick events around the living tick, then inventoryTick for each slot. */
    @Override
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.tick();
        cooldowns.tick();
        // Slots are numbered 0-40 across all compartments here. The game's Inventory.tick numbers
        // each compartment from 0, so there armor and offhand stacks get other slot indices and
        // can be flagged as selected.
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            if (!stack.m_41619_()) {
                stack.m_41720_().m_6883_(stack, level, this, slot, slot == inventory.selected);
            }
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    /** What the game keeps when a player comes back from the End: inventory, experience, food and health. */
    public void copyFrom(Player old) {
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            inventory.m_6836_(slot, old.inventory.m_8020_(slot));
        }
        f_36078_ = old.f_36078_;
        f_36079_ = old.f_36079_;
        f_36080_ = old.f_36080_;
        foodData.m_38705_(old.foodData.m_38702_());
        foodData.m_38717_(old.foodData.m_38722_());
        m_21153_(old.m_21223_());
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public Abilities m_150110_() {
        return abilities;
    }

    /** A bed (or any forced point) gives the spot above it; a missing bed gives nothing. */
    public static Optional<Vec3> m_36130_(ServerLevel level, BlockPos pos, float angle, boolean forced, boolean keepInventory) {
        // Only beds count here, and the spot is straight above the bed. The game also accepts a
        // charged respawn anchor, makes a bed's player stand up beside it, and checks that a
        // forced point is free to stand in.
        BlockState state = level.m_8055_(pos);
        if (forced || state.isBed()) {
            return Optional.of(new Vec3(pos.m_123341_() + 0.5D, pos.m_123342_() + (forced ? 0.0D : 0.5625D), pos.m_123343_() + 0.5D));
        }
        return Optional.empty();
    }

    @Nullable
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_()) {
            return null;
        }
        ItemEntity item = new ItemEntity(level, m_20185_(), m_20227_(0.85D), m_20189_(), stack);
        item.m_32060_();
        return item;
    }

    public FoodData m_36324_() {
        return foodData;
    }

    public ItemCooldowns m_36335_() {
        return cooldowns;
    }

    public float m_36336_() {
        return 0.0F;
    }

    public boolean m_36356_(ItemStack stack) {
        return inventory.m_36054_(stack);
    }

    public void m_5661_(Component message, boolean actionBar) {
        messages.add(message);
    }

    @Override
    public void m_213846_(Component message) {
        messages.add(message);
    }

    public void m_6749_(int levels) {
        f_36078_ += levels;
        if (f_36078_ < 0) {
            f_36078_ = 0;
            f_36080_ = 0.0F;
            f_36079_ = 0;
        }
    }

    public void m_6756_(int points) {
        f_36080_ += (float) points / getXpNeededForNextLevel();
        f_36079_ = Math.max(0, Math.min(f_36079_ + points, Integer.MAX_VALUE));
        while (f_36080_ < 0.0F) {
            float progress = f_36080_ * getXpNeededForNextLevel();
            if (f_36078_ > 0) {
                m_6749_(-1);
                f_36080_ = 1.0F + progress / getXpNeededForNextLevel();
            } else {
                m_6749_(-1);
                f_36080_ = 0.0F;
            }
        }
        while (f_36080_ >= 1.0F) {
            f_36080_ = (f_36080_ - 1.0F) * getXpNeededForNextLevel();
            m_6749_(1);
            f_36080_ /= getXpNeededForNextLevel();
        }
    }

    public int getXpNeededForNextLevel() {
        return f_36078_ >= 30 ? 112 + (f_36078_ - 30) * 9 : f_36078_ >= 15 ? 37 + (f_36078_ - 15) * 5 : 7 + f_36078_ * 2;
    }

    public abstract boolean m_7500_();

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.f_35976_.get(0);
            default -> inventory.f_35975_.get(slot.ordinal() - 2);
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.selected, stack);
            case OFFHAND -> inventory.f_35976_.set(0, stack);
            default -> inventory.f_35975_.set(slot.ordinal() - 2, stack);
        }
    }
}
