/* Stand-in for Minecraft's ItemStack: an item, a count and its data components. */
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;

public final class ItemStack {
    /**
     * One cap of 64 for every item here, whereas Minecraft takes each stack's own maximum.
     */
    public static final int MAX_STACK_SIZE = 64;
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /** Null for an empty stack. */
    public Item getItem() { return isEmpty() ? null : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public boolean isEmpty() { return item == null || count <= 0; }
    public void grow(int amount) { count += amount; }
    public void shrink(int amount) { count -= amount; }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        return (T) components.put(type, value);
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        // Two empty stacks give false here, whereas Minecraft's check gives true for them.
        return !a.isEmpty() && a.item == b.item && a.components.equals(b.components);
    }

    @Override
    public String toString() {
        return getCount() + " " + (isEmpty() ? "air" : item.getClass().getSimpleName()) + (components.isEmpty() ? "" : " " + components.values());
    }
}
