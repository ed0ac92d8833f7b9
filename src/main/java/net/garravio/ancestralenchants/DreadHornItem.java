/*
 * A reusable horn that trades a fixed number of experience levels for a timed effect on the player
 * and then starts a per-item cooldown. The use handler checks the cooldown first, then the level
 * cost. Only the server branch changes anything; the client returns a result without touching the
 * player.
 */
package net.garravio.ancestralenchants;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class DreadHornItem extends Item {
    
    /**
     * At 20 ticks per second, 1200 ticks is one minute and 600 is thirty seconds.
     */
    private static final int XP_LEVEL_COST = 4;
    private static final int EFFECT_DURATION_TICKS = 1200;
    private static final int COOLDOWN_TICKS = 600;

    public DreadHornItem(Properties properties) {
        super(properties.m_41487_(64).m_41497_(Rarity.RARE));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // An item on cooldown fails at once, before the level check, so no message is shown.
        if (player.m_36335_().m_41519_(this)) {
            return InteractionResultHolder.m_19100_(stack);
        }

        // This compares whole levels in f_36078_ against the cost. The refusal message is sent
        // only from the server side, but both sides return fail.
        if (player.f_36078_ < XP_LEVEL_COST) {
            if (!level.f_46443_) {
                player.m_5661_(Component.m_237113_("You need " + XP_LEVEL_COST + " experience levels to sound the Gluttony Horn.").m_130940_(ChatFormatting.RED), true);
            }
            return InteractionResultHolder.m_19100_(stack);
        }

        // Deducting the levels, applying the effect, starting the cooldown, playing the sound and
        // sending the message all happen only here, so the client reaches the final return with
        // nothing changed.
        if (!level.f_46443_) {
            player.m_6749_(-XP_LEVEL_COST);
            player.m_7292_(new MobEffectInstance(MobEffects.f_19618_, EFFECT_DURATION_TICKS, 0, false, true, true));
            player.m_36335_().m_41524_(this, COOLDOWN_TICKS);

            level.m_5594_(null, player.m_20183_(), SoundEvents.f_215702_.get(0).m_203334_(), SoundSource.PLAYERS, 1.0F, 0.85F);
            player.m_5661_(Component.m_237113_("The Gluttony Horn fills you with sustaining power.").m_130940_(ChatFormatting.DARK_PURPLE), true);
        }

        // The client flag is passed as the second argument, so the two sides get different results
        // while the stack itself is returned unchanged.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // These lines hardcode the cost and timings; they must be edited by hand whenever
        // XP_LEVEL_COST, EFFECT_DURATION_TICKS or COOLDOWN_TICKS change.
        tooltip.add(Component.m_237113_("Grants 1 minute of Saturation.").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Costs 4 experience levels.").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("30 second cooldown.").m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237113_("Not consumed on use.").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
