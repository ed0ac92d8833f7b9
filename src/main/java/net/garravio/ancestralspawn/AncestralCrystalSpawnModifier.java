/*
 * After a mob's loot is rolled, doApply may append one crystal. It first runs isQualifyingKill,
 * which ForbiddenKeySpawnModifier reuses, and only then draws a random float from the context, so
 * unqualified kills use no random value. chance and the inherited conditions come from the
 * modifier's JSON through CODEC.
 */
package net.garravio.ancestralspawn;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;
import net.garravio.ancestralenchants.Moditems;

/**
 * Drops ANCESTRAL_CRYSTAL from mob kills, with the checks its quartz and star siblings share: a
 * mob of at least 10 max health that no spawner made.
 */
public class AncestralCrystalSpawnModifier extends LootModifier {
    /**
     * This is the threshold compared against the random float: with 0.25, a draw of 0.1 adds a
     * crystal and a draw of 0.3 does not.
     */
    private final float chance;

    public AncestralCrystalSpawnModifier(LootItemCondition[] conditionsIn, float chance) {
        super(conditionsIn);
        this.chance = chance;
    }

    /**
     * True for a kill these mob-drop modifiers count.
     */
    static boolean isQualifyingKill(LootContext context) {
        // Any entity that is not a Mob, null included, fails the instanceof. A mob whose m_21233_
        // is exactly 10.0F counts, and one at 9.5F does not.
        Entity entity = context.m_78953_(LootContextParams.f_81455_);
        return entity instanceof Mob mob
                && !mob.getPersistentData().m_128471_("SpawnedBySpawner")
                && mob.m_21233_() >= 10.0F;
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        if (isQualifyingKill(context) && context.m_230907_().m_188501_() < this.chance) {
            generatedLoot.add(new ItemStack(Moditems.ANCESTRAL_CRYSTAL.get()));
        }
        return generatedLoot;
    }

    /**
     * codecStart supplies the conditions and the chance field reads a float, so the constructor's
     * argument order must match: conditions, then chance.
     */
    public static final Codec<AncestralCrystalSpawnModifier> CODEC = RecordCodecBuilder.create(inst -> codecStart(inst).and(
            Codec.FLOAT.fieldOf("chance").forGetter(m -> m.chance)).apply(inst, AncestralCrystalSpawnModifier::new)
    );

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
