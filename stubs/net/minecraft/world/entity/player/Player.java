/* Stand-in for Minecraft's Player: an entity with an inventory and two hands. */
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends Entity {
    private final Inventory inventory = new Inventory();

    protected Player(Level level, UUID uuid) {
        super(level, uuid);
    }

    public Inventory getInventory() { return inventory; }

    public ItemStack getItemInHand(InteractionHand hand) {
        return inventory.getItem(hand == InteractionHand.MAIN_HAND ? inventory.selected : Inventory.OFFHAND_SLOT);
    }

    /** False when the inventory has no room for the stack. */
    public boolean addItem(ItemStack stack) {
        return inventory.add(stack);
    }

    /** Throws the stack into the world at the player's feet. */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        ItemEntity entity = new ItemEntity(level(), getX(), getY(), getZ(), stack);
        level().addFreshEntity(entity);
        return entity;
    }
}
