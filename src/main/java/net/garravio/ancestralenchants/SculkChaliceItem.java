/*
 * Turns a single-stack item into a reroll for one stored enchantment that costs one shard per use.
 * Starting a hold is allowed only while the inventory holds at least one shard, and client-side
 * particles run on each tick of the hold. When the hold completes, one shard is removed and the
 * stack's stored-enchantment list is replaced with one random enchantment at the level given by
 * its m_6586_. The tooltip reads that list back through the two static getters, which always look
 * at entry 0 only.
 */
package net.garravio.ancestralenchants;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class SculkChaliceItem extends Item {
    public SculkChaliceItem(Properties properties) {
        // The properties passed in are overridden to a stack size of 1 and rare rarity, whatever
        // the caller set.
        super(properties.m_41487_(1).m_41497_(Rarity.RARE));
    }

    /**
     * Repeats the limit of 1 for the stack-aware query, so both paths agree.
     */
    @Override
    public int getMaxStackSize(ItemStack s) {
        return 1;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BRUSH;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // These 20 ticks also match the cooldown set after a successful reveal.
        return 20; // hold-to-use duration (1 second)
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level world, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // The shard check runs on both sides, but the action-bar hint is only sent on the client,
        // so it is not shown twice; use does not start without a shard.
        if (player.m_150109_().m_18947_(Items.f_220224_) < 1) {
            if (world.f_46443_) {
                player.m_5661_(Component.m_237113_("Requires 1 Echo Shard").m_130940_(ChatFormatting.DARK_AQUA), true);
            }
            return InteractionResultHolder.m_19100_(stack);
        }

        // Play the start sound on the logical server only
        if (!world.f_46443_) {
            // Passing a null player with the server-side call lets every nearby client hear the
            // sound, including the user.
            world.m_5594_(null, player.m_20183_(), SoundEvents.f_12288_, SoundSource.PLAYERS, 0.6F, 2.0F);
        }

        // Starting the hold here is what later leads to the completion method once the 20-tick
        // duration runs out.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remainingUseTicks) {
        // Particles are cosmetic and spawned only where the client flag is set; the server returns
        // immediately.
        if (!level.f_46443_) return;
        // The particle starts at the entity's mid-height; each horizontal speed is (r - 0.5) *
        // 0.2, so r = 0.75 gives 0.05, with a fixed upward speed of 0.1.
        level.m_7106_(ParticleTypes.f_123785_, entity.m_20185_(), entity.m_20186_() + entity.m_20206_() / 2.0, entity.m_20189_(), (entity.m_217043_().m_188500_() - 0.5) * 0.2, 0.1, (entity.m_217043_().m_188500_() - 0.5) * 0.2);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level world, LivingEntity entity) {
        // Only players carry a shard inventory, so any other user gets the stack back untouched.
        if (!(entity instanceof Player)) return stack;
        Player player = (Player) entity;

        // attempt to consume one shard from player's inventory
        if (!consumeOneEchoShard(player)) return stack;

        // pick a random enchantment
        Enchantment ench = EnchantmentUtil.getRandomEligibleEnchantment(world.f_46441_);

        // replace stored enchantments (Chalice should always show a single enchantment)
        stack.m_41749_("StoredEnchantments");
        EnchantedBookItem.m_41153_(stack, new EnchantmentInstance(ench, ench.m_6586_()));

        // play sounds near the player on the client
        if (world.f_46443_) {
            // Three overlapping plays of the same sound at different pitches form the reveal cue;
            // they are local to this client.
            float[] pitches = new float[]{0.6F, 1.0F, 0.54F};
            for (float p : pitches) {
                world.m_7785_(player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11887_, SoundSource.PLAYERS, 2.0F, p, false);
            }
        } else {
            // start a 1-second cooldown on the chalice
            player.m_36335_().m_41524_(this, 20);
        }

        return stack;
    }

    @Override
    public void m_7373_(ItemStack stack, Level world, List<Component> tooltip, TooltipFlag flag) {
        // A null id (empty list) and an id missing from the registry both fall back to the
        // first-use hint.
        ResourceLocation enchId = getStoredEnchantmentId(stack);
        if (enchId == null) {
            tooltip.add(Component.m_237113_("Hold right click to consume 1 Echo Shard and reveal a maxed enchantment").m_130940_(ChatFormatting.GRAY));
            return;
        }
        Enchantment ench = ForgeRegistries.ENCHANTMENTS.getValue(enchId);
        if (ench == null) {
            tooltip.add(Component.m_237113_("Hold right click to consume 1 Echo Shard and reveal a maxed enchantment").m_130940_(ChatFormatting.GRAY));
            return;
        }

        int level = getStoredEnchantmentLevel(stack);
        // The enchantment's translated name gets its level appended, e.g. level 5 shows as "V".
        tooltip.add(Component.m_237115_(ench.m_44704_()).m_130946_(" " + toRoman(level)).m_130940_(ChatFormatting.LIGHT_PURPLE));

        tooltip.add(Component.m_237113_("Hold right click to consume 1 Echo Shard and reveal another maxed enchantment").m_130940_(ChatFormatting.GRAY));
    }

    public static ResourceLocation getStoredEnchantmentId(ItemStack stack) {
        // An empty list means nothing has been revealed yet, so callers receive null here and 0
        // from the level getter.
        ListTag stored = EnchantedBookItem.m_41163_(stack);
        if (stored.isEmpty()) return null;
        return EnchantmentHelper.m_182446_(stored.m_128728_(0));
    }

    public static int getStoredEnchantmentLevel(ItemStack stack) {
        ListTag stored = EnchantedBookItem.m_41163_(stack);
        if (stored.isEmpty()) return 0;
        return EnchantmentHelper.m_182438_(stored.m_128728_(0));
    }

    /**
     * Slots are scanned in index order, and one item is taken from the first non-empty stack that
     * matches; false means no shard anywhere.
     */
    private boolean consumeOneEchoShard(Player player) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack s = player.m_150109_().m_8020_(i);
            if (!s.m_41619_() && s.m_150930_(Items.f_220224_)) {
                s.m_41774_(1);
                return true;
            }
        }
        return false;
    }

    private String toRoman(int n) {
        // small roman numeral helper for levels up to 10
        switch (n) {
            case 1: return "I";
            case 2: return "II";
            case 3: return "III";
            case 4: return "IV";
            case 5: return "V";
            case 6: return "VI";
            case 7: return "VII";
            case 8: return "VIII";
            case 9: return "IX";
            case 10: return "X";
            // Values outside 1 to 10, including 0, fall through to plain digits, e.g. 12 becomes
            // "12".
            default: return String.valueOf(n);
        }
    }
}
