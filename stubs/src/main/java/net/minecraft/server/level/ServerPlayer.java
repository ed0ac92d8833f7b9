// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl();
    /** The boss bars the client shows this player (what the game would draw), in order added. */
    public final Set<ServerBossEvent> bossBars = new LinkedHashSet<>();
    public final MinecraftServer f_8924_;
    @Nullable
    private BlockPos respawnPosition;
    private float respawnAngle;
    private ResourceKey<Level> respawnDimension = Level.f_46428_;
    private boolean respawnForced;
    private boolean creative;

    public ServerPlayer(Level level) {
        super(level);
        this.f_8924_ = level.m_7654_();
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) level;
    }

    @Nullable
    public BlockPos m_8961_() {
        return respawnPosition;
    }

    public float m_8962_() {
        return respawnAngle;
    }

    public ResourceKey<Level> m_8963_() {
        return respawnDimension;
    }

    public boolean m_8964_() {
        return respawnForced;
    }

    public void setRespawnPosition(ResourceKey<Level> dimension, @Nullable BlockPos pos, float angle, boolean forced) {
        this.respawnDimension = dimension;
        this.respawnPosition = pos;
        this.respawnAngle = angle;
        this.respawnForced = forced;
    }

    /** Moves the player, into another level when it differs (posting PlayerChangedDimensionEvent). */
    public void m_8999_(ServerLevel target, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = m_284548_();
        if (target != from) {
            m_142687_(RemovalReason.CHANGED_DIMENSION);
            unsetRemoved();
            m_7678_(x, y, z, yRot, xRot);
            target.m_7967_(this);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.m_46472_(), target.m_46472_()));
        } else {
            m_7678_(x, y, z, yRot, xRot);
        }
    }

    @Override
    public void m_6021_(double x, double y, double z) {
        // Only sets the position; Minecraft also sends the client a teleport packet.
        m_6034_(x, y, z);
    }

    @Override
    public boolean m_7500_() {
        // Always false here, as nothing sets creative; Minecraft reads the game mode.
        return creative;
    }

    // The player's own actions, as the client sends them and the server runs them.

    /** Right-click with the item in the hand: Item.use (refused while the item cools down); the hand takes the result stack. */
    public InteractionResult useItem(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_36335_().m_41519_(stack.m_41720_())) {
            return InteractionResult.PASS;
        }
        InteractionResultHolder<ItemStack> result = stack.m_41720_().m_7203_(level, this, hand);
        if (result.getObject() != stack || result.getObject().m_41619_()) {
            m_21008_(hand, result.getObject());
        }
        return result.getResult();
    }

    /** Right-click on a block: RightClickBlock (cancellable), then the block's use, then the item's useOn. */
    public InteractionResult useItemOn(InteractionHand hand, BlockPos pos) {
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.m_123341_() + 0.5D, pos.m_123342_() + 1.0D, pos.m_123343_() + 0.5D), false, pos);
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(this, hand, pos, hit);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return InteractionResult.PASS;
        }
        BlockState state = level.m_8055_(pos);
        if (!m_6144_() || m_21120_(hand).m_41619_()) {
            InteractionResult used = state.m_60734_().m_6227_(state, level, pos, this, hand, hit);
            if (used != InteractionResult.PASS) {
                return used;
            }
        }
        ItemStack stack = m_21120_(hand);
        return stack.m_41619_() || m_36335_().m_41519_(stack.m_41720_()) ? InteractionResult.PASS
                : stack.m_41720_().m_6225_(new UseOnContext(this, hand, hit));
    }

    /**
     * A melee hit: AttackEntityEvent (cancellable), then the target hurt by the attack damage plus the
     * held weapon's enchantment bonus (Sharpness), then the arm swing.
     */
    public boolean attack(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target))) {
            return false;
        }
        // Unlike Minecraft, no attack-cooldown scaling, critical hits, sweep or knockback.
        float damage = (float) m_21133_(Attributes.f_22281_);
        if (target instanceof LivingEntity living) {
            damage += EnchantmentHelper.m_44833_(m_21205_(), living.m_6336_());
        }
        boolean hurt = target.m_6469_(m_269291_().m_269075_(this), damage);
        swing(InteractionHand.MAIN_HAND);
        return hurt;
    }

    /** The drop key: the selected stack (or one of it) leaves, unless the item refuses; ItemTossEvent may cancel. */
    @Nullable
    public ItemEntity drop(boolean wholeStack) {
        ItemStack selected = m_150109_().getSelected();
        if (selected.m_41619_() || !selected.m_41720_().onDroppedByPlayer(selected, this)) {
            return null;
        }
        ItemStack dropped = selected.m_41620_(wholeStack ? selected.m_41613_() : 1);
        ItemEntity item = super.m_36176_(dropped, true);
        if (item == null) {
            return null;
        }
        if (MinecraftForge.EVENT_BUS.post(new ItemTossEvent(item, this))) {
            m_150109_().m_36054_(dropped);
            return null;
        }
        level.m_7967_(item);
        return item;
    }

    /** Places a block; EntityPlaceEvent may cancel, which puts back what was there. */
    public boolean placeBlock(BlockPos pos, BlockState state) {
        BlockState old = level.m_8055_(pos);
        level.setBlock(pos, state);
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, state, this))) {
            level.setBlock(pos, old);
            return false;
        }
        return true;
    }

    /**
     * Mines a block out with the main-hand item: BreakEvent (cancellable), then the item's mineBlock
     * (where tools take their wear), then the block goes. Unbreakable blocks and air refuse.
     */
    public boolean breakBlock(BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_() || state.m_60800_(level, pos) < 0.0F) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, this))) {
            return false;
        }
        ItemStack tool = m_21205_();
        if (!tool.m_41619_()) {
            tool.m_41720_().m_6813_(tool, level, state, pos, this);
        }
        return level.m_46961_(pos, false);
    }

    /** Closes the open container screen. */
    public void closeContainer() {
        // Unlike Minecraft, the menu's removed hook is not called and no close packet goes to the
        // client.
        MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Close(this, f_36096_));
        f_36096_ = f_36095_;
    }

    /** A stack the server player drops (not the drop key) lands in the level at once. */
    @Override
    @Nullable
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        ItemEntity item = super.m_36176_(stack, includeThrowerName);
        if (item != null) {
            level.m_7967_(item);
        }
        return item;
    }

    /** Takes a crafting result (shift-click on the result slot): the item's onCraftedBy, then into the inventory. */
    public void takeCraftedItem(ItemStack result) {
        result.m_41720_().m_7836_(result, level, this);
        m_150109_().m_36054_(result);
    }
}
