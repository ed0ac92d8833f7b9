/*
 * A global loot modifier that makes up to rolls independent attempts, each of which may append one
 * pre-enchanted piece of Cupid gear to the generated loot. The codec reads spawn_chance and rolls
 * along with the standard conditions and passes them to the constructor. On each passing attempt,
 * doApply draws an item from a fixed nine-item pool and sends armour and tools to different
 * enchant sets. Every enchant gets a random level through addEnchant. The incoming list is
 * extended in place and returned.
 */
package net.garravio.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;
import net.garravio.ancestralenchants.Moditems;
import net.garravio.enchantments.ModEnchantments;

public class CupidGearEnchantModifier extends LootModifier {
	/**
	 * "spawn_chance" and "rolls" are the keys a loot modifier JSON must supply. Their order in the
	 * group has to match the constructor's float and int parameters that follow the conditions.
	 */
	public static final Codec<CupidGearEnchantModifier> CODEC = RecordCodecBuilder.create(inst -> codecStart(inst)
			.and(inst.group(
					Codec.FLOAT.fieldOf("spawn_chance").forGetter(modifier -> modifier.spawnChance),
					Codec.INT.fieldOf("rolls").forGetter(modifier -> modifier.rolls)
			)).apply(inst, CupidGearEnchantModifier::new));

	private final float spawnChance;
	private final int rolls;

	protected CupidGearEnchantModifier(LootItemCondition[] conditionsIn, float spawnChance, int rolls) {
		super(conditionsIn);
		this.spawnChance = spawnChance;
		this.rolls = rolls;
	}

	@Override
	public Codec<? extends IGlobalLootModifier> codec() {
		return CODEC;
	}

	@Override
	protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
		RandomSource random = context.m_230907_();

		// Each iteration draws separately, so rolls of 3 can add anywhere from zero to three
		// items. A rolls value of 0 or below adds nothing.
		for (int i = 0; i < rolls; i++) {
			if (random.m_188501_() < spawnChance) {
				ItemStack gearStack = rollRandomCupidGear(random);
				// Every pool entry passes either isCupidArmor or isCupidTool, so one enchant
				// branch always runs. The sword flag swaps Efficiency for Sharpness.
				if (isCupidArmor(gearStack.m_41720_())) {
					applyArmorEnchants(gearStack, random);
				} else if (isCupidTool(gearStack.m_41720_())) {
					applyToolEnchants(gearStack, random, gearStack.m_41720_() == Moditems.CUPID_SWORD.get());
				}
				generatedLoot.add(gearStack);
			}
		}
		return generatedLoot;
	}

	private ItemStack rollRandomCupidGear(RandomSource random) {
		// The pool has nine entries, four armour and five tools, rebuilt from the registry objects
		// on each call. The index is drawn with pool.length as its bound.
		Item[] pool = {
				Moditems.CUPID_HELMET.get(), Moditems.CUPID_CHESTPLATE.get(),
				Moditems.CUPID_LEGGINGS.get(), Moditems.CUPID_BOOTS.get(),
				Moditems.CUPID_SWORD.get(), Moditems.CUPID_PICKAXE.get(),
				Moditems.CUPID_AXE.get(), Moditems.CUPID_SHOVEL.get(),
				Moditems.CUPID_HOE.get()
		};
		return new ItemStack(pool[random.m_188503_(pool.length)]);
	}

	private boolean isCupidArmor(Item item) {
		return item == Moditems.CUPID_HELMET.get() ||
				item == Moditems.CUPID_CHESTPLATE.get() ||
				item == Moditems.CUPID_LEGGINGS.get() ||
				item == Moditems.CUPID_BOOTS.get();
	}

	private boolean isCupidTool(Item item) {
		return item == Moditems.CUPID_SWORD.get() ||
				item == Moditems.CUPID_PICKAXE.get() ||
				item == Moditems.CUPID_AXE.get() ||
				item == Moditems.CUPID_SHOVEL.get() ||
				item == Moditems.CUPID_HOE.get();
	}

	private void applyArmorEnchants(ItemStack stack, RandomSource random) {
		// Always: Unbreaking, Protection
		addEnchant(stack, Enchantments.f_44986_, random);
		addEnchant(stack, Enchantments.f_44965_, random);

		// Chance: Mending (50%)
		if (random.m_188501_() < 0.5f) addEnchant(stack, Enchantments.f_44962_, random);

		// Always: Thorns + Curse of Waning
		addEnchant(stack, Enchantments.f_44972_, random);
		addEnchant(stack, ModEnchantments.CURSE_OF_WANING.get(), random);
	}

	private void applyToolEnchants(ItemStack stack, RandomSource random, boolean isSword) {
		// Always: Efficiency (except swords), Sharpness (if sword), Unbreaking
		if (!isSword) addEnchant(stack, Enchantments.f_44984_, random);
		if (isSword) addEnchant(stack, Enchantments.f_44977_, random);
		addEnchant(stack, Enchantments.f_44986_, random);

		// Chance: Mending
		if (random.m_188501_() < 0.5f) addEnchant(stack, Enchantments.f_44962_, random);

		// Always: Curse of Waning
		addEnchant(stack, ModEnchantments.CURSE_OF_WANING.get(), random);
	}

	/**
	 * The level is 1 plus a random value bounded by maxLevel. Math.max keeps that bound at least 1
	 * even when m_6586_ reports 0, so the bound passed to m_188503_ is never zero.
	 */
	private void addEnchant(ItemStack stack, Enchantment enchantment, RandomSource random) {
		int maxLevel = Math.max(1, enchantment.m_6586_());
		stack.m_41663_(enchantment, 1 + random.m_188503_(maxLevel));
	}
}
