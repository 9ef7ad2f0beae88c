/*
 * A token item that, when used on the server, opens a Cobblemon selection menu for its bucket and
 * shiny flag. The menu draws from the biome stored on the stack, or from the player's current
 * biome if the stack has none. Each tier is a separate instance that carries its own bucket name,
 * shiny flag, label and colour code. After a successful open, the hand used is written to the
 * player's persistent data. The tooltip shows the locked biome or a generic pool line, plus a note
 * for shiny tokens.
 */
package com.example.biometokens.item;

import com.example.biometokens.component.BiomeTokenComponents;
import com.example.biometokens.component.LockedBiome;
import com.example.biometokens.selection.PendingSelection;
import com.example.biometokens.spawn.CobblemonSpawnHelper;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class BiomeTokenItem extends Item {

    /**
     * This name is passed to the spawn helper and is compared with selection entries in isTierOf.
     */
    private final String bucketName;
    private final boolean shiny;
    private final String rarityLabel;
    /**
     * A "§" formatting prefix placed before each tooltip line, and again after the rarity label.
     */
    private final String colorCode;

    public BiomeTokenItem(Properties properties, String bucketName, boolean shiny,
                          String rarityLabel, String colorCode) {
        super(properties);
        this.bucketName = bucketName;
        this.shiny = shiny;
        this.rarityLabel = rarityLabel;
        this.colorCode = colorCode;
    }

    /** Whether this token is of the tier (bucket and shininess) the selection was opened with. */
    public boolean isTierOf(PendingSelection.SelectionEntry entry) {
        // Both fields must match, so a shiny token and a non-shiny token with the same bucket
        // count as different tiers.
        return bucketName.equals(entry.bucketName()) && shiny == entry.shiny();
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        
        // The client only reports success. All menu and biome work happens in the server-side call
        // below.
        if (level.isClientSide) {
            return InteractionResultHolder.success(stack);
        }
        
        // On the server side, the player and level are expected to be ServerPlayer and
        // ServerLevel.
        ServerPlayer serverPlayer = (ServerPlayer) player;
        ServerLevel serverLevel = (ServerLevel) level;

        ResourceLocation lockedBiomeKey;
        LockedBiome locked = stack.get(BiomeTokenComponents.LOCKED_BIOME.get());
        if (locked != null) {
            lockedBiomeKey = locked.biomeKey();
        } else {
            // This is the fallback for stacks without the component. The key can be null if the
            // biome is not in the registry, and it is passed on unchanged.
            var biomeHolder = serverLevel.getBiome(serverPlayer.blockPosition());
            lockedBiomeKey = serverLevel.registryAccess()
                .registryOrThrow(Registries.BIOME)
                .getKey(biomeHolder.value());
            serverPlayer.sendSystemMessage(Component.literal("§7[BiomeTokens] This token predates biome-locking and has no stored biome — using your current location instead."));
        }

        // The result decides whether the hand is recorded and whether the use reports success or
        // failure.
        boolean success = CobblemonSpawnHelper.openSelectionMenu(serverPlayer, serverLevel, bucketName, shiny, lockedBiomeKey);
        
        if (success) {
            // Store hand information for later use
            serverPlayer.getPersistentData().putString("biometokens.pending_hand", hand.name());
            return InteractionResultHolder.success(stack);
        }
        
        // The stack is returned unchanged, and no hand is recorded.
        return InteractionResultHolder.fail(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                 TooltipFlag flag) {
        tooltip.add(Component.literal(colorCode + "Right-click to choose a " + rarityLabel + colorCode + " Cobblemon"));
        LockedBiome locked = stack.get(BiomeTokenComponents.LOCKED_BIOME.get());
        if (locked != null) {
        	// This uses the spawn helper's formatter, because the event class keeps its own name
        	// formatter private.
        	String biomeName = CobblemonSpawnHelper.formatBiomeName(locked.biomeKey().toString());
            tooltip.add(Component.literal(colorCode + "Locked to: §e" + biomeName));
        } else {
        	// For unlocked stacks, this line continues the first one, so together they read
        	// "...Cobblemon from this biome's spawn pool."
        	tooltip.add(Component.literal(colorCode + "from this biome's spawn pool."));
        }
        if (shiny) {
            tooltip.add(Component.literal("§dGuaranteed shiny!"));
        }
    }
}
