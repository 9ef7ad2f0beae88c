/*
 * Checks the rules under the jobs. These are the tier rolls and timer reset, permissions and the
 * console, a full inventory, which spawn details reach the menu, errors that keep the token, which
 * hand's token is used, and family ids. Fixed rolls drive each tier branch in turn.
 */
package com.example.biometokens;

import static com.example.biometokens.BiomeTokensJobsTest.DESERT;
import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.example.biometokens.component.BiomeTokenComponents;
import com.example.biometokens.component.LockedBiome;
import com.example.biometokens.data.BiomeTimerSavedData;
import com.example.biometokens.item.BiomeTokenItem;
import com.example.biometokens.item.BiomeTokenItems;
import com.example.biometokens.spawn.EvolutionFamilies;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import example.ExampleServer;

import java.util.Random;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** The rules, branches and error paths the jobs rest on. */
class BiomeTokensRulesTest extends ExampleServerTest {

    /** Gives nextInt answers in order. */
    static Random rolls(int... values) {
        // Each nextInt call ignores its bound and returns the next given value, in the order
        // addTicks asks: the tier roll first, then the shiny roll. A call past the end throws, so
        // rolls() with no values fails on any roll.
        return new Random() {
            int next;

            @Override
            public int nextInt(int bound) {
                return values[next++];
            }
        };
    }

    @Test
    void awardRollsTierAndResetsTimer() {
        BiomeTimerSavedData data = BiomeTimerSavedData.get(server.level);
        UUID player = UUID.randomUUID();
        // 71,980 plus 20 reaches 72,000 exactly. Rolls of 1 and 1 miss both the 1-in-10 ultra rare
        // chance and the 1-in-20 shiny chance.
        assertNull(data.addTicks(player, "minecraft:plains", 71_980, rolls()));
        assertEquals("rare", data.addTicks(player, "minecraft:plains", 20, rolls(1, 1)));
        assertEquals(0, data.getBiomeTicks(player, "minecraft:plains"));
        assertTrue(data.getPlayerTimers(player).containsKey("minecraft:plains"));
        // Each call adds a full token's worth to a timer at zero. 0 then 19 gives ultra rare only,
        // 9 then 0 gives shiny rare, and 0 then 0 gives both.
        assertEquals("ultra_rare", data.addTicks(player, "a:b", 72_000, rolls(0, 19)));
        assertEquals("shiny_rare", data.addTicks(player, "a:b", 72_000, rolls(9, 0)));
        assertEquals("shiny_ultra_rare", data.addTicks(player, "a:b", 72_000, rolls(0, 0)));
    }

    @Test
    void commandsRefusedToNonOperatorsAndConsole() throws Exception {
        // At permission level 0 the give command throws a syntax exception, while /biometimer
        // still runs and returns 1.
        CommandSourceStack nonOperator = new CommandSourceStack(server.level, server.player, 0);
        assertThrows(CommandSyntaxException.class, () -> server.command("/biometokengive", nonOperator));
        assertEquals(1, server.command("/biometimer", nonOperator));

        CommandSourceStack console = new CommandSourceStack(server.level, null, 4);
        assertEquals(0, server.command("/biometokengive rare", console));
        assertEquals("This command must be run by a player.", console.consoleOutput.get(0).getString());
        assertTrue(server.player.getInventory().getItem(0).isEmpty());
    }

    @Test
    void fullInventoryDropsToken() throws Exception {
        Item filler = new Item(new Item.Properties());
        // Fills every slot below the offhand slot with full stacks, so an earned token has nowhere
        // to go and falls at the player's x.
        for (int i = 0; i < Inventory.OFFHAND_SLOT; i++) server.player.getInventory().setItem(i, new ItemStack(filler, 64));
        server.tick(72_000);
        ItemEntity dropped = (ItemEntity) server.level.getEntities().get(0);
        assertInstanceOf(BiomeTokenItem.class, dropped.getItem().getItem());
        assertEquals(server.player.getX(), dropped.getX());
    }

    @Test
    void menuLeavesOutFishingOverworldOtherBucketsAndBiomes() throws Exception {
        server.command("/biometokengive rare");
        server.use(InteractionHand.MAIN_HAND);
        // Only Eevee and Tauros reach the plains rare menu, each on its own line, followed by the
        // cancel line.
        assertEquals("§f1. Eevee", chat().get(4));
        assertEquals("§f2. Tauros", chat().get(5));
        assertTrue(chat().get(6).contains("to cancel"));

        server.moveTo(DESERT);
        server.command("/biometokengive ultra_rare");
        server.player.getInventory().selected = 1;
        server.use(InteractionHand.MAIN_HAND);
        assertTrue(chat().contains("§f1. Gible"), chat().toString());
    }

    @Test
    void menuNotOpenedForBiomeWithoutCandidatesOrRemoved() throws Exception {
        // River can hold a token but has no rare candidates, so using the token reports this and
        // opens no menu.
        server.moveTo(ResourceLocation.parse("minecraft:river"));
        server.command("/biometokengive rare");
        server.use(InteractionHand.MAIN_HAND);
        assertEquals("§c[BiomeTokens] No rare Pokémon found for biome: §eRiver", lastChat());

        ItemStack token = server.player.getInventory().getItem(0);
        // Locks the token to a biome id that is not registered. Using it must report this and open
        // no menu, so a pick finds nothing.
        token.set(BiomeTokenComponents.LOCKED_BIOME.get(), new LockedBiome(ResourceLocation.parse("gone:biome")));
        server.use(InteractionHand.MAIN_HAND);
        assertTrue(lastChat().contains("(§egone:biome§c) no longer exists"), lastChat());
        assertEquals(0, server.command("/biometokenpick 1"));
        assertTrue(lastChat().contains("No active selection"));
    }

    @Test
    void pickErrorsKeepToken() throws Exception {
        server.command("/biometokengive rare");
        server.use(InteractionHand.MAIN_HAND);
        // 0 is refused while the command is parsed and throws, whereas a number past the list
        // returns 0.
        assertThrows(CommandSyntaxException.class, () -> server.command("/biometokenpick 0"));
        // Plains offers two candidates, so 3 is out of range; the menu and the token both stay.
        assertEquals(0, server.command("/biometokenpick 3"));
        assertEquals("§c[BiomeTokens] Invalid choice. Pick a number between 1 and 2.", lastChat());
        assertEquals(1, server.player.getInventory().getItem(0).getCount());

        server.player.getInventory().setItem(0, ItemStack.EMPTY);
        assertEquals(0, server.command("/biometokenpick 2"));
        assertTrue(lastChat().contains("You no longer have a token"));
        assertTrue(server.level.getEntities().isEmpty());
    }

    @Test
    void offHandTokenIsTheOneUsedUp() throws Exception {
        server.command("/biometokengive rare");
        server.moveTo(DESERT);
        server.command("/biometokengive ultra_rare");
        Inventory inventory = server.player.getInventory();
        // Moves the desert ultra rare token into the offhand. Using the offhand must use up that
        // token and leave the plains rare one in slot 0.
        inventory.setItem(Inventory.OFFHAND_SLOT, inventory.getItem(1));
        inventory.setItem(1, ItemStack.EMPTY);
        server.use(InteractionHand.OFF_HAND);
        assertEquals(1, server.command("/biometokenpick 1"));
        assertTrue(inventory.getItem(Inventory.OFFHAND_SLOT).isEmpty());
        assertEquals(1, inventory.getItem(0).getCount());
    }

    @Test
    void shinyPickLeavesSpawnPoolDetailUnchanged() throws Exception {
        server.command("/biometokengive shiny_rare");
        server.command("/biometokengive rare");
        server.use(InteractionHand.MAIN_HAND);
        // Choice 2 is Tauros. The first pick uses the shiny token, then the plain rare token in
        // slot 1 picks Tauros again.
        server.command("/biometokenpick 2");
        server.player.getInventory().selected = 1;
        server.use(InteractionHand.MAIN_HAND);
        server.command("/biometokenpick 2");
        PokemonEntity second = (PokemonEntity) server.level.getEntities().get(1);
        assertEquals("tauros", second.getPokemon().species());
        // The second Tauros must not be shiny, which shows the shiny pick left the pool's shared
        // spawn detail unchanged.
        assertFalse(second.getPokemon().shiny());
    }

    @Test
    void tokenWithoutLockedBiomeUsesCurrentBiome() {
        ItemStack token = new ItemStack(BiomeTokenItems.RARE_TOKEN.get());
        assertEquals("§6from this biome's spawn pool.", ExampleServer.tooltip(token).get(1).getString());
        assertEquals(2, ExampleServer.tooltip(token).size());
        server.player.getInventory().setItem(0, token);
        server.use(InteractionHand.MAIN_HAND);
        assertTrue(chat().get(0).contains("has no stored biome"));
        assertTrue(chat().get(2).contains("available in §ePlains"));
    }

    @Test
    void familyIdIsFirstSpeciesOfTheLine() {
        // Raichu gives pichu because a line starts at its earliest pre-evolution. Eevee and tauros
        // give themselves, and missingno, which is not listed, gives itself too.
        assertEquals("diglett", EvolutionFamilies.getFamilyId("dugtrio"));
        assertEquals("pichu", EvolutionFamilies.getFamilyId("raichu"));
        assertEquals("farfetchd", EvolutionFamilies.getFamilyId("sirfetchd"));
        assertEquals("eevee", EvolutionFamilies.getFamilyId("eevee"));
        assertEquals("tauros", EvolutionFamilies.getFamilyId("tauros"));
        assertEquals("missingno", EvolutionFamilies.getFamilyId("missingno"));
    }
}
