/*
 * Empty class subscribed to the Forge event bus; it defines no handlers.
 */
package net.garravio.ancestralenchants;

import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class HealingKill {

}
