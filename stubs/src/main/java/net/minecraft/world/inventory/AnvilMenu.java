// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.event.entity.player.AnvilRepairEvent;

/**
 * A player's anvil: left and right inputs, the output with its level cost and material cost. A change
 * of inputs posts Forge's AnvilUpdateEvent (cancelled: no output; an output: it is used; empty: plain
 * vanilla, which here only puts an enchanted book's enchantments onto an item that can take them).
 * Taking the output posts AnvilRepairEvent, takes the levels, consumes the left input and the material
 * cost from the right one (all of it when the cost is 0).
 */
public class AnvilMenu {
    private final Player player;
    private ItemStack left = ItemStack.f_41583_;
    private ItemStack right = ItemStack.f_41583_;
    private ItemStack output = ItemStack.f_41583_;
    private long cost;
    private int materialCost;

    public AnvilMenu(Player player) {
        this.player = player;
    }

    public void setLeft(ItemStack stack) {
        left = stack;
        createResult();
    }

    public void setRight(ItemStack stack) {
        right = stack;
        createResult();
    }

    public ItemStack getLeft() {
        return left;
    }

    public ItemStack getRight() {
        return right;
    }

    public ItemStack getOutput() {
        return output;
    }

    public long getCost() {
        return cost;
    }

    public int getMaterialCost() {
        return materialCost;
    }

    private void createResult() {
        output = ItemStack.f_41583_;
        cost = 0;
        materialCost = 0;
        if (left.m_41619_() || right.m_41619_()) {
            return;
        }
        AnvilUpdateEvent event = new AnvilUpdateEvent(left, right, null, 0, player);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return;
        }
        if (!event.getOutput().m_41619_()) {
            output = event.getOutput();
            cost = event.getCost();
            materialCost = event.getMaterialCost();
            return;
        }
        applyBook();
    }

    /** Vanilla's book onto an item: each stored enchantment the item can take, where higher. */
    private void applyBook() {
        if (!right.m_150930_(Items.f_42690_) || left.m_150930_(Items.f_42690_)) {
            return;
        }
        Map<Enchantment, Integer> result = new LinkedHashMap<>(EnchantmentHelper.m_44831_(left));
        int levels = 0;
        for (Map.Entry<Enchantment, Integer> e : EnchantmentHelper.m_44831_(right).entrySet()) {
            if (e.getKey().m_6081_(left) && result.getOrDefault(e.getKey(), 0) < e.getValue()) {
                result.put(e.getKey(), e.getValue());
                levels += e.getValue();
            }
        }
        if (levels > 0) {
            output = left.m_41777_();
            EnchantmentHelper.m_44865_(result, output);
            // The game's cost also counts enchantment rarity and prior work; here it is just the
            // sum of the levels gained.
            cost = levels;
        }
    }

    /**
     * The player takes the output (it goes to the cursor, so it is returned): refused with no output or
     * too few levels (creative pays nothing).
     */
    public ItemStack takeOutput() {
        boolean creative = player.m_150110_().f_35937_;
        // Unlike the game, which also refuses an output whose cost is 0, this stub lets a free
        // output be taken.
        if (output.m_41619_() || (!creative && player.f_36078_ < cost)) {
            return ItemStack.f_41583_;
        }
        ItemStack taken = output;
        MinecraftForge.EVENT_BUS.post(new AnvilRepairEvent(player, left, right, taken));
        if (!creative) {
            player.m_6749_((int) -cost);
        }
        left = ItemStack.f_41583_;
        if (materialCost > 0 && right.m_41613_() > materialCost) {
            right.m_41774_(materialCost);
        } else {
            right = ItemStack.f_41583_;
        }
        createResult();
        return taken;
    }
}
