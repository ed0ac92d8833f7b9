package net.garravio.ancestralspawn;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import javax.annotation.Nonnull;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;
import net.garravio.ancestralenchants.Moditems;

/**
 * A global loot modifier that may add one Moditems.ANCESTRAL_QUARTZ stack to the loot of a killed
 * mob in the Level.f_46428_ dimension during ticks 13000 to 23000 of each 24000-tick cycle. The
 * entity must be a Monster mob with m_21233_ at least 10 and no SpawnedBySpawner flag; a Creeper
 * also needs an f_81458_ parameter. If every check passes, one roll against the configured chance
 * decides.
 */
public class AncestralSpawnModifier extends LootModifier {
    private final float chance;

    public AncestralSpawnModifier(LootItemCondition[] conditions, float chance) {
        super(conditions);
        this.chance = chance;
    }

    @Nonnull
    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        if (context.m_78952_().m_46472_() != Level.f_46428_) {
            return generatedLoot;
        }

        // The day time is reduced into a single cycle, so 37000 gives 13000 (inside the window)
        // and 24500 gives 500 (returns early). Both bounds are inclusive.
        long time = context.m_78952_().m_46468_() % 24000L;
        if (time < 13000L || time > 23000L) {
            return generatedLoot;
        }

        Entity entity = context.m_78953_(LootContextParams.f_81455_);

        // Check for the "SpawnedBySpawner" tag
        if (entity instanceof LivingEntity living) {
            // A true SpawnedBySpawner flag in persistent data excludes the entity.
            if (living.getPersistentData().m_128471_("SpawnedBySpawner")) {
                return generatedLoot;
            }
        }

        // If the entity parameter is absent or not a Mob, the loot is returned unchanged.
        if (entity != null && entity instanceof Mob mob) {
            if (mob.m_21233_() < 10.0F) {
                return generatedLoot;
            }
            if (!(mob instanceof Monster)) {
                return generatedLoot;
            }
            // A Creeper with no f_81458_ parameter yields no quartz.
            if (entity instanceof Creeper) {
                Entity killer = context.m_78953_(LootContextParams.f_81458_);
                if (killer == null) {
                    return generatedLoot;
                }
            }
        } else {
            return generatedLoot;
        }

        if (context.m_230907_().m_188501_() < this.chance) {
            generatedLoot.add(new ItemStack(Moditems.ANCESTRAL_QUARTZ.get()));
        }

        return generatedLoot;
    }

    /**
     * codecStart supplies the conditions field, and chance is a required float key.
     */
    public static final Codec<AncestralSpawnModifier> CODEC = RecordCodecBuilder.create(inst -> codecStart(inst).and(
            Codec.FLOAT.fieldOf("chance").forGetter(m -> m.chance)
    ).apply(inst, AncestralSpawnModifier::new));

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
