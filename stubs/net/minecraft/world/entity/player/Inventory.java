/* Stand-in for Minecraft's Inventory: 36 slots (slot 0 in the main hand) and the off-hand. */
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int OFFHAND_SLOT = 36;
    private final ItemStack[] slots = new ItemStack[OFFHAND_SLOT + 1];
    public int selected = 0;

    public Inventory() {
        Arrays.fill(slots, ItemStack.EMPTY);
    }

    public int getContainerSize() { return slots.length; }
    public ItemStack getItem(int slot) { return slots[slot]; }
    public void setItem(int slot, ItemStack stack) { slots[slot] = stack; }

    /** Tops up a stack of the same item first, then takes the first empty slot of the 36. */
    public boolean add(ItemStack stack) {
        for (int i = 0; i < OFFHAND_SLOT; i++) {
            ItemStack s = slots[i];
            if (ItemStack.isSameItemSameComponents(s, stack) && s.getCount() + stack.getCount() <= ItemStack.MAX_STACK_SIZE) {
                s.grow(stack.getCount());
                return true;
            }
        }
        for (int i = 0; i < OFFHAND_SLOT; i++) {
            if (slots[i].isEmpty()) {
                slots[i] = stack;
                return true;
            }
        }
        return false;
    }
}
