/*
 * Appends one forbidden key to a qualifying mob kill, using the crystal modifier's
 * isQualifyingKill. It draws its own random float against its own chance. A single kill can
 * therefore yield both a key and a crystal, either one, or neither.
 */
package net.garravio.ancestralspawn;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;
import net.garravio.ancestralenchants.Moditems;

/**
 * Drops FORBIDDEN_KEY from the same mob kills as the crystal modifier.
 */
public class ForbiddenKeySpawnModifier extends LootModifier {
    private final float chance;

    public ForbiddenKeySpawnModifier(LootItemCondition[] conditionsIn, float chance) {
        super(conditionsIn);
        this.chance = chance;
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // The check comes first, so the random value is drawn only for qualifying kills.
        if (AncestralCrystalSpawnModifier.isQualifyingKill(context) && context.m_230907_().m_188501_() < this.chance) {
            generatedLoot.add(new ItemStack(Moditems.FORBIDDEN_KEY.get()));
        }
        return generatedLoot;
    }

    /**
     * This has the same shape as the crystal codec: conditions from codecStart, then a float
     * chance field.
     */
    public static final Codec<ForbiddenKeySpawnModifier> CODEC = RecordCodecBuilder.create(inst -> codecStart(inst).and(
            Codec.FLOAT.fieldOf("chance").forGetter(m -> m.chance)).apply(inst, ForbiddenKeySpawnModifier::new)
    );

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
