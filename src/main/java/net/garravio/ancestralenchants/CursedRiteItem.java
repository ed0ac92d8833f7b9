/*
 * Gates a conversion on an int kill count kept in each stack's tag under CursedRiteKills. Below
 * MAX_KILLS, the handler taking a player and hand does nothing. At or above it, that handler plays
 * a sound and calls m_6672_. The handler given remaining use ticks then sprays particles around
 * the user. The finish handler swaps the stack for a BOSS_RUNE. The tooltip reads the same count
 * to show either progress toward 30 or the unlock prompt.
 */
package net.garravio.ancestralenchants;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class CursedRiteItem extends Item {
    /**
     * Threshold shared by the use gate, the finish conversion and the tooltip; any count at or
     * above it counts as sated, so 30 and 31 behave alike.
     */
    public static final int MAX_KILLS = 30;

    public CursedRiteItem(Properties props) {
        super(props.m_41487_(1));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    @Override
    public boolean m_41475_() {
        return true;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 20;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BRUSH;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // The count is read from the stack's own tag, so each stack tracks its own progress.
        ItemStack stack = player.m_21120_(hand);
        CompoundTag tag = stack.m_41784_();
        int kills = tag.m_128451_("CursedRiteKills");
        // Only a sated stack gets the sound and the m_6672_ call and is returned through m_19096_;
        // an unsated one goes back through m_19098_ with neither.
        if (kills >= MAX_KILLS) {
            if (!level.f_46443_) {
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_12288_, SoundSource.PLAYERS, 0.6f, 2.0f);
            }
            player.m_6672_(hand);
            return InteractionResultHolder.m_19096_(stack);
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remainingUseTicks) {
        // Runs only when f_46443_ is true, the opposite of the sound branches, so these particles
        // come from that side alone.
        if (!level.f_46443_) return;
        double x = entity.m_20185_();
        // Particles start at mid-height; each horizontal speed is (r − 0.5) × 0.2 for a fresh draw
        // r, so r = 0.75 gives 0.05, while upward speed is fixed at 0.1.
        double y = entity.m_20186_() + entity.m_20206_() / 2.0;
        double z = entity.m_20189_();
        level.m_7106_(ParticleTypes.f_123785_, x, y, z,
                (entity.m_217043_().m_188500_() - 0.5) * 0.2,
                0.1,
                (entity.m_217043_().m_188500_() - 0.5) * 0.2);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        if (entity instanceof Player player) {
            CompoundTag tag = stack.m_41784_();
            // The count is checked again here, so a non-player user or an unsated stack comes back
            // unchanged instead of converted.
            int kills = tag.m_128451_("CursedRiteKills");
            if (kills >= MAX_KILLS) {
                if (!level.f_46443_) {
                    level.m_5594_(null, player.m_20183_(), SoundEvents.f_12496_, SoundSource.PLAYERS, 1.0f, 1.0f);
                    if (level instanceof ServerLevel serverLevel) {
                        serverLevel.m_8767_(ParticleTypes.f_123746_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                                20, 0.5, 0.5, 0.5, 0.1);
                    }
                }
                // A fresh BOSS_RUNE stack replaces the rite; nothing from the old stack or its tag
                // is copied across.
                return new ItemStack(Moditems.BOSS_RUNE.get());
            }
        }
        return stack;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        CompoundTag tag = stack.m_41784_();
        int kills = tag.m_128451_("CursedRiteKills");
        // A sated stack shows only the unlock prompt; otherwise the progress line prints kills
        // against MAX_KILLS, such as 12 / 30.
        if (kills >= MAX_KILLS) {
            tooltip.add(Component.m_237113_("The Cursed Rite's bloodlust is sated.").m_130940_(ChatFormatting.DARK_PURPLE));
            tooltip.add(Component.m_237113_("Unravel its rite to unlock a rune.").m_130940_(ChatFormatting.LIGHT_PURPLE));
        } else {
            tooltip.add(Component.m_237113_("While carried, the next 30 foes slain drop ritual currencies.").m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237113_("Works day and night.").m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
            ChatFormatting countColor = (kills >= MAX_KILLS) ? ChatFormatting.RED : ChatFormatting.LIGHT_PURPLE;
            tooltip.add(Component.m_237113_("Kills empowered: ").m_130940_(ChatFormatting.LIGHT_PURPLE)
                    .m_7220_(Component.m_237113_(kills + " / " + MAX_KILLS).m_130940_(countColor)));
            tooltip.add(Component.m_237119_());
            tooltip.add(Component.m_237113_("Drop Chances (Stackable):").m_130940_(ChatFormatting.GOLD));
            tooltip.add(Component.m_237113_("- Ancestral Quartz: 40%").m_130940_(ChatFormatting.WHITE));
            tooltip.add(Component.m_237113_("- Ancestral Star: 20%").m_130940_(ChatFormatting.AQUA));
            tooltip.add(Component.m_237113_("- Ancestral Shard: 8%").m_130940_(ChatFormatting.LIGHT_PURPLE));
        }
    }
}
