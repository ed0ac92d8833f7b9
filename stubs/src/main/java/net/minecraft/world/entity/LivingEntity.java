// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;

public abstract class LivingEntity extends Entity {
    public int f_20913_;
    private boolean swinging;
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final RandomSource random = RandomSource.create(System.nanoTime());
    private float health;
    private float absorption;
    private float lastHurt;
    private boolean dead;
    @Nullable
    private LivingEntity lastHurtByMob;
    @Nullable
    private LivingEntity lastHurtMob;
    @Nullable
    private InteractionHand usedItemHand;
    private ItemStack useItem = ItemStack.f_41583_;
    private int useItemRemaining;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        // Unlike the game, max health comes from the type itself, not from registered default
        // attributes.
        m_21051_(Attributes.f_22276_).m_22100_(type.getMaxHealth());
        health = type.getMaxHealth();
    }

    @Override
    public void tick() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) {
            return;
        }
        super.tick();
        if (f_19802_ > 0) {
            f_19802_--;
        }
        updateSwingTime();
        Iterator<MobEffectInstance> it = effects.values().iterator();
        while (it.hasNext()) {
            MobEffectInstance effect = it.next();
            if (!effect.tick()) {
                it.remove();
                effectEnded(effect.m_19544_());
            }
        }
        if (usedItemHand != null) {
            tickUsingItem();
        }
    }

    /** The arm swing of a left click, hit or miss: swingTime goes -1, then counts up on each tick until 6. */
    public void swing(InteractionHand hand) {
        // Unlike the game, the swing always lasts 6 ticks and Haste or Mining Fatigue never change
        // it; the hand is not recorded.
        if (!swinging || f_20913_ >= 3 || f_20913_ < 0) {
            f_20913_ = -1;
            swinging = true;
        }
    }

    private void updateSwingTime() {
        if (swinging) {
            if (++f_20913_ >= 6) {
                f_20913_ = 0;
                swinging = false;
            }
        } else {
            f_20913_ = 0;
        }
    }

    public void m_147240_(double strength, double x, double z) {
        LivingKnockBackEvent event = new LivingKnockBackEvent(this, (float) strength, x, z);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return;
        }
        double s = event.getStrength() * (1.0D - m_21051_(Attributes.f_22278_).getValue());
        if (s > 0) {
            double len = Math.max(1.0E-4D, Math.sqrt(x * x + z * z));
            // Unlike the game, this replaces the motion outright with a fixed 0.4 lift, where the
            // game halves the old motion and lifts only on the ground.
            m_20334_(-x / len * s, 0.4D, -z / len * s);
        }
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /** Every living entity has every attribute here, at its default (max health from its type). */
    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.computeIfAbsent(attribute, a -> new AttributeInstance(a, a.getDefaultValue()));
    }

    public double m_21133_(Attribute attribute) {
        return m_21051_(attribute).getValue();
    }

    public MobType m_6336_() {
        return MobType.UNDEFINED;
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    @Nullable
    public MobEffectInstance m_21124_(MobEffect effect) {
        return effects.get(effect);
    }

    public boolean hasEffect(MobEffect effect) {
        return effects.containsKey(effect);
    }

    public void m_21153_(float health) {
        this.health = Math.max(0.0F, Math.min(health, m_21233_()));
    }

    public void m_21166_(EquipmentSlot slot) {
    }

    @Nullable
    public LivingEntity m_21188_() {
        return lastHurtByMob;
    }

    public void m_21190_(InteractionHand hand) {
    }

    public boolean m_21195_(MobEffect effect) {
        effectEnded(effect);
        return effects.remove(effect) != null;
    }

    public ItemStack m_21205_() {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    public ItemStack m_21206_() {
        return m_6844_(EquipmentSlot.OFFHAND);
    }

    @Nullable
    public LivingEntity m_21214_() {
        return lastHurtMob;
    }

    public boolean m_21219_() {
        boolean any = !effects.isEmpty();
        effects.keySet().forEach(this::effectEnded);
        effects.clear();
        return any;
    }

    public Collection<MobEffectInstance> m_21220_() {
        return effects.values();
    }

    public float m_21223_() {
        return health;
    }

    public final float m_21233_() {
        return (float) m_21051_(Attributes.f_22276_).getValue();
    }

    public void m_21335_(@Nullable Entity entity) {
        lastHurtMob = entity instanceof LivingEntity living ? living : null;
    }

    public int m_213860_() {
        return 0;
    }

    public RandomSource m_217043_() {
        return random;
    }

    public ResourceLocation m_5743_() {
        ResourceLocation id = EntityType.m_20613_(m_6095_());
        return new ResourceLocation(id.m_135827_(), "entities/" + id.m_135815_());
    }

    public float m_6103_() {
        return absorption;
    }

    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (!stack.m_41619_() && usedItemHand == null) {
            usedItemHand = hand;
            useItem = stack;
            // Unlike Forge, posts no item-use start event, so the duration cannot be changed or
            // the use cancelled.
            useItemRemaining = stack.m_41720_().m_8105_(stack);
        }
    }

    public void m_6703_(@Nullable LivingEntity entity) {
        lastHurtByMob = entity;
    }

    public ItemStack m_6844_(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    /**
     * Unlike Forge, posts no effect events, so listeners never see effects added or refused.
     */
    public boolean m_7292_(MobEffectInstance instance) {
        MobEffectInstance old = effects.get(instance.m_19544_());
        if (old == null) {
            effects.put(instance.m_19544_(), instance);
            effectStarted(instance);
            return true;
        }
        if (!old.update(instance)) {
            return false;
        }
        effectStarted(old);
        return true;
    }

    /** Absorption fills its shield (4 a level) when it starts or is updated, and clears it when it ends. */
    private void effectStarted(MobEffectInstance instance) {
        if (instance.m_19544_() == MobEffects.f_19617_) {
            // Unlike the game, which adds 4 a level to the current shield, this sets it outright,
            // and ending the effect clears it rather than subtracting.
            absorption = 4.0F * (instance.m_19564_() + 1);
        }
    }

    private void effectEnded(MobEffect effect) {
        if (effect == MobEffects.f_19617_) {
            absorption = 0.0F;
        }
    }

    @Nullable
    public InteractionHand m_7655_() {
        return usedItemHand;
    }

    public boolean isUsingItem() {
        return usedItemHand != null;
    }

    /** The host's use cycle: a tick per use tick, then finishUsingItem when the duration runs out. */
    private void tickUsingItem() {
        // Unlike the game, which keeps the use going while the same kind of item is in hand, this
        // needs the very same stack object; no per-tick use event is posted either.
        if (m_21120_(usedItemHand) != useItem) {
            stopUsingItem();
            return;
        }
        useItem.m_41720_().m_5929_(level, this, useItem, --useItemRemaining);
        if (useItemRemaining <= 0) {
            ItemStack used = useItem.m_41777_();
            ItemStack result = useItem.m_41720_().m_5922_(useItem, level, this);
            LivingEntityUseItemEvent.Finish event = new LivingEntityUseItemEvent.Finish(this, used, 0, result);
            MinecraftForge.EVENT_BUS.post(event);
            if (event.getResultStack() != useItem) {
                m_21008_(usedItemHand, event.getResultStack());
            }
            stopUsingItem();
        }
    }

    /** The player lets go of the use key before the item finished. */
    public void releaseUsingItem() {
        if (usedItemHand != null) {
            // Unlike Forge, posts no item-use stop event, so release cannot be cancelled.
            useItem.m_41720_().m_5551_(useItem, level, this, useItemRemaining);
            stopUsingItem();
        }
    }

    private void stopUsingItem() {
        usedItemHand = null;
        useItem = ItemStack.f_41583_;
        useItemRemaining = 0;
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    /** What Forge's hooks make the mod see: attack, hurt and damage events, then health, then death. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (level.f_46443_ || m_213877_() || dead || isDeadOrDying()) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) {
            return false;
        }
        if (source.m_7639_() instanceof LivingEntity attacker) {
            m_6703_(attacker);
            attacker.m_21335_(this);
        }
        // The hurt cooldown: for 10 ticks after a hit lands, a new hit only deals what it has above that hit.
        if (f_19802_ > 10) {
            if (amount <= lastHurt) {
                return false;
            }
            float full = amount;
            amount -= lastHurt;
            lastHurt = full;
        } else {
            lastHurt = amount;
            f_19802_ = 20;
        }
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt) || hurt.getAmount() <= 0) {
            return false;
        }
        // The absorption shield takes the damage first; LivingDamageEvent sees what is left.
        float left = Math.max(hurt.getAmount() - absorption, 0.0F);
        absorption -= hurt.getAmount() - left;
        LivingDamageEvent damage = new LivingDamageEvent(this, source, left);
        if (MinecraftForge.EVENT_BUS.post(damage) || damage.getAmount() <= 0) {
            return left < hurt.getAmount();
        }
        m_21153_(health - damage.getAmount());
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    public void die(DamageSource source) {
        if (dead || MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            return;
        }
        dead = true;
        if (level instanceof ServerLevel serverLevel) {
            dropAllDeathLoot(serverLevel, source);
        }
        // Unlike the game, the entity is removed at once, with no death animation ticks.
        m_142687_(RemovalReason.KILLED);
    }

    public boolean isDead() {
        return dead;
    }

    /** The loot table (with the global loot modifiers), then LivingDropsEvent, then the item entities join the level. */
    protected void dropAllDeathLoot(ServerLevel serverLevel, DamageSource source) {
        List<ItemEntity> drops = new ArrayList<>();
        LootParams.Builder params = new LootParams.Builder(serverLevel)
                .m_287286_(LootContextParams.f_81455_, this)
                .m_287286_(LootContextParams.f_81460_, m_20182_())
                .m_287286_(LootContextParams.f_81457_, source)
                .m_287289_(LootContextParams.f_81458_, source.m_7639_())
                .m_287289_(LootContextParams.f_81459_, source.m_7640_());
        for (ItemStack stack : serverLevel.m_7654_().m_278653_().m_278676_(m_5743_())
                .m_287195_(params.m_287235_(LootContextParamSets.f_81415_))) {
            drops.add(new ItemEntity(level, m_20185_(), m_20186_(), m_20189_(), stack));
        }
        dropEquipment(drops);
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, source.m_7639_() instanceof Player))) {
            drops.forEach(level::m_7967_);
        }
        // Unlike the game, experience drops even when no player hit the entity recently, and it
        // comes as a single orb.
        int xp = m_213860_();
        Player attacker = source.m_7639_() instanceof Player p ? p : null;
        LivingExperienceDropEvent xpEvent = new LivingExperienceDropEvent(this, attacker, xp);
        if (xp > 0 && !MinecraftForge.EVENT_BUS.post(xpEvent) && xpEvent.getDroppedExperience() > 0) {
            level.m_7967_(new ExperienceOrb(level, m_20185_(), m_20186_(), m_20189_(), xpEvent.getDroppedExperience()));
        }
    }

    protected void dropEquipment(List<ItemEntity> drops) {
    }
}
