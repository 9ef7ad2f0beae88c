/*
 * Drives the mod end to end through ExampleServer by ticking time, moving the player between
 * biomes, running commands and using items, then reading chat, inventory slots and spawned
 * entities. Each test starts from a fresh world with no config file, so the default 60 minutes per
 * token holds unless a test writes one. The player starts in plains, which the tests rely on when
 * they check the locked or current biome.
 */
package com.example.biometokens;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.example.biometokens.component.BiomeTokenComponents;
import com.example.biometokens.data.BiomeTimerSavedData;
import com.example.biometokens.item.BiomeTokenItem;
import com.example.biometokens.item.BiomeTokenItems;

import example.ExampleServer;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** One test a job of the mod, run through the example server as the host would run it. */
class BiomeTokensJobsTest extends ExampleServerTest {

    static final ResourceLocation PLAINS = ResourceLocation.parse("minecraft:plains");
    static final ResourceLocation DESERT = ResourceLocation.parse("minecraft:desert");

    ItemStack slot(int i) {
        return server.player.getInventory().getItem(i);
    }

    @Test
    void timeInBiomeEarnsTokenLockedToIt() {
        // One tick short of the default 72,000-tick threshold, so there is no token yet; the next
        // tick reaches it exactly.
        server.tick(71_999);
        assertTrue(slot(0).isEmpty());
        server.tick(1);
        assertInstanceOf(BiomeTokenItem.class, slot(0).getItem());
        assertEquals(PLAINS, slot(0).get(BiomeTokenComponents.LOCKED_BIOME.get()).biomeKey());
        assertTrue(lastChat().contains("You've spent 1 hour in §ePlains"), lastChat());
    }

    @Test
    void timerShowsProgressInCurrentBiome() throws Exception {
        // This is half of 72,000 ticks, so the bar fills 10 of its 20 cells and shows 30 of 60
        // minutes, 50.0%.
        server.tick(36_000);
        // The bare command and the current subcommand must print the same line for the biome the
        // player stands in.
        server.command("/biometimer");
        server.command("/biometimer current");
        String expected = "§ePlains§7: §a[" + "§a█".repeat(10) + "§8░".repeat(10) + "§a] §700:30:00 / 1:00:00 §7(50.0%)";
        assertEquals(List.of(expected, expected), chat());
    }

    @Test
    void timerAllListsMostTimeFirstWithoutZeroEntries() throws Exception {
        // Forest reaches a full token, which takes its timer back to zero but keeps the entry;
        // plains then gets 2,000 ticks and desert 4,000.
        server.moveTo(ResourceLocation.parse("minecraft:forest"));
        server.tick(72_000);
        server.moveTo(PLAINS);
        server.tick(2_000);
        server.moveTo(DESERT);
        server.tick(4_000);
        server.player.receivedMessages.clear();
        server.command("/biometimer all");
        List<String> chat = chat();
        // There are three lines: the first one, then desert and plains. The zeroed forest entry is
        // left out, and desert's 4,000 ticks sort ahead of plains' 2,000.
        assertEquals(3, chat.size(), chat.toString());
        assertTrue(chat.get(1).startsWith("§eDesert§7:") && chat.get(2).startsWith("§ePlains§7:"), chat.toString());
    }

    @Test
    void timerForNamedBiome() throws Exception {
        // 2,000 ticks is 100 seconds, shown as 00:01:40. The player then leaves, so the named
        // biome is not the current one.
        server.moveTo(DESERT);
        server.tick(2_000);
        server.moveTo(PLAINS);
        server.command("/biometimer biome \"minecraft:desert\"");
        assertTrue(lastChat().startsWith("§eDesert§7:") && lastChat().contains("00:01:40 / 1:00:00"), lastChat());
    }

    @Test
    void giveTokenLockedToCurrentBiome() throws Exception {
        server.command("/biometokengive ultra_rare");
        assertSame(BiomeTokenItems.ULTRA_RARE_TOKEN.get(), slot(0).getItem());
        assertEquals(PLAINS, slot(0).get(BiomeTokenComponents.LOCKED_BIOME.get()).biomeKey());
        assertEquals("§a[BiomeTokens] §7Given a §5Ultra Rare §7token locked to: §ePlains§7.", lastChat());
    }

    @Test
    void useOpensMenuGroupedByFamilyBaseFirst() throws Exception {
        // The token is locked in desert and the player then moves to plains, so the menu must
        // follow the lock, not where the player stands.
        server.moveTo(DESERT);
        server.command("/biometokengive rare");
        server.moveTo(PLAINS);
        server.use(InteractionHand.MAIN_HAND);
        List<String> chat = chat();
        assertEquals("§6Rare §7Pokémon available in §eDesert§7:", chat.get(2));
        // Diglett, its Alolan form and Dugtrio share the family id diglett, so they sit together
        // with the base species first.
        assertEquals("§f1. Diglett   2. Diglett (Alolan)   3. Dugtrio", chat.get(4));
        assertEquals("§7Type §f/biometokenpick cancel §7to cancel.", chat.get(5));
        Component line = server.player.receivedMessages.get(4).getSiblings().get(0);
        assertEquals("/biometokenpick 3", line.getSiblings().get(4).getStyle().getClickEvent().getValue());
    }

    @Test
    void pickSpawnsChosenPokemonAndUsesToken() throws Exception {
        server.moveTo(DESERT);
        server.command("/biometokengive shiny_rare");
        server.use(InteractionHand.MAIN_HAND);
        // Choice 3 is Dugtrio, as in the desert menu above. The shiny rare token makes it shiny at
        // level 50, three blocks from the player along z, at height 64.
        assertEquals(1, server.command("/biometokenpick 3"));
        PokemonEntity entity = (PokemonEntity) server.level.getEntities().get(0);
        assertEquals("dugtrio", entity.getPokemon().species());
        assertEquals(50, entity.getPokemon().level());
        assertTrue(entity.getPokemon().shiny());
        assertEquals(server.player.getX(), entity.getX());
        assertEquals(server.player.getZ() + 3, entity.getZ(), 1e-9);
        assertEquals(64, entity.getY());
        assertTrue(slot(0).isEmpty());

        // A cheaper token moved into the hand before the pick is not the one used up.
        server.command("/biometokengive shiny_rare");
        server.command("/biometokengive rare");
        server.use(InteractionHand.MAIN_HAND);
        // Moves the shiny token that opened the menu to slot 1 and puts the plain rare token in
        // slot 0. The pick must still use up the shiny one.
        ItemStack shinyToken = slot(0);
        server.player.getInventory().setItem(0, slot(1));
        server.player.getInventory().setItem(1, shinyToken);
        assertEquals(1, server.command("/biometokenpick 3"));
        assertTrue(slot(1).isEmpty());
        assertEquals(BiomeTokenItems.RARE_TOKEN.get(), slot(0).getItem());
    }

    @Test
    void cancelDropsMenuAndKeepsToken() throws Exception {
        // With no argument the give command still hands over one token, and cancelling must leave
        // that token in place.
        server.command("/biometokengive");
        server.use(InteractionHand.MAIN_HAND);
        server.command("/biometokenpick cancel");
        assertTrue(lastChat().contains("Selection cancelled"));
        assertEquals(0, server.command("/biometokenpick 1"));
        assertTrue(lastChat().contains("No active selection"));
        assertEquals(1, slot(0).getCount());
    }

    @Test
    void tooltipShowsRarityBiomeAndShiny() throws Exception {
        server.command("/biometokengive shiny_ultra_rare");
        List<String> lines = ExampleServer.tooltip(slot(0)).stream().map(Component::getString).toList();
        assertEquals(List.of("§dRight-click to choose a §dShiny Ultra Rare§d Cobblemon", "§dLocked to: §ePlains",
                "§dGuaranteed shiny!"), lines);
    }

    @Test
    void configFileSetsMinutesPerToken() throws Exception {
        // 90 minutes is 108,000 ticks. The server is rebuilt after the file is written, so it
        // starts with that value.
        Files.writeString(configFolder.resolve("biometokens-server.toml"), "minutesPerToken = 90\n");
        server = new ExampleServer(configFolder);
        server.command("/biometimer");
        assertTrue(lastChat().contains("/ 1:30:00"), lastChat());
        // 72,000 ticks would earn a token at the default but not here; the further 36,000 make
        // 108,000.
        server.tick(72_000);
        assertTrue(slot(0).isEmpty());
        server.tick(36_000);
        assertTrue(lastChat().contains("You've spent 90 minutes in"), lastChat());
    }

    @Test
    void timersSavedAndLoadedBack() {
        server.tick(2_000);
        server.moveTo(DESERT);
        server.tick(400);
        BiomeTimerSavedData data = BiomeTimerSavedData.get(server.level);
        // addTicks marks the data dirty, so the world will write it.
        assertTrue(data.isDirty());
        CompoundTag saved = data.save(new CompoundTag(), server.level.registryAccess());
        BiomeTimerSavedData loaded = BiomeTimerSavedData.load(saved, server.level.registryAccess());
        // Saving and then loading must give back both biome timers for the player, keyed by the
        // biome id string.
        assertEquals(java.util.Map.of("minecraft:plains", 2_000L, "minecraft:desert", 400L),
                loaded.getPlayerTimers(server.player.getUUID()));
    }
}
