/*
 * Implements a usable rune that conceals its user for a fixed number of ticks. Using it records a
 * per-UUID expiry game time in a static map; on the side where f_46443_ is false it also plays
 * sounds, spawns particles, starts a cooldown, applies three effects and clears targeting by
 * nearby mobs. The common handlers read that map to cancel hurt and retargeting, and they end
 * concealment once the expiry passes or the player attacks. The client handlers hide concealed
 * players, filter sounds, play ambience, spawn particles and draw a tinted overlay that slowly
 * scales. Ending concealment removes the map entry and effects and sets a persistent-data flag
 * that the client tick consumes to stop its tracked sounds.
 */
package net.garravio.ancestralenchants;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.joml.Matrix4f;

/**
 * The static map and static helpers are shared with the nested subscriber classes; the item
 * instance itself only supplies the tooltip, the use handling and the start of concealment.
 */
public class HideRuneItem extends Item {
    /**
     * Passed with this item to m_36335_().m_41524_ in applyConcealment; at 20 ticks per second,
     * 600 ticks is 30 seconds.
     */
    private static final int COOLDOWN_TICKS = 600;
    /**
     * Added to the current game time to form the stored expiry, and also used as the length of the
     * three effects, so both start on the same tick with the same span.
     */
    private static final int CONCEALMENT_DURATION_TICKS = 300; // 15 seconds (300 ticks)
    /**
     * Charged on each use, but only when f_35937_ is false.
     */
    private static final int CUSTOM_DURABILITY_COST = 1;
    
    // Track concealed players and their expiration times; in single player the server and client
    // threads share this map.
    private static final Map<UUID, Long> concealedPlayers = new ConcurrentHashMap<>();
    /**
     * Counted down once per client tick in ClientEvents, so 900 ticks pass between starts of the
     * forest ambience.
     */
    private static final int WARPED_FOREST_SOUND_DELAY = 900; // 45 seconds

    public HideRuneItem(Properties properties) {
        super(properties
                .m_41487_(1)
                .m_41503_(5)
                .m_41497_(Rarity.RARE));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Appended for every stack, whatever the level (which may be null) and the flag.
        tooltip.add(Component.m_237113_(
            "Conceals The User Protectingly for 15 seconds or until damaging an enemy,"
        ).m_130940_(ChatFormatting.BLUE));                
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // This same stack goes into the result holder, so durability taken below shows on the
        // stack in that hand.
        ItemStack heldStack = player.m_21120_(hand);
        
        // Cooldown, effects and durability only change on the logical server; the client side
        // records just the concealment, which its own overlay, sounds and rendering read.
        if (!level.f_46443_) {
            // applyConcealment stores the expiry first, then handles sounds, particles, the
            // cooldown, the effects and mob targets.
            applyConcealment(player, level);
            if (!player.m_150110_().f_35937_) {
                // The callback receives the player and calls m_21190_ with the hand the rune was
                // used from.
                heldStack.m_41622_(CUSTOM_DURABILITY_COST, player, p -> p.m_21190_(hand));
            }
        } else {
            // The client computes the expiry from its own level time, so client-side checks
            // through isPlayerConcealed see the concealment from the use tick on.
            concealedPlayers.put(player.m_20148_(), level.m_46467_() + CONCEALMENT_DURATION_TICKS);
        }
        
        return InteractionResultHolder.m_19092_(heldStack, level.m_5776_());
    }

    /**
     * Three sounds are played at the player's position with a null player argument; the third is
     * at half volume.
     */
    private void applyConcealment(Player player, Level level) {  
        concealedPlayers.put(player.m_20148_(), level.m_46467_() + CONCEALMENT_DURATION_TICKS);

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_11852_,
            SoundSource.PLAYERS,
            1.0F,
            1.0F
        );

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_12484_.m_203334_(),
            SoundSource.PLAYERS,
            1.0F,
            1.0F
        );
                
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_12090_,
            SoundSource.PLAYERS,
            0.5F,
            1.0F
        );
        
        // Particles appear only when level is a ServerLevel.
        spawnTeleportParticles(player, level);
        player.m_36335_().m_41524_(this, COOLDOWN_TICKS);
        // Apply the concealment effects
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, CONCEALMENT_DURATION_TICKS, 1, false, false));
        // The effect added just above uses amplifier 1, while this one and the next use 0; all
        // three last CONCEALMENT_DURATION_TICKS.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, CONCEALMENT_DURATION_TICKS, 0, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, CONCEALMENT_DURATION_TICKS, 0, false, false));
        
        // Clear mob attention
        int searchRadius = 32;
        // The player's bounding box is grown by 32 blocks on every side, and only mobs whose
        // m_5448_() is this exact player are gathered, so mobs aimed at others keep their targets.
        List<Mob> nearbyMobs = level.m_6443_(Mob.class, 
            player.m_20191_().m_82400_(searchRadius),
            mob -> mob.m_5448_() == player);
                
        for (Mob mob : nearbyMobs) {
            // Clears each gathered mob's target once; later attempts to pick the player as a
            // target are cancelled by onLivingSetTarget while the map entry lasts.
            mob.m_6710_(null);
        }
    }
    
    /**
     * Called every client tick while the local player is concealed; it returns at once unless
     * f_46443_ is true, so a call with a server-side player does nothing.
     */
    public static void spawnConcealmentParticles(Player player) {
        Level level = player.m_9236_();
        if (!level.f_46443_) return;
        
        Random random = new Random();
        for (int i = 0; i < 3; i++) {
            // x and z get offsets in [-4, 4) and y gets [0, 4) above the player's Y. For example,
            // nextDouble 0.25 gives an x offset of -2.
            double x = player.m_20185_() + (random.nextDouble() - 0.5) * 8;
            double y = player.m_20186_() + random.nextDouble() * 4;
            double z = player.m_20189_() + (random.nextDouble() - 0.5) * 8;
            
            // Three particles per call with upward speed 0.01, which is about 60 per second at 20
            // ticks per second.
            level.m_7106_(
                ParticleTypes.f_123785_,
                x, y, z,
                0, 0.01, 0
            );
        }
    }
    
    /**
     * Shared by concealment start and end; on any level that is not a ServerLevel it spawns
     * nothing.
     */
    private static void spawnTeleportParticles(Player player, Level level) {
        if (level instanceof ServerLevel serverLevel) {
            for (int i = 0; i < 20; i++) {
                // Each offset is the level's random value minus 0.5, spreading the 20 spawns
                // around a point one block above the player's Y.
                double offsetX = (level.m_213780_().m_188500_() - 0.5);
                double offsetY = (level.m_213780_().m_188500_() - 0.5);
                double offsetZ = (level.m_213780_().m_188500_() - 0.5);
                
                // Each call asks for 1 particle with 0.1 spread on every axis and 0.1 speed.
                serverLevel.m_8767_(
                    ParticleTypes.f_123760_,
                    player.m_20185_() + offsetX,
                    player.m_20186_() + 1 + offsetY,
                    player.m_20189_() + offsetZ,
                    1,
                    0.1, 0.1, 0.1,
                    0.1
                );
            }
        }
    }
    
    public static boolean isPlayerConcealed(Player player) {
        // With Long.MIN_VALUE as the default, a player with no entry fails the <= test; a time
        // equal to the expiry still counts as concealed. Only the map is consulted, not the
        // effects.
        return player.m_9236_().m_46467_() <= concealedPlayers.getOrDefault(player.m_20148_(), Long.MIN_VALUE);
    }
    
    /**
     * The containsKey guard makes repeat calls for the same player do nothing, so the particles,
     * the sound and the flag happen once per concealment.
     */
    public static void removeConcealment(Player player, Level level) {
        if (concealedPlayers.containsKey(player.m_20148_())) {
            concealedPlayers.remove(player.m_20148_());
            // Remove the concealment effects
            player.m_21195_(MobEffects.f_19596_);
            player.m_21195_(MobEffects.f_19609_);
            player.m_21195_(MobEffects.f_19611_);
            
            spawnTeleportParticles(player, level);
            // After this sound, the stopAmbientSounds flag is set; ClientEvents.onClientTick stops
            // that player's tracked sounds when it sees the flag and then removes it.
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11852_,
                SoundSource.PLAYERS,
                1.0F,
                1.0F
            );
            
            // Tell client we want the ambient sounds to stop
            player.getPersistentData().m_128379_("stopAmbientSounds", true);
        }
    }

    /**
     * Registered without a Dist, so these handlers exist on both sides; onLivingTick limits itself
     * with m_5776_, and the others rely on the shared map.
     */
    @Mod.EventBusSubscriber
    public static class HideRuneEvents {
        /**
         * Ticks left before the next mood sound for each player; only ClientEvents.onClientTick
         * reads and writes it, and a missing entry counts as 0, so the first concealed tick plays
         * at once.
         */
        private static final Map<UUID, Integer> ambientSoundCooldowns = new HashMap<>();

        @SubscribeEvent
        public static void onLivingTick(LivingEvent.LivingTickEvent event) {
            if (event.getEntity() instanceof Player player) {
                if (!player.m_9236_().m_5776_()) {
                    // With Long.MAX_VALUE as the default, a player with no entry never passes the
                    // > test, so removeConcealment is reached only for entries whose expiry has
                    // passed.
                    if (player.m_9236_().m_46467_() > concealedPlayers.getOrDefault(player.m_20148_(), Long.MAX_VALUE)) {
                        removeConcealment(player, player.m_9236_());
                    }
                }
            }
        }

        /**
         * HIGHEST priority cancels the event before normal-priority listeners run, so the
         * concealed player takes no damage through this event.
         */
        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void onLivingHurt(LivingHurtEvent event) {
            if (event.getEntity() instanceof Player player && isPlayerConcealed(player)) {
                event.setCanceled(true);
            }
        }

        @SubscribeEvent
        public static void onLivingAttack(LivingAttackEvent event) {
            // The check is on the source's m_7639_ being a concealed player, so attacking anything
            // ends concealment, even if that hit is later cancelled.
            if (event.getSource().m_7639_() instanceof Player player && isPlayerConcealed(player)) {
                removeConcealment(player, player.m_9236_());
            }
        }

        @SubscribeEvent
        public static void onLivingSetTarget(LivingChangeTargetEvent event) {
            // Both the cancel and the null target are applied; entities that are not a Mob get
            // only the cancel.
            if (event.getNewTarget() instanceof Player player && isPlayerConcealed(player)) {
                event.setCanceled(true);
                if (event.getEntity() instanceof Mob mob) {
                    mob.m_6710_(null);
                }
            }
        }
    }

    @Mod.EventBusSubscriber(Dist.CLIENT)
    public static class ClientEvents {
        /**
         * Sounds this class started for each player, kept so they can be stopped together; a list
         * grows while concealed and is dropped when concealment ends.
         */
        private static final Map<UUID, List<SoundInstance>> activeConcealmentSounds = new HashMap<>();
        /**
         * A single counter, not keyed by UUID; it is reset to 0 whenever the local player is not
         * concealed, so the forest sound starts on the first concealed tick.
         */
        private static int warpedForestSoundTimer = 0;

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Handling only the START phase keeps every countdown here at one step per tick.
            if (event.phase != TickEvent.Phase.START) return;
            
            Minecraft mc = Minecraft.m_91087_();
            Player player = mc.f_91074_;
            
            if (player == null) return;
            
            UUID playerId = player.m_20148_();
                
            // When m_91104_() returns true the else branch runs even while concealed, which stops
            // the tracked sounds and resets the forest timer.
            if (isPlayerConcealed(player) && !mc.m_91104_()) {
                if (!activeConcealmentSounds.containsKey(playerId)) {
                    activeConcealmentSounds.put(playerId, new ArrayList<>());
                }
                
                spawnConcealmentParticles(player);
                // Called on every concealed tick, not only once at the start.
                mc.m_91397_().m_120186_(); // Silence the background music
                               
                // Play ambience on a fixed timer
                if (warpedForestSoundTimer <= 0) {
                    // Example: on the first concealed tick the timer is 0, so the sound starts and
                    // the timer becomes 900; it then counts down 900 ticks before the next start.
                    SoundInstance sound = SimpleSoundInstance.m_119759_(
                        SoundEvents.f_12431_.m_203334_());
                    
                    mc.m_91106_().m_120367_(sound);
                    activeConcealmentSounds.get(playerId).add(sound);
                    warpedForestSoundTimer = WARPED_FOREST_SOUND_DELAY;
                } else {
                    warpedForestSoundTimer--;
                }
                              
                int cooldown = HideRuneEvents.ambientSoundCooldowns.getOrDefault(playerId, 0);
                if (cooldown <= 0) {
                    Level level = player.m_9236_();
                    
                    SoundInstance moodSound = SimpleSoundInstance.m_119759_(
                        SoundEvents.f_12484_.m_203334_());
                    mc.m_91106_().m_120367_(moodSound);
                    activeConcealmentSounds.get(playerId).add(moodSound);
                                
                    // A random float below 0.2F adds a thunder layer at 0.3 volume on top of the
                    // mood sound.
                    if (level.m_213780_().m_188501_() < 0.2F) {
                        SoundInstance thunderSound = SimpleSoundInstance.m_119766_(
                            SoundEvents.f_12090_,
                            0.3F,
                            1.0F
                        );
                        mc.m_91106_().m_120367_(thunderSound);
                        activeConcealmentSounds.get(playerId).add(thunderSound);
                    }
                    
                    // The next gap is 76 plus the draw from m_188503_(126); a draw of 50 gives 126
                    // ticks until the next mood sound.
                    cooldown = 76 + level.m_213780_().m_188503_(126); // 4-10 sec diff for ambience
                    HideRuneEvents.ambientSoundCooldowns.put(playerId, cooldown);
                } else {
                    // Decrements by one per tick, so 126 becomes 125.
                    HideRuneEvents.ambientSoundCooldowns.put(playerId, cooldown - 1);
                }
            } else {
                if (activeConcealmentSounds.containsKey(playerId)) {
                    stopAllConcealmentSounds(mc, playerId);
                    activeConcealmentSounds.remove(playerId);
                }
                warpedForestSoundTimer = 0; // Reset timer if not concealed
            }
                        
            // Checked after either branch, so the flag stops tracked sounds even if the map still
            // reports concealment this tick; removing the flag makes it act only once.
            if (player.getPersistentData().m_128471_("stopAmbientSounds")) {
                stopAllConcealmentSounds(mc, playerId);
                activeConcealmentSounds.remove(playerId);
                player.getPersistentData().m_128473_("stopAmbientSounds");
            }
        }
        
        /**
         * Stops every sound in the player's list and does nothing for a missing key; callers
         * remove the list afterwards.
         */
        private static void stopAllConcealmentSounds(Minecraft mc, UUID playerId) {
            if (activeConcealmentSounds.containsKey(playerId)) {
                for (SoundInstance sound : activeConcealmentSounds.get(playerId)) {
                    mc.m_91106_().m_120399_(sound);
                }
            }
        }

        /**
         * Cancels rendering for any player entity that isPlayerConcealed reports, the local player
         * included; it does nothing while f_91074_ is null.
         */
        @SubscribeEvent
        public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
            Player localPlayer = Minecraft.m_91087_().f_91074_;
            if (localPlayer == null) return;

            if (isPlayerConcealed(event.getEntity())) {
                event.setCanceled(true);
            }
        }

        @SubscribeEvent
        public static void onRenderLevelStage(RenderLevelStageEvent event) {
            if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;

            Player player = Minecraft.m_91087_().f_91074_;
            if (player == null) return;

            if (isPlayerConcealed(player)) {
            }
        }

        private static boolean isWarpedSporeParticle(Particle particle) {
            String particleClassName = particle.getClass().getName();
            return particleClassName.contains("Spore") || 
                particleClassName.contains("warped") ||
                particleClassName.contains("Warped");
        }

        /**
         * Filters only while the local player is concealed: locations containing any listed
         * substring pass, and every other sound is replaced with null.
         */
        @SubscribeEvent
        public static void onPlaySound(PlaySoundEvent event) {
            Player player = Minecraft.m_91087_().f_91074_;
            if (player == null) return;

            if (isPlayerConcealed(player)) {
                SoundInstance sound = event.getSound();
                ResourceLocation soundLocation = sound.m_7904_();
                
                // ResourceLocation.toString() gives namespace:path, and contains matches anywhere
                // in that string, so a listed fragment can match in either part.
                String soundPath = soundLocation.toString();
                if (soundPath.contains("soul_sand_valley") || 
                    soundPath.contains("warped_forest") ||
                    soundPath.contains("lightning_bolt") ||
                    soundPath.contains("enderman.teleport")) {
                    return;
                }

                // Allow menu sounds
                if (soundPath.contains("ui.") || soundPath.contains("menu.")) {
                    // For example, minecraft:ui.button.click contains "ui." and passes.
                    return;
                }

                // Cancel other sounds
                event.setSound(null);
            }
        }

        /**
         * Draws on every RenderGuiEvent while the local player is concealed.
         */
        @SubscribeEvent
        public static void onRenderGuiOverlay(RenderGuiEvent event) {
            Player player = Minecraft.m_91087_().f_91074_;
            if (player == null) return;

            if (isPlayerConcealed(player)) {
                PoseStack poseStack = event.getGuiGraphics().m_280168_();
                int width = event.getGuiGraphics().m_280182_();
                int height = event.getGuiGraphics().m_280206_();

                // Fullscreen warp effect
                poseStack.m_85836_();
                // These state changes are undone at the end of the block: depth test back on,
                // blend off, shader colour reset.
                RenderSystem.disableDepthTest();
                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();
                
                // Seconds within a 10-second cycle; for example, 12345 ms gives 2.345.
                float time = (System.currentTimeMillis() % 10000L) / 1000.0F;
                float warpIntensity = 0.005F;
                
                // Translating to the centre, scaling and translating back makes the scaling happen
                // about the screen centre; width / 2 is integer division, so 427 gives 213.
                poseStack.m_252880_(width / 2, height / 2, 0);
                // The x scale is 1 + sin(0.5t)·0.005 and the y scale uses cos(0.3t), so each stays
                // between 0.995 and 1.005; at t = 3.1416 the x scale is about 1.005.
                poseStack.m_85841_(
                    1.0F + (float)Math.sin(time * 0.5F) * warpIntensity,  // magic number for skewing the screen view when invis
                    1.0F + (float)Math.cos(time * 0.3F) * warpIntensity,
                    1.0F
                );
                poseStack.m_252880_(-width / 2, -height / 2, 0);
                
                RenderSystem.setShader(GameRenderer::m_172811_);
                Tesselator tesselator = Tesselator.m_85913_();
                BufferBuilder buffer = tesselator.m_85915_();
                buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
                Matrix4f matrix = poseStack.m_85850_().m_252922_();
                
                // The four corners cover 0..width by 0..height in QUADS mode; every vertex passes
                // 0.3 as the fourth m_85950_ argument, and the (0,0) corner has 0.1 in the third
                // where the others have 0.3.
                buffer.m_252986_(matrix, 0, height, 0).m_85950_(0.1F, 0.1F, 0.3F, 0.3F).m_5752_();
                buffer.m_252986_(matrix, width, height, 0).m_85950_(0.1F, 0.1F, 0.3F, 0.3F).m_5752_();
                buffer.m_252986_(matrix, width, 0, 0).m_85950_(0.1F, 0.1F, 0.3F, 0.3F).m_5752_();
                buffer.m_252986_(matrix, 0, 0, 0).m_85950_(0.1F, 0.1F, 0.1F, 0.3F).m_5752_();
                
                // The buffer is drawn here, while the scaled pose is still in effect.
                tesselator.m_85914_();
                poseStack.m_85849_();

                RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
                RenderSystem.disableBlend();
                RenderSystem.enableDepthTest();
            }
        }
    }

    /**
     * Returns true for every stack, regardless of its state.
     */
    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }
}
