// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.level.Level;

/** Host-only: a drinkable potion. Drinking takes 32 ticks, applies the potion's effects and leaves a glass bottle. */
public class PotionItem extends Item {
    public PotionItem(Item.Properties properties) {
        super(properties.m_41487_(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        player.m_6672_(hand);
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 32;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.DRINK;
    }

    /** Instant health heals 4 per level; other effects are added. The emptied bottle goes to the hand or the inventory. */
    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // Custom effects in the stack's tag are not applied, unlike Minecraft.
        Potion potion = PotionUtils.getPotion(stack);
        if (potion != null && !level.f_46443_) {
            for (MobEffectInstance effect : potion.getEffects()) {
                if (effect.m_19544_() == MobEffects.HEAL) {
                    entity.m_21153_(entity.m_21223_() + (4 << effect.m_19564_()));
                } else {
                    entity.m_7292_(new MobEffectInstance(effect.m_19544_(), effect.m_19557_(), effect.m_19564_()));
                }
            }
        }
        Player player = entity instanceof Player p ? p : null;
        if (player != null && player.m_150110_().f_35937_) {
            return stack;
        }
        // Non-players also lose one here; Minecraft shrinks only players' stacks.
        stack.m_41774_(1);
        if (stack.m_41619_()) {
            return new ItemStack(Items.f_42590_);
        }
        if (player != null) {
            player.m_150109_().m_36054_(new ItemStack(Items.f_42590_));
        }
        return stack;
    }
}
