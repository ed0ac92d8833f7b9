/*
 * Declares a Forge deferred enchantment registry under the "ancestralenchants" namespace, adds one
 * enchantment, and attaches the registry to an event bus.
 */
package net.garravio.enchantments;

import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModEnchantments {
    public static final DeferredRegister<Enchantment> ENCHANTMENTS = DeferredRegister.create(ForgeRegistries.ENCHANTMENTS, "ancestralenchants");

    /**
     * The supplier runs only when the bus fires registration, so this holder is empty until then.
     */
    public static final RegistryObject<Enchantment> CURSE_OF_WANING = ENCHANTMENTS
            .register("curse_of_waning", CurseOfWaningEnchantment::new);

    public static void register(IEventBus eventBus) {
        ENCHANTMENTS.register(eventBus);
    }
}
