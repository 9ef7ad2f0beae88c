/*
 * Builds three Brigadier command trees and runs their actions for the player who issues them.
 * /biometimer reads tick counts from the level's BiomeTimerSavedData and shows each as a clock
 * time, a progress bar and a percentage of the configured ticks per token. /biometokengive creates
 * a token of a chosen tier, locked to the biome at the player's position. /biometokenpick resolves
 * or cancels the PendingSelection a token opened, relying on state set elsewhere: the pending
 * entry and the "biometokens.pending_hand" key in the player's persistent data, which findToken
 * reads and consumeToken removes.
 */
package com.example.biometokens.command;

import com.example.biometokens.component.BiomeTokenComponents;
import com.example.biometokens.component.LockedBiome;
import com.example.biometokens.config.BiomeTokensConfig;
import com.example.biometokens.data.BiomeTimerSavedData;
import com.example.biometokens.item.BiomeTokenItem;
import com.example.biometokens.item.BiomeTokenItems;
import com.example.biometokens.selection.PendingSelection;
import com.example.biometokens.spawn.CobblemonSpawnHelper;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;

/**
 * Registers all /biome* commands:
 *
 *   Player commands:
 *     /biometimer                      — progress in current biome
 *     /biometimer current              — progress in current biome
 *     /biometimer all                  — all biome progress
 *     /biometimer biome <key>          — progress in a specific biome
 *     /biometokenpick <n>              — spawn selected Pokemon from the pending selection
 *     /biometokenpick cancel           — cancel and keep token
 *
 *   Admin commands:
 *     /biometokengive                  — give rare token (default)
 *     /biometokengive rare             — give rare token
 *     /biometokengive ultra_rare       — give ultra rare token
 *     /biometokengive shiny_rare       — give shiny rare token
 *     /biometokengive shiny_ultra_rare — give shiny ultra rare token
 */
public class BiomeTokenCommand {

    /**
     * Called from the mod entry point each time RegisterCommandsEvent fires; each tree is
     * registered under its own root literal.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {

        // The bare command and the "current" literal both run checkCurrentBiome, so the two forms
        // give the same output.
        dispatcher.register(Commands.literal("biometimer")
                .then(Commands.literal("current")
                        .executes(BiomeTokenCommand::checkCurrentBiome))
                .then(Commands.literal("all")
                        .executes(BiomeTokenCommand::checkAllBiomes))
                .then(Commands.literal("biome")
                        .then(Commands.argument("biome_key", StringArgumentType.string())
                                .executes(BiomeTokenCommand::checkSpecificBiome)))
                .executes(BiomeTokenCommand::checkCurrentBiome));

        // Permission level 2 gates the whole tree, every literal included; the bare form falls
        // back to the rare tier.
        dispatcher.register(Commands.literal("biometokengive")
                .requires(src -> src.hasPermission(2))
                .then(Commands.literal("rare")
                        .executes(ctx -> giveToken(ctx, "rare")))
                .then(Commands.literal("ultra_rare")
                        .executes(ctx -> giveToken(ctx, "ultra_rare")))
                .then(Commands.literal("shiny_rare")
                        .executes(ctx -> giveToken(ctx, "shiny_rare")))
                .then(Commands.literal("shiny_ultra_rare")
                        .executes(ctx -> giveToken(ctx, "shiny_ultra_rare")))
                .executes(ctx -> giveToken(ctx, "rare")));

        // The choice argument rejects values below 1 when parsed, so the choice - 1 passed on
        // later is never negative; no upper bound is enforced here.
        dispatcher.register(Commands.literal("biometokenpick")
                .then(Commands.argument("choice", IntegerArgumentType.integer(1))
                        .executes(BiomeTokenCommand::resolvePick))
                .then(Commands.literal("cancel")
                        .executes(BiomeTokenCommand::cancelPick)));
    }

    // -----------------------------------------------------------------------
    // /biometimer
    // -----------------------------------------------------------------------

    private static int checkCurrentBiome(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = getPlayer(ctx);
        if (player == null) return 0;
        ServerLevel level = ctx.getSource().getLevel();
        ResourceLocation biomeKey = getBiomeKey(player, level);
        // A null key means the biome found at the player's block has no entry in the biome
        // registry.
        if (biomeKey == null) {
            ctx.getSource().sendFailure(Component.literal("Could not determine current biome."));
            return 0;
        }
        // Ticks are looked up by the key's string form, which is the same namespace:path form that
        // checkSpecificBiome expects from the user.
        long ticks = BiomeTimerSavedData.get(level).getBiomeTicks(player.getUUID(), biomeKey.toString());
        sendTimerMessage(player, biomeKey.toString(), ticks);
        return 1;
    }

    private static int checkAllBiomes(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = getPlayer(ctx);
        if (player == null) return 0;
        // Like the other /biometimer forms, this reads the saved data reached through the command
        // source's level.
        Map<String, Long> timers = BiomeTimerSavedData.get(ctx.getSource().getLevel()).getPlayerTimers(player.getUUID());
        if (timers.isEmpty()) {
            player.sendSystemMessage(Component.literal("§7You have no biome timer progress yet."));
            return 1;
        }
        player.sendSystemMessage(Component.literal("§6=== Your Biome Timers ==="));
        // Entries with zero ticks are skipped, and the rest are listed with the most time first.
        timers.entrySet().stream()
                .filter(e -> e.getValue() > 0)
                .sorted(Map.Entry.<String, Long>comparingByValue().reversed())
                .forEach(e -> sendTimerMessage(player, e.getKey(), e.getValue()));
        return 1;
    }

    private static int checkSpecificBiome(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = getPlayer(ctx);
        if (player == null) return 0;
        // The key is passed on exactly as typed, without checking that such a biome exists.
        // Because the argument is a quotable string, a key containing a colon must be written in
        // quotes.
        String biomeKey = StringArgumentType.getString(ctx, "biome_key");
        long ticks = BiomeTimerSavedData.get(ctx.getSource().getLevel()).getBiomeTicks(player.getUUID(), biomeKey);
        sendTimerMessage(player, biomeKey, ticks);
        return 1;
    }

    // -----------------------------------------------------------------------
    // /biometokengive
    // -----------------------------------------------------------------------

    private static int giveToken(CommandContext<CommandSourceStack> ctx, String tokenType) {
        ServerPlayer player = getPlayer(ctx);
        if (player == null) return 0;

        ItemStack token;
        String rarity;
        // Any tier name not matched falls through to the rare token; the § codes in rarity only
        // colour the chat message.
        switch (tokenType) {
            case "ultra_rare"       -> { token = new ItemStack(BiomeTokenItems.ULTRA_RARE_TOKEN.get());       rarity = "§5Ultra Rare"; }
            case "shiny_rare"       -> { token = new ItemStack(BiomeTokenItems.SHINY_RARE_TOKEN.get());       rarity = "§dShiny Rare"; }
            case "shiny_ultra_rare" -> { token = new ItemStack(BiomeTokenItems.SHINY_ULTRA_RARE_TOKEN.get()); rarity = "§dShiny Ultra Rare"; }
            default                 -> { token = new ItemStack(BiomeTokenItems.RARE_TOKEN.get());             rarity = "§6Rare"; }
        }

        ServerLevel level = ctx.getSource().getLevel();
        ResourceLocation biomeKey = getBiomeKey(player, level);
        // When the biome can't be resolved, the token is given without a LockedBiome component and
        // the message names it "Unknown Biome".
        if (biomeKey != null) token.set(BiomeTokenComponents.LOCKED_BIOME.get(), new LockedBiome(biomeKey));

        // addItem returning false means the stack did not fit, so it is dropped into the world
        // rather than lost.
        if (!player.addItem(token)) player.drop(token, false);

        String biomeName = biomeKey != null ? CobblemonSpawnHelper.formatBiomeName(biomeKey.toString()) : "Unknown Biome";
        player.sendSystemMessage(Component.literal("§a[BiomeTokens] §7Given a " + rarity + " §7token locked to: §e" + biomeName + "§7."));
        return 1;
    }

    // -----------------------------------------------------------------------
    // /biometokenpick
    // -----------------------------------------------------------------------

    private static int resolvePick(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = getPlayer(ctx);
        if (player == null) return 0;

        if (!PendingSelection.hasPending(player.getUUID())) {
            player.sendSystemMessage(Component.literal("§c[BiomeTokens] No active selection. Right-click a token first."));
            return 0;
        }

        // The token is checked before spawning, so a pick never spawns when there is no token to
        // consume. The entry is kept, as the spawn clears it before the token is used up.
        PendingSelection.SelectionEntry entry = PendingSelection.get(player.getUUID());
        if (findToken(player, entry).isEmpty()) {
            player.sendSystemMessage(Component.literal("§c[BiomeTokens] You no longer have a token for this selection."));
            return 0;
        }

        int choice = IntegerArgumentType.getInteger(ctx, "choice");
        ServerLevel level = ctx.getSource().getLevel();
        // Players number choices from 1, while spawnFromPending takes a 0-based index, so
        // "/biometokenpick 1" asks for entry 0.
        boolean spawned = CobblemonSpawnHelper.spawnFromPending(player, level, choice - 1);

        // The token is used up only after a successful spawn, so a failed spawn leaves it where it
        // was.
        if (spawned) consumeToken(player, entry);
        return spawned ? 1 : 0;
    }

    private static int cancelPick(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = getPlayer(ctx);
        if (player == null) return 0;

        // Cancelling clears only the pending entry; the pending_hand key in persistent data stays
        // until consumeToken removes it. Both branches return 1.
        if (PendingSelection.hasPending(player.getUUID())) {
            PendingSelection.clear(player.getUUID());
            player.sendSystemMessage(Component.literal("§7[BiomeTokens] Selection cancelled. Your token was not used."));
        } else {
            player.sendSystemMessage(Component.literal("§7[BiomeTokens] No pending selection."));
        }
        return 1;
    }

    // Uses up a token of the selection's tier from the hand it was used with, or else the first
    // one in the inventory
    private static void consumeToken(ServerPlayer player, PendingSelection.SelectionEntry entry) {
        ItemStack token = findToken(player, entry);
        // The hand marker is removed before shrinking, even when no token was found, so a later
        // findToken without a new marker falls back to the main hand.
        player.getPersistentData().remove("biometokens.pending_hand");
        if (!token.isEmpty()) token.shrink(1);
    }

    // Finds a token of the selection's tier in the hand it was used with, or else the first one in
    // the inventory
    private static ItemStack findToken(ServerPlayer player, PendingSelection.SelectionEntry entry) {
        String handName = player.getPersistentData().getString("biometokens.pending_hand");
        // Anything other than exactly "OFF_HAND", including an absent key, selects the main hand.
        var hand = handName.equals("OFF_HAND") ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;

        ItemStack held = player.getItemInHand(hand);
        // The stack returned is the one held, not a copy, so shrink(1) in consumeToken reduces
        // what is in the player's hand.
        if (held.getItem() instanceof BiomeTokenItem t && t.isTierOf(entry)) return held;
        // The fallback takes the first token of the selection's tier in slot order, whatever
        // biome it is locked to.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            var s = player.getInventory().getItem(i);
            if (s.getItem() instanceof BiomeTokenItem t && t.isTierOf(entry)) return s;
        }
        return ItemStack.EMPTY;
    }

    // -----------------------------------------------------------------------
    // Helpers
    // -----------------------------------------------------------------------

    private static void sendTimerMessage(ServerPlayer player, String biomeKey, long ticks) {
        // Seconds are ticks / 20 with truncation. For example, 90,000 ticks gives 4,500 s, shown
        // as 01:15:00; with 72,000 ticks per token the target reads 1:00:00 and the percent is
        // 125.0, since the percent is not capped.
        long ticksPerToken = BiomeTokensConfig.getTicksPerToken();
        long totalSec = ticks / 20;
        long hours = totalSec / 3600, minutes = (totalSec % 3600) / 60, seconds = totalSec % 60;
        double percent = (double) ticks / ticksPerToken * 100.0;
        String bar = buildProgressBar(ticks, ticksPerToken, 20);
        String name = CobblemonSpawnHelper.formatBiomeName(biomeKey);
        long targetSec = ticksPerToken / 20;
        long targetHours = targetSec / 3600, targetMinutes = (targetSec % 3600) / 60, targetSeconds = targetSec % 60;
        player.sendSystemMessage(Component.literal(String.format(
                "§e%s§7: %s §7%02d:%02d:%02d / %d:%02d:%02d §7(%.1f%%)",
                name, bar, hours, minutes, seconds, targetHours, targetMinutes, targetSeconds, percent)));
    }

    private static String buildProgressBar(long current, long max, int width) {
        // The filled count is rounded to the nearest cell and capped at width, so progress past
        // the target shows a full bar. For example, 30,000 of 72,000 ticks at width 20 is 8.33,
        // giving 8 filled and 12 empty cells.
        int filled = (int) Math.min(Math.round((double) current / max * width), width);
        StringBuilder sb = new StringBuilder("§a[");
        for (int i = 0; i < width; i++) sb.append(i < filled ? "§a█" : "§8░");
        sb.append("§a]");
        return sb.toString();
    }

    private static ServerPlayer getPlayer(CommandContext<CommandSourceStack> ctx) {
        // Any failure to get a player, for example when the console runs the command, is reported
        // to the source and turns into null, which every caller answers by returning 0.
        try { return ctx.getSource().getPlayerOrException(); }
        catch (Exception e) { ctx.getSource().sendFailure(Component.literal("This command must be run by a player.")); return null; }
    }

    private static ResourceLocation getBiomeKey(ServerPlayer player, ServerLevel level) {
        // The biome is sampled at the player's block position and mapped back to its registry key;
        // getKey may return null, which both callers check.
        Holder<Biome> holder = level.getBiome(player.blockPosition());
        return level.registryAccess().registryOrThrow(Registries.BIOME).getKey(holder.value());
    }
}
