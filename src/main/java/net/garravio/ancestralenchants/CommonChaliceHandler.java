/*
 * Grants the blessing stored on a carried CommonChaliceItem each time its holder kills a Mob. On a
 * LivingDeathEvent whose source entity is a Player, findChalice takes the first chalice in
 * f_35974_, then f_35976_. The effect id that CommonChaliceItem wrote under TAG_BLESSING_EFFECT is
 * then resolved in BuiltInRegistries.f_256974_. The player gets that effect for 160 ticks at
 * amplifier 1. When the effect is MobEffects.f_19619_, every living Mob nearby gets it as well.
 */
package net.garravio.ancestralenchants;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ancestralenchants", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class CommonChaliceHandler {

    private static final int BLESSING_DURATION_TICKS = 160;
    private static final double GLOW_RADIUS = 24.0;

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity deadEntity = event.getEntity();
        // Only Mob deaths count, and only when m_7639_() of the damage source is a Player.
        if (!(deadEntity instanceof Mob)) {
            return;
        }

        if (!(event.getSource().m_7639_() instanceof Player player)) {
            return;
        }

        ItemStack chaliceStack = findChalice(player);
        if (chaliceStack.m_41619_()) {
            return;
        }

        CompoundTag tag = chaliceStack.m_41783_();
        // A chalice that has not been assigned yet, so has no tag or key, grants nothing.
        if (tag == null || !tag.m_128441_(CommonChaliceItem.TAG_BLESSING_EFFECT)) {
            return;
        }

        ResourceLocation effectId = ResourceLocation.m_135820_(tag.m_128461_(CommonChaliceItem.TAG_BLESSING_EFFECT));
        if (effectId == null) return;

        MobEffect effect = BuiltInRegistries.f_256974_.m_7745_(effectId);
        if (effect == null) return;

        // Amplifier 1 is effect level II, which matches the " II" that the chalice tooltip shows.
        player.m_7292_(new MobEffectInstance(effect, BLESSING_DURATION_TICKS, 1, false, true));

        if (effect == MobEffects.f_19619_) {
            // The search box is the player's bounding box grown by 24 blocks on every side, and it
            // keeps only mobs whose m_6084_() is true.
            List<Mob> nearbyMobs = player.m_9236_().m_6443_(
                    Mob.class,
                    player.m_20191_().m_82400_(GLOW_RADIUS),
                    e -> e != null && e.m_6084_()
            );
            for (Mob mob : nearbyMobs) {
                mob.m_7292_(new MobEffectInstance(MobEffects.f_19619_, BLESSING_DURATION_TICKS, 1, false, false));
            }
        }
    }

    private static ItemStack findChalice(Player player) {
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_41720_() instanceof CommonChaliceItem) return stack;
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            if (stack.m_41720_() instanceof CommonChaliceItem) return stack;
        }
        return ItemStack.f_41583_;
    }
}
