package net.garravio.ancestralspawn;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A global loot modifier that, only for the minecraft:chests/ancient_city table, may add one stack
 * of a configured item. It rolls once against cityChance; both values come from the codec
 * alongside the conditions.
 */
public class AncestralShardLootModifier extends LootModifier {

    /**
     * cityChance and item are required keys next to the conditions; input missing either fails to
     * decode.
     */
    public static final Codec<AncestralShardLootModifier> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            LootModifier.LOOT_CONDITIONS_CODEC.fieldOf("conditions").forGetter(m -> m.conditions),
            Codec.FLOAT.fieldOf("cityChance").forGetter(m -> m.cityChance),
            ResourceLocation.f_135803_.fieldOf("item").forGetter(m -> m.item)
    ).apply(instance, AncestralShardLootModifier::new));

    private final float cityChance;
    private final ResourceLocation item;

    public AncestralShardLootModifier(LootItemCondition[] conditions, float cityChance, ResourceLocation item) {
        super(conditions);
        this.cityChance = cityChance;
        this.item = item;
    }

    @Nonnull
    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        ResourceLocation tableId = context.getQueriedLootTableId();

        // Ensure we are targeting the ancient city loot table specifically
        if (tableId != null && tableId.equals(new ResourceLocation("minecraft:chests/ancient_city"))) {
            // One roll per loot generation. For example, a cityChance of 0.1 adds the item to
            // about one chest in ten.
            if (context.m_230907_().m_188501_() < this.cityChance) {
                Item toAdd = ForgeRegistries.ITEMS.getValue(this.item);
                // An id with no registered item leaves the loot as generated.
                if (toAdd != null) {
                    generatedLoot.add(new ItemStack(toAdd));
                }
            }
        }

        return generatedLoot;
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
