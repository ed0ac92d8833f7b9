/*
 * A global loot modifier that may add one ancestral key to chest loot generated in the Overworld.
 * It follows the ingot modifier step for step. chance comes from the codec, and non-chest tables
 * and other dimensions get the loot back unchanged. Otherwise a passing random draw appends a
 * single key.
 */
package net.garravio.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;
import net.garravio.ancestralenchants.Moditems;

import org.jetbrains.annotations.NotNull;

public class CursedRiteStructureLootModifier extends LootModifier {
	/**
	 * "chance" is the only extra JSON key, read after the standard conditions.
	 */
	public static final Codec<CursedRiteStructureLootModifier> CODEC = RecordCodecBuilder.create(inst ->
			codecStart(inst)
					.and(Codec.FLOAT.fieldOf("chance").forGetter(m -> m.chance))
					.apply(inst, CursedRiteStructureLootModifier::new)
	);

	private final float chance;

	protected CursedRiteStructureLootModifier(LootItemCondition[] conditionsIn, float chance) {
		super(conditionsIn);
		this.chance = chance;
	}

	@Override
	protected @NotNull ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
		// 1. Check if it's a chest loot table
		ResourceLocation tableId = context.getQueriedLootTableId();
		if (tableId == null || !tableId.m_135815_().startsWith("chests")) {
			return generatedLoot;
		}
		// 2. Only in the Overworld (compare the level's dimension key)
		ResourceLocation dim = context.m_78952_().m_46472_().m_135782_();
		// The dimension id is compared by value with minecraft:overworld. Chests in the Nether,
		// the End or any other dimension therefore never get a key, even with a chance of 1.
		if (!dim.equals(new ResourceLocation("minecraft:overworld"))) {
			return generatedLoot;
		}

		// 3. Randomly decide if the key should spawn
		RandomSource random = context.m_230907_();
		if (random.m_188501_() < chance) {
			generatedLoot.add(new ItemStack(Moditems.ANCESTRAL_KEY.get()));
		}
		return generatedLoot;
	}

	@Override
	public Codec<? extends IGlobalLootModifier> codec() {
		return CODEC;
	}
}
