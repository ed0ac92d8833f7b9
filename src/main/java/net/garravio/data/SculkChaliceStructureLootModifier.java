/*
 * Loot modifier that adds one sculk chalice item to generated loot. It acts only when the queried
 * table's path starts with "chests", the level is the overworld, and a random float falls below
 * chance. CODEC reads the conditions through codecStart plus a "chance" float, so the same shape
 * is written by data generation and read back at runtime.
 */
package net.garravio.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;
import net.garravio.ancestralenchants.Moditems;

import org.jetbrains.annotations.NotNull;

public class SculkChaliceStructureLootModifier extends LootModifier {

    public static final Codec<SculkChaliceStructureLootModifier> CODEC = RecordCodecBuilder.create(inst ->
            LootModifier.codecStart(inst)
                    .and(Codec.FLOAT.fieldOf("chance").forGetter(m -> m.chance))
                    .apply(inst, SculkChaliceStructureLootModifier::new)
    );

    private final float chance;

    /**
     * Protected, but it stays reachable from CODEC and from the provider in this package.
     */
    protected SculkChaliceStructureLootModifier(LootItemCondition[] conditions, float chance) {
        super(conditions);
        this.chance = chance;
    }

    @NotNull
    @Override
    protected ObjectArrayList<ItemStack> doApply(
            ObjectArrayList<ItemStack> generatedLoot,
            LootContext context
    ) {
        ResourceLocation tableId = context.getQueriedLootTableId();

        // With no queried table id, the loot is returned unchanged rather than risk a null
        // dereference.
        if (tableId == null) return generatedLoot;
        // The path check matches ids like "chests/simple_dungeon" and skips entity or block drop
        // tables.
        if (!tableId.m_135815_().startsWith("chests")) return generatedLoot;

        // Only chests in the overworld can roll the chalice
        ResourceLocation dim = context.m_78952_().m_46472_().m_135782_();
        if (!dim.equals(new ResourceLocation("minecraft:overworld"))) {
            return generatedLoot;
        }

        // The random source gives floats in [0, 1). With chance 0.15 about 15% of passing rolls
        // add the chalice; 0 never adds it and 1 always does.
        if (context.m_230907_().m_188501_() < chance) {
            generatedLoot.add(new ItemStack(Moditems.SCULK_CHALICE.get()));
        }

        return generatedLoot;
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
