/*
 * On LivingDeathEvent, drops a quest book and a stack of Items.f_220224_ at the dead entity's
 * position when it counts as a boss in a ServerLevel. shouldDropQuestBook first excludes entities
 * carrying either of two persistent-data flags. It then accepts WitherBoss and EnderDragon, and
 * otherwise defers to hasBossBar. hasBossBar uses reflection to look for a field named "bossEvent"
 * or "bossInfo" anywhere up the entity's class chain.
 */
package net.garravio.ancestralenchants;

import java.lang.reflect.Field;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class QuestBookItem {

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_) return;

        // Both drops use serverLevel to build and add their ItemEntity, so they are created only
        // when the level is a ServerLevel.
        if (entity.m_9236_() instanceof ServerLevel serverLevel) {
            if (shouldDropQuestBook(entity)) {
                ItemStack book = new ItemStack(Moditems.QUEST_BOOK.get());
                ItemEntity itemEntity = new ItemEntity(serverLevel, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), book);
                itemEntity.m_32060_();
                serverLevel.m_7967_(itemEntity);

                ItemStack echoDrop = new ItemStack(Items.f_220224_);
                ItemEntity echoEntity = new ItemEntity(serverLevel, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), echoDrop);
                echoEntity.m_32060_();
                serverLevel.m_7967_(echoEntity);
            }
        }
    }

    /**
     * The exclusions run before the type checks, so a WitherBoss carrying either flag still drops
     * nothing.
     */
    private static boolean shouldDropQuestBook(LivingEntity entity) {
        // Lucent bosses never drop the book
        if (entity.getPersistentData().m_128471_("ancestralenchants:lucent_boss")) return false;

        // Nightmare mobs never drop the book, even if they have a boss bar
        if (entity.getPersistentData().m_128471_("ancestral_nightmare_mob")) return false;

        // Check explicit bosses
        if (entity instanceof WitherBoss) return true;
        if (entity instanceof EnderDragon) return true;

        // Check for BossBars
        return hasBossBar(entity);
    }

    private static boolean hasBossBar(LivingEntity entity) {
        // Matches by field name alone, so any class declaring either name counts as having a boss
        // bar, whatever the field's type or value.
        return findFieldInHierarchy(entity.getClass(), "bossEvent") != null ||
                findFieldInHierarchy(entity.getClass(), "bossInfo") != null;
    }

    /**
     * Walks from the given class up through its superclasses until getSuperclass returns null. The
     * first declaration found is made accessible and returned, and null means no class in the
     * chain declares the name.
     */
    private static Field findFieldInHierarchy(Class<?> clazz, String fieldName) {
        Class<?> current = clazz;
        while (current != null) {
            try {
                Field field = current.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                current = current.getSuperclass();
            }
        }
        return null;
    }
}
