// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;
import java.util.List;
import java.util.stream.IntStream;
import net.minecraft.core.Holder;

public class SoundEvents {
    public static final SoundEvent f_11699_ = register("block.bell.use");
    public static final SoundEvent f_11705_ = register("entity.blaze.shoot");
    public static final SoundEvent f_11713_ = register("item.book.page_turn");
    public static final SoundEvent f_11739_ = register("block.beacon.power_select");
    public static final SoundEvent f_11757_ = register("item.chorus_fruit.teleport");
    public static final SoundEvent f_11852_ = register("entity.enderman.teleport");
    public static final SoundEvent f_11854_ = register("entity.enderman.hurt");
    public static final SoundEvent f_11859_ = register("block.end_portal_frame.fill");
    public static final SoundEvent f_11860_ = register("block.end_portal.spawn");
    public static final SoundEvent f_11868_ = register("entity.evoker.prepare_summon");
    public static final SoundEvent f_11871_ = register("entity.experience_orb.pickup");
    public static final SoundEvent f_11874_ = register("item.firecharge.use");
    public static final SoundEvent f_11887_ = register("block.enchantment_table.use");
    public static final SoundEvent f_11888_ = register("block.ender_chest.close");
    public static final SoundEvent f_11889_ = register("block.ender_chest.open");
    public static final SoundEvent f_11937_ = register("block.fire.extinguish");
    public static final SoundEvent f_11970_ = register("item.honey_bottle.drink");
    public static final SoundEvent f_11983_ = register("block.glass.break");
    public static final SoundEvent f_12009_ = register("entity.iron_golem.repair");
    public static final SoundEvent f_12018_ = register("entity.item.break");
    public static final SoundEvent f_12090_ = register("entity.lightning_bolt.thunder");
    public static final Holder.Reference<SoundEvent> f_12209_ = registerForHolder("block.note_block.bass");
    public static final SoundEvent f_12275_ = register("entity.player.levelup");
    public static final SoundEvent f_12287_ = register("block.portal.travel");
    public static final SoundEvent f_12288_ = register("block.portal.trigger");
    public static final SoundEvent f_12314_ = register("entity.player.attack.knockback");
    public static final SoundEvent f_12347_ = register("item.shield.break");
    public static final SoundEvent f_12376_ = register("block.respawn_anchor.charge");
    public static final Holder.Reference<SoundEvent> f_12377_ = registerForHolder("block.respawn_anchor.deplete");
    public static final SoundEvent f_12394_ = register("block.soul_sand.break");
    public static final SoundEvent f_12404_ = register("particle.soul_escape");
    public static final Holder.Reference<SoundEvent> f_12431_ = registerForHolder("ambient.warped_forest.loop");
    public static final SoundEvent f_12476_ = register("entity.snow_golem.ambient");
    public static final Holder.Reference<SoundEvent> f_12484_ = registerForHolder("ambient.warped_forest.mood");
    public static final SoundEvent f_12496_ = register("ui.toast.challenge_complete");
    public static final SoundEvent f_12507_ = register("entity.villager.no");
    public static final SoundEvent f_12513_ = register("item.totem.use");
    public static final SoundEvent f_12514_ = register("item.trident.hit");
    public static final SoundEvent f_12516_ = register("item.trident.return");
    public static final SoundEvent f_12521_ = register("item.trident.thunder");
    public static final SoundEvent f_12548_ = register("entity.witch.ambient");
    public static final SoundEvent f_12549_ = register("entity.witch.celebrate");
    public static final SoundEvent f_12556_ = register("entity.wither.death");
    public static final SoundEvent f_12563_ = register("entity.wither.spawn");
    public static final SoundEvent f_144243_ = register("block.amethyst_block.chime");
    public static final SoundEvent f_184215_ = register("item.bundle.insert");
    public static final List<Holder.Reference<SoundEvent>> f_215702_ = IntStream.range(0, 8).mapToObj(i -> registerForHolder("item.goat_horn.sound." + i)).toList();
    public static final SoundEvent f_215767_ = register("block.sculk_shrieker.shriek");
    public static final SoundEvent f_215740_ = register("block.sculk_catalyst.bloom");
    public static final SoundEvent f_215762_ = register("entity.warden.heartbeat");
    public static final SoundEvent f_215771_ = register("entity.warden.sonic_boom");
    public static final SoundEvent f_215774_ = register("entity.warden.tendril_clicks");
    public static final SoundEvent f_215779_ = register("entity.warden.death");

    /**
     * Nothing is entered into a registry here, unlike Minecraft, which registers each sound event
     * under its id.
     */
    private static SoundEvent register(String id) {
        return new SoundEvent(new ResourceLocation(id));
    }

    /**
     * The holder is made here with a null first argument, unlike Minecraft, where the reference
     * comes from the sound-event registry.
     */
    private static Holder.Reference<SoundEvent> registerForHolder(String id) {
        return new Holder.Reference<>(null, register(id));
    }
}
