/*
 * Lets a player prime a single ledger item by spending crystals, and records the result as a
 * boolean tag on the stack. Right-click on the server rejects a ledger that is already primed,
 * then asks ObjectiveLedgerHandler to consume REQUIRED_CRYSTALS crystals, and only then writes
 * TAG_PRIMED and plays particles and a sound. isPrimed reads that tag and drives the use check,
 * the m_5812_ override and the tooltip text, so the tag is the only state these methods share.
 */
package net.garravio.ancestralenchants;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Bookkeeping for a cursed rite. Right-click to prime (consumes 3 Cursed Rite Crystals); a primed
 * ledger is marked with {@link #TAG_PRIMED}.
 */
public class ObjectiveLedgerItem extends Item {
    /**
     * NBT key on the stack's tag; its presence with value true is the only thing that marks a
     * ledger as primed.
     */
    public static final String TAG_PRIMED = "ancestralenchants:primed";

    /** Crystals consumed to prime a rite. */
    public static final int REQUIRED_CRYSTALS = 3;

    public ObjectiveLedgerItem(Properties properties) {
        // Applies m_41487_(1) and Rarity.EPIC to the supplied properties before handing them to
        // Item.
        super(properties.m_41487_(1).m_41497_(Rarity.EPIC));
    }

    public static boolean isPrimed(ItemStack stack) {
        // Checks for a missing tag first, so a fresh stack with no tag reads as not primed instead
        // of failing on null.
        return stack.m_41783_() != null && stack.m_41783_().m_128471_(TAG_PRIMED);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // When level.f_46443_ is set, returns at once, so crystals are counted and the tag is
        // written only by the other side.
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);

        // Checked before any crystals are taken, so using a primed ledger again costs nothing and
        // only shows the message.
        if (isPrimed(stack)) {
            player.m_5661_(Component.m_237113_("The ledger is already awakened — open a chest to claim its reward.")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
            return InteractionResultHolder.m_19098_(stack);
        }

        // Consumption comes before the tag write, so the ledger is primed only when the handler
        // reports that all REQUIRED_CRYSTALS were taken; on false the stack is left untouched.
        if (!ObjectiveLedgerHandler.consumeCursedRiteCrystals(player, REQUIRED_CRYSTALS)) {
            Item crystal = ObjectiveLedgerHandler.getCursedRiteCrystal();
            // Uses the crystal item's own display name when the handler returns an item, and falls
            // back to the literal "Cursed Rite Crystals" when it returns null.
            net.minecraft.network.chat.MutableComponent name = crystal != null
                    ? new ItemStack(crystal).m_41786_().m_6881_().m_130940_(ChatFormatting.DARK_AQUA)
                    : Component.m_237113_("Cursed Rite Crystals").m_6881_().m_130940_(ChatFormatting.DARK_AQUA);
            player.m_5661_(Component.m_237113_("The ledger demands 3x ").m_7220_(name)
                    .m_7220_(Component.m_237113_(" to awaken.").m_130940_(ChatFormatting.DARK_PURPLE)), true);
            return InteractionResultHolder.m_19098_(stack);
        }

        // m_41784_ is used here, unlike the null-checked read in isPrimed, because the tag has to
        // exist before the flag can be stored.
        stack.m_41784_().m_128379_(TAG_PRIMED, true);
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123745_, player.m_20185_(), player.m_20186_() + 1.1,
                    player.m_20189_(), 24, 0.3, 0.5, 0.3, 0.01);
            serverLevel.m_8767_(ParticleTypes.f_123809_, player.m_20185_(), player.m_20186_() + 1.1,
                    player.m_20189_(), 30, 0.4, 0.6, 0.4, 0.05);
            serverLevel.m_5594_(null, player.m_20183_(), SoundEvents.f_12376_, SoundSource.PLAYERS, 1.0F, 0.8F);
        }
        return InteractionResultHolder.m_19090_(stack);
    }

    /**
     * Returns true exactly for primed stacks, so this flag follows the tag with no state of its
     * own.
     */
    @Override
    public boolean m_5812_(ItemStack stack) {
        return isPrimed(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("A cursed ledger sealed shut by rite magic.")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
        if (isPrimed(stack)) {
            tooltip.add(Component.m_237113_("Awakened: the next chest you open will yield its reward.")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE));
        } else {
            // Same crystal name lookup and fallback as in the use handler, so the tooltip and the
            // failure message name the item the same way.
            Item crystal = ObjectiveLedgerHandler.getCursedRiteCrystal();
            net.minecraft.network.chat.MutableComponent name = crystal != null
                    ? new ItemStack(crystal).m_41786_().m_6881_().m_130940_(ChatFormatting.DARK_AQUA)
                    : Component.m_237113_("Cursed Rite Crystals").m_6881_().m_130940_(ChatFormatting.DARK_AQUA);
            tooltip.add(Component.m_237113_("Use while carrying ").m_130940_(ChatFormatting.GRAY)
                    .m_7220_(Component.m_237113_("3x ").m_130940_(ChatFormatting.AQUA))
                    .m_7220_(name)
                    .m_7220_(Component.m_237113_(" to awaken it.").m_130940_(ChatFormatting.GRAY)));
        }
    }
}
