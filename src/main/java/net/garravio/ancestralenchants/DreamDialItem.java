/*
 * A two-mode teleport item whose state lives in the stack's tag. Mode 0 saves the current position
 * and dimension and sends the player to their respawn point; mode 1 sends them back to the saved
 * point. Sneak-use only flips the mode. Normal use acts only on the server, where gates (any
 * harmful effect, or f_36078_ below 1) refuse it unless m_7500_ is true. A successful jump then
 * flips the mode and sets a 60-tick cooldown. doTeleport moves the player between levels with
 * particles and a sound, and the tooltip reads the same tag keys to show the mode, the saved point
 * and durability.
 */
package net.garravio.ancestralenchants;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class DreamDialItem extends Item {

    /**
     * These keys are shared by the use handler, m_5812_ and the tooltip. Renaming one leaves data
     * already saved on existing stacks unread.
     */
    private static final String TAG_MODE = "DreamDialMode";
    private static final String TAG_POS_X = "DreamDialX";
    private static final String TAG_POS_Y = "DreamDialY";
    private static final String TAG_POS_Z = "DreamDialZ";
    private static final String TAG_DIMENSION = "DreamDialDim";

    // Modes: 0 = Home, 1 = Return

    public DreamDialItem(Properties properties) {
        super(properties.m_41487_(1).m_41503_(300));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand usedHand) {
        ItemStack itemstack = player.m_21120_(usedHand);
        CompoundTag tag = itemstack.m_41784_();

        // Only the value 0 is treated as Home below; any other value runs the Return branch.
        int currentMode = tag.m_128451_(TAG_MODE);

        // Toggle logic
        if (player.m_6047_()) {
            // The toggle maps 0 to 1 and any other value to 0.
            int nextMode = (currentMode == 0) ? 1 : 0;
            tag.m_128405_(TAG_MODE, nextMode);

            // The tag write above runs on both sides; only the client shows the mode message and
            // plays the click.
            if (level.f_46443_) {
                String modeName = nextMode == 0 ? "Homebound" : "Recall";
                player.m_5661_(Component.m_237113_("Mode set to: " + modeName).m_130940_(ChatFormatting.AQUA), true);
                level.m_6263_(player, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12376_, SoundSource.PLAYERS, 0.5f, 1.0f);
            }
            return InteractionResultHolder.m_19090_(itemstack);
        }

        // Teleport logic
        if (!level.f_46443_) {
            // A player on the server that is not a ServerPlayer gets fail and nothing changes.
            if (!(player instanceof ServerPlayer serverPlayer)) return InteractionResultHolder.m_19100_(itemstack);
            ServerLevel currentLevel = (ServerLevel) level;

            // When m_7500_ is true, both gates are skipped, and so is the level deduction further
            // down.
            if (!player.m_7500_()) {
                // 1. Check for Harmful Effects (Any Level)
                for (MobEffectInstance effect : player.m_21220_()) {
                    if (effect.m_19544_().m_19483_() == MobEffectCategory.HARMFUL) {
                        player.m_5661_(Component.m_237113_("You are too afflicted to slip into the dream!").m_130940_(ChatFormatting.RED), true);
                        return InteractionResultHolder.m_19100_(itemstack);
                    }
                }
                // 2. Check total XP (Check total experience level)
                if (player.f_36078_ < 1) {
                    player.m_5661_(Component.m_237113_("Not enough XP levels.").m_130940_(ChatFormatting.RED), true);
                    return InteractionResultHolder.m_19100_(itemstack);
                }
            }

            if (currentMode == 0) {
                // --- Mode: Home (Save Position -> Teleport Home) ---
                BlockPos spawnPos = serverPlayer.m_8961_();
                // A null spawn position reports that no respawn point is set. A null target level
                // falls through with no message, and the call still returns success.
                if (spawnPos != null) {
                    ServerLevel targetLevel = serverPlayer.f_8924_.m_129880_(serverPlayer.m_8963_());
                    if (targetLevel != null) {
                        // The position is saved, and levels are deducted, only once a respawn
                        // position is found. A missing or blocked bed therefore leaves the tag,
                        // levels and cooldown untouched.
                        Optional<Vec3> respawnPos = Player.m_36130_(targetLevel, spawnPos, serverPlayer.m_8962_(), serverPlayer.m_8964_(), true);

                        if (respawnPos.isPresent()) {
                            // Save current position to NBT
                            tag.m_128347_(TAG_POS_X, player.m_20185_());
                            tag.m_128347_(TAG_POS_Y, player.m_20186_());
                            tag.m_128347_(TAG_POS_Z, player.m_20189_());
                            // The dimension is stored as its string id so the Return branch can
                            // match it against the id of each loaded level.
                            tag.m_128359_(TAG_DIMENSION, currentLevel.m_46472_().m_135782_().toString());

                            player.m_5661_(Component.m_237113_("Location marked. Awakening at home...").m_130940_(ChatFormatting.GOLD), true);

                            Vec3 pos = respawnPos.get();

                            if (!player.m_7500_()) {
                                player.m_6749_(-1);
                            }

                            // Order matters here. The point is saved before teleporting so it
                            // records where the player stood, and the mode flip and the 60-tick
                            // cooldown come after the teleport.
                            doTeleport(serverPlayer, targetLevel, pos.f_82479_, pos.f_82480_, pos.f_82481_);
                            // Only the Home branch calls m_41622_ with 1 and usedHand. The Return
                            // branch never does, so one point covers a full round trip.
                            itemstack.m_41622_(1, player, (p) -> {
                                p.m_21190_(usedHand);
                            });

                            // Switch Mode to Return
                            tag.m_128405_(TAG_MODE, 1);
                            player.m_36335_().m_41524_(this, 60);
                        } else {
                            player.m_5661_(Component.m_237113_("Your bed is missing or obstructed!").m_130940_(ChatFormatting.RED), true);
                        }
                    }
                } else {
                    player.m_5661_(Component.m_237113_("No respawn point set!").m_130940_(ChatFormatting.RED), true);
                }

            } else {
                // --- Mode: Return (Teleport to Saved Position) ---
                if (tag.m_128441_(TAG_POS_X)) {
                    double x = tag.m_128459_(TAG_POS_X);
                    double y = tag.m_128459_(TAG_POS_Y);
                    double z = tag.m_128459_(TAG_POS_Z);
                    String dimStr = tag.m_128461_(TAG_DIMENSION);

                    ServerLevel targetLevel = null;
                    // A linear scan over the loaded levels, comparing string ids. With no match,
                    // targetLevel stays null and the player is told the dimension is unreachable,
                    // with no cost, no cooldown and no mode change.
                    for (ServerLevel l : serverPlayer.f_8924_.m_129785_()) {
                        if (l.m_46472_().m_135782_().toString().equals(dimStr)) {
                            targetLevel = l;
                            break;
                        }
                    }

                    if (targetLevel != null) {
                        if (!player.m_7500_()) {
                            player.m_6749_(-1);
                        }

                        doTeleport(serverPlayer, targetLevel, x, y, z);
                        player.m_5661_(Component.m_237113_("Returning to marked point...").m_130940_(ChatFormatting.LIGHT_PURPLE), true);

                        // Return Home Mode after use
                        tag.m_128405_(TAG_MODE, 0);
                        player.m_36335_().m_41524_(this, 60);
                    } else {
                        player.m_5661_(Component.m_237113_("Destination dimension unreachable!").m_130940_(ChatFormatting.RED), true);
                    }
                } else {
                    // With no saved point, the mode resets to 0 and no cost or cooldown applies,
                    // so the next use goes Home.
                    player.m_5661_(Component.m_237113_("No location marked. Switching to Homebound.").m_130940_(ChatFormatting.RED), true);
                    tag.m_128405_(TAG_MODE, 0);
                }
            }
            // Success is returned here even when a branch only sent an error message; only the
            // gates and the non-ServerPlayer check return fail.
            return InteractionResultHolder.m_19090_(itemstack);
        }

        // The client side returns success without acting; the server branch decides the real
        // outcome.
        return InteractionResultHolder.m_19090_(itemstack);
    }

    /**
     * Departure particles appear in the starting level at the old position before the move. The
     * sound and arrival particles then play in the target level at the destination coordinates.
     */
    private void doTeleport(ServerPlayer player, ServerLevel targetLevel, double x, double y, double z) {
        ServerLevel startLevel = player.m_284548_();
        spawnParticles(startLevel, player.m_20182_());

        player.m_8999_(targetLevel, x, y, z, player.m_146908_(), player.m_146909_());

        targetLevel.m_6263_(null, x, y, z, SoundEvents.f_11757_, SoundSource.PLAYERS, 1.0f, 1.0f);

        player.f_19789_ = 0.0F;
        spawnParticles(targetLevel, new Vec3(x, y, z));
    }

    private void spawnParticles(ServerLevel level, Vec3 pos) {
        // Each call emits 20 of each of two particle types, centered one block above pos and
        // spread 0.5 on each axis.
        level.m_8767_(ParticleTypes.f_123810_, pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 20, 0.5, 0.5, 0.5, 0.05);
        level.m_8767_(ParticleTypes.f_123771_, pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 20, 0.5, 0.5, 0.5, 0.05);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // True only when the stack has a tag and its mode is exactly 1. A stack toggled to Recall
        // by hand with no saved point also qualifies.
        return stack.m_41782_() && stack.m_41783_().m_128451_(TAG_MODE) == 1;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        CompoundTag tag = stack.m_41784_();
        int mode = tag.m_128451_(TAG_MODE);

        // Like the use handler, only 0 counts as Home, so any other value shows the Recall text.
        if (mode == 0) {
            tooltip.add(Component.m_237113_("State: Homebound").m_130940_(ChatFormatting.GREEN));
            tooltip.add(Component.m_237113_("Click to Save Location & Teleport Home.").m_130940_(ChatFormatting.GRAY));
        } else {
            tooltip.add(Component.m_237113_("State: Recall").m_130940_(ChatFormatting.LIGHT_PURPLE));
            if (tag.m_128441_(TAG_POS_X)) {
                tooltip.add(Component.m_237113_("Return Point: ").m_130940_(ChatFormatting.GOLD)
                        .m_7220_(Component.m_237113_(String.format("%.0f, %.0f, %.0f",
                                tag.m_128459_(TAG_POS_X), tag.m_128459_(TAG_POS_Y), tag.m_128459_(TAG_POS_Z)))));

                if (tag.m_128441_(TAG_DIMENSION)) {
                    String dim = tag.m_128461_(TAG_DIMENSION);
                    // A namespace prefix is dropped for display, so "a:b" shows as "b"; an id with
                    // no colon is shown whole.
                    String dimName = dim.contains(":") ? dim.split(":")[1] : dim;
                    tooltip.add(Component.m_237113_("Dimension: " + dimName).m_130940_(ChatFormatting.DARK_AQUA));
                }

                tooltip.add(Component.m_237113_("Click to Return to marked point.").m_130940_(ChatFormatting.GRAY));
            } else {
                tooltip.add(Component.m_237113_("No point marked.").m_130940_(ChatFormatting.RED));
            }
        }

        // Remaining is the stack's maximum minus its damage. For example, a maximum of 300 with 12
        // used shows "Durability: 288 / 300".
        tooltip.add(Component.m_237113_("Durability: " + (stack.m_41776_() - stack.m_41773_()) + " / " + stack.m_41776_()).m_130940_(ChatFormatting.BLUE));
        tooltip.add(Component.m_237113_("Sneak + Right-Click to toggle manually.").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
