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
 * A global loot modifier that, for chest loot tables, may add one stack of a configured item, with
 * a separate chance per dimension. The codec reads the conditions, three float chances and the
 * item id. doApply picks the chance from the level's dimension key and rolls once.
 */
public class AncestralBookLootModifier extends LootModifier {

    /**
     * These field names are the data keys; all five are required fieldOf entries, so input missing
     * one fails to decode.
     */
    public static final Codec<AncestralBookLootModifier> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            LootModifier.LOOT_CONDITIONS_CODEC.fieldOf("conditions").forGetter(m -> m.conditions),
            Codec.FLOAT.fieldOf("overworldChance").forGetter(m -> m.overworldChance),
            Codec.FLOAT.fieldOf("netherChance").forGetter(m -> m.netherChance),
            Codec.FLOAT.fieldOf("endChance").forGetter(m -> m.endChance),
            ResourceLocation.f_135803_.fieldOf("bookItem").forGetter(m -> m.bookItem)
    ).apply(instance, AncestralBookLootModifier::new));

    private final float overworldChance;
    private final float netherChance;
    private final float endChance;
    private final ResourceLocation bookItem;

    public AncestralBookLootModifier(LootItemCondition[] conditions, float overworldChance, float netherChance, float endChance, ResourceLocation bookItem) {
        super(conditions);
        this.overworldChance = overworldChance;
        this.netherChance = netherChance;
        this.endChance = endChance;
        this.bookItem = bookItem;
    }

    @Nonnull
    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        ResourceLocation tableId = context.getQueriedLootTableId();

        // Only target chest loot tables
        if (tableId == null || !tableId.m_135815_().startsWith("chests")) {
            return generatedLoot;
        }

        ResourceLocation dim = context.m_78952_().m_46472_().m_135782_();
        // Any dimension other than the three named keeps a chance of 0, and the chance > 0 guard
        // then skips the roll.
        float chance = 0.0f;

        if (dim.equals(new ResourceLocation("minecraft:overworld"))) {
            chance = overworldChance;
        } else if (dim.equals(new ResourceLocation("minecraft:the_nether"))) {
            chance = netherChance;
        } else if (dim.equals(new ResourceLocation("minecraft:the_end"))) {
            chance = endChance;
        }

        // A single roll compared against the chosen chance. With 0.25, roughly one qualifying
        // chest in four gets the item.
        if (chance > 0 && context.m_230907_().m_188501_() < chance) {
            // The item is looked up on every call, and a null result adds nothing.
            Item item = ForgeRegistries.ITEMS.getValue(bookItem);
            if (item != null) {
                generatedLoot.add(new ItemStack(item));
            }
        }

        return generatedLoot;
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
