/* Stand-in for Minecraft's Item: what a stack is, what using it does and its tooltip. */
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Item {

    public Item(Properties properties) {}

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Fails here, whereas Minecraft's default use passes, handing back the held stack.
        return InteractionResultHolder.fail(player.getItemInHand(hand));
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {}

    public static class Properties {}

    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {};
    }
}
