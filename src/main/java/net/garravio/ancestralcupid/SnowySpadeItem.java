/*
 * Builds a shovel that also acts as a weapon: every kill made while holding it can summon a
 * short-lived Snow Golem that draws nearby monsters onto itself. The death handler checks the
 * spade's per-stack cooldown, spawns the golem and charges one durability. The golem carries its
 * remaining life in persistent data, which the tick handler counts down, using it to re-taunt
 * every 10 ticks and to remove the golem at zero. The same life tag marks summoned golems, so
 * killing one never summons another.
 */
package net.garravio.ancestralcupid;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

@Mod.EventBusSubscriber(modid = "ancestralenchants", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class SnowySpadeItem extends ShovelItem {

    /**
     * 120 ticks at 20 per second is 6 seconds, matching the tooltip.
     */
    private static final int GOLEM_COOLDOWN_TICKS = 120;
    /**
     * 280 ticks, the 14 seconds shown in the tooltip.
     */
    private static final int GOLEM_MAX_LIFE_TICKS = 14 * 20;
    private static final double GOLEM_TAUNT_RANGE = 12.0;
    /**
     * Present only on golems summoned here; holds the ticks left to live.
     */
    private static final String TAG_GOLEM_LIFE = "SnowySpadeGolemLife";
    private static final String TAG_LAST_SUMMON = "SnowySpadeLastSummon";
    /**
     * Monsters carrying this entity tag are never retargeted by a golem.
     */
    private static final String ANCIENT_CHALLENGE_BOSS_TAG = "AncientRingChallengeBoss";

    public SnowySpadeItem(Tier tier, Item.Properties properties) {
        super(tier, 3.0f, -2.4f, properties);
    }

    @Override
    public float m_8102_(ItemStack stack, BlockState state) {
        // Blocks.f_50033_ breaks at a fixed speed of 15; all else uses the tier speed.
        if (state.m_60713_(Blocks.f_50033_)) {
            return 15.0f;
        }
        return super.m_8102_(stack, state);
    }

    @Override
    public boolean canDisableShield(ItemStack stack, ItemStack shield, LivingEntity entity, LivingEntity attacker) {
        return true;
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Returns when m_5776_ is true; later code casts the level to ServerLevel and relies on
        // this.
        if (event.getEntity().m_9236_().m_5776_()) return;

        LivingEntity victim = event.getEntity();
        if (victim instanceof SnowGolem golem && golem.getPersistentData().m_128441_(TAG_GOLEM_LIFE)) {
            return;
        }

        if (!(event.getSource().m_7639_() instanceof LivingEntity attacker)) return;

        // Hands are searched in enum order and the first spade wins, so a main-hand spade takes
        // precedence; the kill need not have come from the spade.
        InteractionHand usedHand = null;
        ItemStack spade = ItemStack.f_41583_;
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack held = attacker.m_21120_(hand);
            if (held.m_41720_() instanceof SnowySpadeItem) {
                spade = held;
                usedHand = hand;
                break;
            }
        }
        if (spade.m_41619_()) return;

        // Worked example: last summon at tick 1000, kill at 1100 gives 100 < 120, no golem; a kill
        // at 1120 gives 120 and summons.
        long now = victim.m_9236_().m_46467_();
        CompoundTag tag = spade.m_41784_();
        // 6-second internal cooldown per spade
        if (now - tag.m_128454_(TAG_LAST_SUMMON) < GOLEM_COOLDOWN_TICKS) return;
        // The timestamp is stored before the summon, so a failed summon still uses up the
        // cooldown.
        tag.m_128356_(TAG_LAST_SUMMON, now);

        // Show the summon cooldown on the spade
        if (attacker instanceof Player player) {
            // The cooldown is set on the Item, not the stack.
            player.m_36335_().m_41524_(spade.m_41720_(), GOLEM_COOLDOWN_TICKS);
        }

        // Durability is only charged when a golem actually spawned; usedHand is never null here
        // because a spade was found.
        if (summonSnowGolem(victim, (ServerLevel) victim.m_9236_())) {
            EquipmentSlot breakSlot = usedHand == InteractionHand.OFF_HAND
                    ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND;
            spade.m_41622_(1, attacker, e -> e.m_21166_(breakSlot));
        }
    }

    private static boolean summonSnowGolem(LivingEntity victim, ServerLevel level) {
        // The spot is chosen before the golem exists, and a spot is always returned.
        BlockPos spot = findGolemSpot(level, victim.m_20183_());

        SnowGolem golem = EntityType.f_20528_.m_20615_(level);
        // No golem means no durability cost and no particles.
        if (golem == null) return false;

        // Centred on the block, taking the victim's m_146908_ rotation.
        golem.m_7678_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5, victim.m_146908_(), 0f);
        golem.m_6518_(level, level.m_6436_(spot), MobSpawnType.MOB_SUMMONED, null, null);
        // 280 ticks of life; this also marks the golem for the tick and death handlers.
        golem.getPersistentData().m_128405_(TAG_GOLEM_LIFE, GOLEM_MAX_LIFE_TICKS);
        // 300 ticks outlasts the 280-tick life, so the effect covers the golem's whole lifetime.
        golem.m_7292_(new MobEffectInstance(
                MobEffects.f_19607_, 300, 0, false, false));

        level.m_7967_(golem);

        // Taunts at once; otherwise monsters would wait 10 ticks for the first periodic taunt.
        tauntNearbyEnemies(golem);

        level.m_8767_(ParticleTypes.f_175821_,
                golem.m_20185_(), golem.m_20186_() + 1.0, golem.m_20189_(),
                25, 0.4, 0.6, 0.4, 0.05);
        level.m_8767_(ParticleTypes.f_123759_,
                golem.m_20185_(), golem.m_20186_() + 0.5, golem.m_20189_(),
                8, 0.3, 0.4, 0.3, 0.02);
        level.m_5594_(null, golem.m_20183_(),
                SoundEvents.f_12476_, SoundSource.NEUTRAL, 1.0f, 1.0f);

        return true;
    }

    /**
     * Tries 16 random points around center, each at a random angle and a distance of 1.5 plus up
     * to 2.5 times a random draw; a draw of 0.5 gives 2.75 blocks.
     */
    private static BlockPos findGolemSpot(ServerLevel level, BlockPos center) {
        for (int attempt = 0; attempt < 16; attempt++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            double dist = 1.5 + level.f_46441_.m_188500_() * 2.5;
            int x = Mth.m_14107_(center.m_123341_() + Math.cos(angle) * dist);
            int z = Mth.m_14107_(center.m_123343_() + Math.sin(angle) * dist);

            // Each column is scanned from 3 above down to 3 below, so the highest spot that passes
            // wins.
            for (int dy = 3; dy >= -3; dy--) {
                BlockPos pos = new BlockPos(x, center.m_123342_() + dy, z);
                BlockState feet = level.m_8055_(pos);
                BlockState head = level.m_8055_(pos.m_7494_());
                BlockState floor = level.m_8055_(pos.m_7495_());
                if (!feet.m_280555_() && !head.m_280555_() && floor.m_280296_()) {
                    return pos;
                }
            }
        }
        // After all 16 attempts fail, falls back to the block above center, the same offset used
        // for the head check.
        return center.m_7494_();
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;

        if (event.getEntity() instanceof SnowGolem golem) {
            var data = golem.getPersistentData();
            // Only golems summoned by the spade age here; other snow golems are untouched.
            if (!data.m_128441_(TAG_GOLEM_LIFE)) return;

            // Starting at 280, the 280th tick brings life to 0 and removes the golem.
            int life = data.m_128451_(TAG_GOLEM_LIFE) - 1;
            if (life <= 0) {
                golem.m_146870_();
                ServerLevel level = (ServerLevel) golem.m_9236_();
                level.m_8767_(ParticleTypes.f_123759_,
                        golem.m_20185_(), golem.m_20186_() + 0.5, golem.m_20189_(),
                        10, 0.3, 0.4, 0.3, 0.02);
                return;
            }
            // Written back before taunting so the count survives even if the taunt fails.
            data.m_128405_(TAG_GOLEM_LIFE, life);
            // Re-taunts at 270, 260 and so on, every 10 ticks.
            if (life % 10 == 0) tauntNearbyEnemies(golem);
        }
    }

    private static void tauntNearbyEnemies(SnowGolem golem) {
        // Searches a box 12 blocks larger on each side than the golem's bounds, for live monsters
        // only.
        List<Monster> enemies = golem.m_9236_().m_6443_(Monster.class,
                golem.m_20191_().m_82400_(GOLEM_TAUNT_RANGE),
                m -> m.m_6084_() && !m.m_19880_().contains(ANCIENT_CHALLENGE_BOSS_TAG));
        for (Monster enemy : enemies) {
            enemy.m_6710_(golem);
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        tooltip.add(Component.m_237113_("A blade and a spade in one.").m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237113_("Kills summon a Snow Golem that taunts nearby foes.").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Golem lasts 14s - new golem every 6s.").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
