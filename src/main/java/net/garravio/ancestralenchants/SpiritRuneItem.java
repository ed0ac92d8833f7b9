/*
 * Defines the spirit rune item, whose stack count sets how many spirits its carrier may keep, and
 * the static test that decides which creatures may trigger a revival. SpiritRuneHandler calls
 * getMaxSummons and canSummonFrom, and isForbiddenSummon stacks fixed type checks, persistent-data
 * flags, reflective field checks and a registry-id test.
 */
package net.garravio.ancestralenchants;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class SpiritRuneItem extends Item {
    public SpiritRuneItem(Properties properties) {
        // Applies the 64 setting and RARE rarity to the given properties before passing them up.
        super(properties.m_41487_(64).m_41497_(Rarity.RARE));
    }

    /**
     * Three summons for one rune, plus two per extra rune: a count of 1 gives 3, 5 gives 11, 64
     * gives 129. A count of 0 is treated as 1, so an empty stack still reports 3.
     */
    public static int getMaxSummons(ItemStack stack) {
        int count = Math.max(1, stack.m_41613_());
        return 3 + ((count - 1) * 2);
    }

    public static boolean canSummonFrom(LivingEntity entity) {
        return !isForbiddenSummon(entity);
    }

    /**
     * Returns true on null and at the first matching check, with the reflective and registry-id
     * checks last.
     */
    public static boolean isForbiddenSummon(LivingEntity entity) {
        if (entity == null) {
            return true;
        }

        var type = entity.m_6095_();

        if (entity instanceof WitherBoss) {
            return true;
        }

        if (entity instanceof EnderDragon) {
            return true;
        }

        if (type == EntityType.f_20496_) {
            return true;
        }

        if (type == EntityType.f_20565_) {
            return true;
        }

        // True under either of these keys excludes the entity whatever its type.
        if (entity.getPersistentData().m_128471_("ancestralenchants:lucent_boss")) {
            return true;
        }

        if (entity.getPersistentData().m_128471_("ancestral_nightmare_mob")) {
            return true;
        }

        // Either field name, if found non-null anywhere in the entity's class chain, marks it
        // forbidden.
        if (hasLiveBossBar(entity, "bossEvent")) {
            return true;
        }

        if (hasLiveBossBar(entity, "bossInfo")) {
            return true;
        }

        // The whole id string, namespace and path, is searched, so boss anywhere in either
        // excludes the type.
        String typeId = EntityType.m_20613_(type).toString();
        if (typeId.contains("boss")) {
            return true;
        }

        return false;
    }

    // Walks up the class hierarchy looking for a non-null field with the given name
    private static boolean hasLiveBossBar(LivingEntity entity, String fieldName) {
        Class<?> current = entity.getClass();

        // A field found but null does not stop the climb, so a same-named field higher up is still
        // checked; any failure other than a missing field ends the search with false.
        while (current != null) {
            try {
                Field field = current.getDeclaredField(fieldName);
                field.setAccessible(true);

                Object value = field.get(entity);
                if (value != null) {
                    return true;
                }

                current = current.getSuperclass();
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            } catch (Throwable ignored) {
                return false;
            }
        }

        return false;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The maximum shown uses this stack's own count, while the handler uses the largest rune
        // stack carried.
        tooltip.add(Component.m_237113_("Revives enemies to fight for you.").m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237113_("No cooldown.").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Maximum summons: " + getMaxSummons(stack)).m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237113_("Each additional rune in the stack adds +2 max summons.")
                .m_130940_(ChatFormatting.DARK_GREEN));
        tooltip.add(Component.m_237113_("Bosses and boss-bar enemies cannot be revived.").m_130940_(ChatFormatting.RED));
        super.m_7373_(stack, level, tooltip, flag);
    }
}
