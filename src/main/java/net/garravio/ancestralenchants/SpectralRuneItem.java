/*
 * Declares the rune item and the tuning constants read by the server-side handler: window length,
 * base cooldown, per-rune reduction, projectile damage, and pull and push strengths. Its static
 * tooltip describes the behaviour. A nested client-only listener adds one more line that computes
 * the cooldown for the local player's current rune count through the handler's shared counting and
 * cooldown methods.
 */
package net.garravio.ancestralenchants;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

public class SpectralRuneItem extends Item {
    /**
     * 200 ticks, or 10 seconds at 20 ticks per second, counted from the hit that opens the window.
     */
    public static final int ACTIVE_DURATION_TICKS = 200;
    /**
     * 160 ticks, which matches the "8 seconds" printed in the tooltip.
     */
    public static final int BASE_COOLDOWN_TICKS = 160;
    public static final int COOLDOWN_REDUCTION_PER_EXTRA_LEASH_TICKS = 20; // 1 second
    /**
     * Applied only to mobs that hit the player with a projectile.
     */
    public static final float PROJECTILE_MOB_DAMAGE = 4.0f; // 2 hearts
    /**
     * Velocity scale for pulling ranged attackers toward the player.
     */
    public static final double PULL_STRENGTH = 1.5;
    /**
     * Strength passed to the knockback call used on melee attackers.
     */
    public static final double PUSH_STRENGTH = 1.2;

    public SpectralRuneItem(Properties pProperties) {
        // The rarity and stack size are forced here over whatever the caller passes in; runes
        // stack to 64 because every carried rune shortens the cooldown.
        super(pProperties.m_41487_(64).m_41497_(Rarity.UNCOMMON));
    }

    @Override
    public void m_7373_(ItemStack pStack, @Nullable Level pLevel, List<Component> pTooltipComponents, TooltipFlag pIsAdvanced) {
        pTooltipComponents.add(Component.m_237113_("A Rune that once wielded in the inventory binds to attackers without further command upon having taken damage.").m_130940_(ChatFormatting.RED));
        pTooltipComponents.add(Component.m_237113_("Pulls ranged attackers, repels melee foes.").m_130940_(ChatFormatting.DARK_RED));
        pTooltipComponents.add(Component.m_237113_("Base cooldown: 8 seconds.").m_130940_(ChatFormatting.GRAY));
        pTooltipComponents.add(Component.m_237113_("Each extra rune reduces cooldown by 1 second, down to 0 seconds.").m_130940_(ChatFormatting.YELLOW));
        // The custom lines are added before the parent's lines, so they appear first.
        super.m_7373_(pStack, pLevel, pTooltipComponents, pIsAdvanced);
    }

    /**
     * Registered only on the client because it reads the client's local player.
     */
    @Mod.EventBusSubscriber(modid = "ancestralenchants", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class ClientEvents {
        @SubscribeEvent
        public static void onItemTooltip(ItemTooltipEvent event) {
            if (event.getItemStack().m_41720_() instanceof SpectralRuneItem) {
                // The local player is null when no world is loaded, and then no line is added.
                Player player = Minecraft.m_91087_().f_91074_; // Get local client player instance
                if (player != null) {
                    int runeCount = SpectralRuneHandler.countLeashes(player);
                    int cooldownTicks = SpectralRuneHandler.calculateCooldownTicks(runeCount);
                    // Convert ticks to whole seconds
                    int cooldownSeconds = cooldownTicks / 20;
                    event.getToolTip().add(Component.m_237113_("Current cooldown with carried runes: " + cooldownSeconds + " seconds.").m_130940_(ChatFormatting.AQUA));
                }
            }
        }
    }
}
