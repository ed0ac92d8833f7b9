/*
 * Cancels the joining of experience orbs into a server level when the block at the orb's position
 * is a GrindstoneBlock; all other entities, orbs elsewhere and client levels are left alone.
 */
package net.garravio.ancestralmechanics;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.GrindstoneBlock;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE, modid = "ancestralenchants")
public class CancelGrindStone {
    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event){
        // Ensure we are on the server side
        if (event.getLevel().f_46443_) {
            return;
        }

        if (!(event.getEntity() instanceof ExperienceOrb)) {
            return;
        }
        Level level = event.getLevel();
        Entity entity = event.getEntity();
        BlockPos pos = entity.m_20183_();
        // Only the block cell containing the orb is tested, and cancelling the join event keeps
        // the orb out of the level.
        if (level.m_8055_(pos).m_60734_() instanceof GrindstoneBlock){
            event.setCanceled(true);
        }
    }
}
