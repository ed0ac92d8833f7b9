package net.garravio.ancestralspawn;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;
import net.garravio.ancestralenchants.Moditems;

/**
 * A global loot modifier that may add one Moditems.ANCESTRAL_STAR stack to the loot of a killed
 * mob in the Level.f_46429_ dimension. The entity must be a Mob with m_21233_ at least 10, must
 * lack the SpawnedBySpawner flag and must not be EntityType.f_20531_. One roll against the
 * configured chance then decides. Unlike the quartz modifier, there is no time window and no
 * Monster check.
 */
public class AncestralStarSpawnModifier extends LootModifier {
    private final float chance;

    public AncestralStarSpawnModifier(LootItemCondition[] conditionsIn, float chance) {
        super(conditionsIn);
        this.chance = chance;
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // Only run in the Nether
        if (context.m_78952_().m_46472_() != Level.f_46429_) {
            return generatedLoot;
        }

        Entity entity = context.m_78953_(LootContextParams.f_81455_);

        // Check Spawner Tag
        if (entity instanceof LivingEntity living) {
            // A true SpawnedBySpawner flag in persistent data skips the roll.
            if (living.getPersistentData().m_128471_("SpawnedBySpawner")) {
                return generatedLoot;
            }
        }

        // Ensure entity is a Mob of an allowed type
        if (entity != null && entity instanceof Mob mob) {

            // Max Health must be at least 10
            if (mob.m_21233_() < 10.0F) {
                return generatedLoot;
            }

            // This one entity type is excluded even when it passes the health check.
            if (mob.m_6095_() == EntityType.f_20531_) {
                return generatedLoot;
            }
        } else {
            // If the entity parameter is absent or not a Mob, the loot is returned unchanged.
            return generatedLoot;
        }

        // Handle Roll
        if (context.m_230907_().m_188501_() < this.chance) {
            generatedLoot.add(new ItemStack(Moditems.ANCESTRAL_STAR.get()));
        }

        return generatedLoot;
    }

    /**
     * codecStart supplies the conditions field, and chance is a required float key.
     */
    public static final Codec<AncestralStarSpawnModifier> CODEC = RecordCodecBuilder.create(inst -> codecStart(inst).and(
            Codec.FLOAT.fieldOf("chance").forGetter(m -> m.chance)).apply(inst, AncestralStarSpawnModifier::new)
    );

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
