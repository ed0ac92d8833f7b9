/*
 * Gives each chalice one blessing effect, drawn at random and kept in its tag. The first inventory
 * tick on a holding Player picks one of nine fixed effects and stores its registry id under
 * TAG_BLESSING_EFFECT. CommonChaliceHandler reads that key later. The tooltip and m_5812_ read the
 * same key, so a chalice looks unassigned until that first tick has written it.
 */
package net.garravio.ancestralenchants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class CommonChaliceItem extends Item {

    /**
     * CommonChaliceHandler reads this key to find the effect to grant, so renaming it leaves
     * chalices that were already assigned unreadable.
     */
    public static final String TAG_BLESSING_EFFECT = "materialsreworked:blessing_effect";

    private static final Random RANDOM = new Random();
    /**
     * Nine effects are listed, and wrapping the list as unmodifiable keeps it from changing, so
     * the random index bound stays fixed.
     */
    private static final List<MobEffect> POSSIBLE_EFFECTS = Util.m_137537_(() -> {
        List<MobEffect> effects = new ArrayList<>();
        effects.add(MobEffects.f_19596_);
        effects.add(MobEffects.f_19600_);
        effects.add(MobEffects.f_19607_);
        effects.add(MobEffects.f_19605_);
        effects.add(MobEffects.f_19618_);
        effects.add(MobEffects.f_19611_);
        effects.add(MobEffects.f_19591_);
        effects.add(MobEffects.f_19606_);
        effects.add(MobEffects.f_19619_);
        return Collections.unmodifiableList(effects);
    });

    public CommonChaliceItem(Properties properties) {
        super(properties.m_41487_(1));
    }

    private int getBlessingAmplifier(MobEffect effect) {
        return 1;
    }

    private Component getBlessingLevelText(MobEffect effect) {
        // Returns " II" whatever the effect is, which matches the amplifier 1 that
        // CommonChaliceHandler applies.
        return Component.m_237113_(" II");
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        if (!level.f_46443_ && entity instanceof Player player) {
            var tag = stack.m_41784_();

            // Assigns only once; a chalice keeps its first effect.
            if (!tag.m_128441_(TAG_BLESSING_EFFECT)) {
                if (!POSSIBLE_EFFECTS.isEmpty()) {
                    // Draws from a static java.util.Random, not the level's random source.
                    MobEffect chosenEffect = POSSIBLE_EFFECTS.get(RANDOM.nextInt(POSSIBLE_EFFECTS.size()));
                    ResourceLocation effectKey = BuiltInRegistries.f_256974_.m_7981_(chosenEffect);
                    if (effectKey != null) {
                        tag.m_128359_(TAG_BLESSING_EFFECT, effectKey.toString());
                    }
                }
            }
        }
        super.m_6883_(stack, level, entity, slot, selected);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return stack.m_41782_() && stack.m_41783_().m_128441_(TAG_BLESSING_EFFECT);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        var tag = stack.m_41783_();
        boolean effectAdded = false;

        if (tag != null && tag.m_128441_(TAG_BLESSING_EFFECT)) {
            String effectIdStr = tag.m_128461_(TAG_BLESSING_EFFECT);
            ResourceLocation effectId = ResourceLocation.m_135820_(effectIdStr);
            if (effectId != null) {
                MobEffect effect = BuiltInRegistries.f_256974_.m_7745_(effectId);
                if (effect != null) {
                    MutableComponent effectName = Component.m_237115_(effect.m_19481_());
                    Component levelText = getBlessingLevelText(effect);
                    // Colours the name-plus-level line with m_19497_() of the effect's m_19483_()
                    // category.
                    tooltip.add(effectName.m_7220_(levelText).m_130940_(effect.m_19483_().m_19497_()));
                    effectAdded = true;
                }
            }
        }

        // Also covers a stored id that no longer resolves to a registered effect.
        if (!effectAdded) {
            tooltip.add(Component.m_237113_("An unaligned Chalice, its power is nascent...").m_130940_(ChatFormatting.DARK_GRAY));
        }

        tooltip.add(Component.m_237113_("A Chalice That Evokes a Blessing To Its Owner upon a mob's death.").m_130940_(ChatFormatting.GOLD));
        super.m_7373_(stack, level, tooltip, flag);
    }
}
