/*
 * A global loot modifier that may add one Cupid ingot to chest loot generated in the Overworld.
 * The codec reads a single "chance" value besides the conditions. doApply returns the loot
 * untouched unless both the table-path check and the dimension check pass, and then adds at most
 * one ingot per call.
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

public class CupidIngotModifier extends LootModifier {
	public static final Codec<CupidIngotModifier> CODEC = RecordCodecBuilder.create(inst ->
			codecStart(inst)
					.and(Codec.FLOAT.fieldOf("chance").forGetter(m -> m.chance))
					.apply(inst, CupidIngotModifier::new)
	);

	private final float chance;

	protected CupidIngotModifier(LootItemCondition[] conditionsIn, float chance) {
		super(conditionsIn);
		this.chance = chance;
	}

	@Override
	protected @NotNull ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
		// 1. Check if it's a chest loot table
		ResourceLocation tableId = context.getQueriedLootTableId();
		// Only the path is tested, so a table such as minecraft:chests/simple_dungeon passes while
		// minecraft:entities/zombie does not. A null table id also returns the loot unchanged.
		if (tableId == null || !tableId.m_135815_().startsWith("chests")) {
			return generatedLoot;
		}
		// 2. Only in the Overworld (compare the level's dimension key)
		ResourceLocation dim = context.m_78952_().m_46472_().m_135782_();
		if (!dim.equals(new ResourceLocation("minecraft:overworld"))) {
			return generatedLoot;
		}

		// 3. Randomly decide if ingot should spawn
		RandomSource random = context.m_230907_();
		if (random.m_188501_() < chance) {
			generatedLoot.add(new ItemStack(Moditems.CUPID_INGOT.get()));
		}
		return generatedLoot;
	}

	@Override
	public Codec<? extends IGlobalLootModifier> codec() {
		return CODEC;
	}
}
