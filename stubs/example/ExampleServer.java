/*
 * Example server: a stand-in for the host (a Minecraft server running NeoForge and Cobblemon). It
 * does the host's part so that each job runs from BiomeTokensMod on typed input: it constructs the
 * mod on a real mod bus, loads its server config from biometokens-server.toml in the folder it is
 * given, builds one overworld whose biomes lie in strips 1000 blocks wide along X, puts one
 * operator in it and posts RegisterCommandsEvent. Input, one action a line:
 *   /command args   run a command as the player
 *   tick N          N game ticks, with PlayerTickEvent.Post for the player on each
 *   biome ns:path   move the player into that biome
 *   use [off]       right-click with the main hand (or the off-hand)
 *   inv             list the inventory with each stack's tooltip
 * It prints each chat message the player gets and each entity added to the level.
 */
package example;

import com.example.biometokens.BiomeTokensMod;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class ExampleServer {
    /** Each biome of the world, then the tags it is in. */
    private static final String[][] BIOMES = {
            {"minecraft:plains", "minecraft:is_overworld"},
            {"minecraft:desert", "minecraft:is_overworld"},
            {"minecraft:forest", "minecraft:is_overworld", "minecraft:is_forest"},
            {"minecraft:river", "minecraft:is_overworld", "minecraft:is_river"},
    };
    private static final int GROUND = 64, BIOME_WIDTH = 1000;
    private static final ModContainer CONTAINER = new ModContainer(BiomeTokensMod.MOD_ID);
    private static boolean modLoaded;

    public final ServerLevel level;
    public final ServerPlayer player;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final List<ResourceLocation> biomeIds = new ArrayList<>();
    private int messagesShown, entitiesShown;

    /** Starts a world; the mod is constructed once, as the host loads each mod once. */
    public ExampleServer(Path configFolder) {
        synchronized (ExampleServer.class) {
            if (!modLoaded) new BiomeTokensMod(BusBuilder.builder().build(), CONTAINER);
            modLoaded = true;
        }
        CONTAINER.loadConfig(ModConfig.Type.SERVER, configFolder);

        Registry<Biome> registry = new Registry<>();
        List<Holder<Biome>> holders = new ArrayList<>();
        for (String[] biome : BIOMES) {
            Holder.Reference<Biome> holder = registry.register(ResourceLocation.parse(biome[0]), new Biome());
            for (int i = 1; i < biome.length; i++) holder.bindTag(TagKey.create(Registries.BIOME, ResourceLocation.parse(biome[i])));
            biomeIds.add(holder.key());
            holders.add(holder);
        }
        RegistryAccess access = new RegistryAccess();
        access.add(Registries.BIOME, registry);
        level = new ServerLevel(new MinecraftServer(), access,
                pos -> holders.get(Math.floorMod(Math.floorDiv(pos.getX(), BIOME_WIDTH), holders.size())), GROUND);
        player = new ServerPlayer(level, UUID.randomUUID(), 4);
        moveTo(biomeIds.get(0));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    /** Runs a command line, with or without its slash, as the source. */
    public int command(String line, CommandSourceStack source) throws CommandSyntaxException {
        return dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, source);
    }

    public int command(String line) throws CommandSyntaxException {
        return command(line, player.createCommandSourceStack());
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            level.tickTime();
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        }
    }

    /** Puts the player in the middle of the biome's strip, facing +Z; false for an unknown biome. */
    public boolean moveTo(ResourceLocation biome) {
        int index = biomeIds.indexOf(biome);
        if (index >= 0) player.moveTo(index * BIOME_WIDTH + 500.5, GROUND, 0.5, 0, 0);
        return index >= 0;
    }

    public void use(InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!stack.isEmpty()) stack.getItem().use(level, player, hand);
    }

    public static List<Component> tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
        return lines;
    }

    /** Runs one line of input and prints the chat and entities it brought. */
    public void run(String line) {
        String[] words = line.trim().split("\\s+", 2);
        try {
            switch (words[0]) {
                case "tick" -> tick(Integer.parseInt(words[1]));
                case "biome" -> {
                    if (!moveTo(ResourceLocation.parse(words[1]))) System.out.println("unknown biome: " + words[1]);
                }
                case "use" -> use(line.trim().equals("use off") ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
                case "inv" -> {
                    for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                        ItemStack stack = player.getInventory().getItem(i);
                        if (stack.isEmpty()) continue;
                        System.out.println("slot " + i + ": " + stack);
                        tooltip(stack).forEach(c -> System.out.println("    " + plain(c)));
                    }
                }
                default -> {
                    if (line.startsWith("/")) command(line);
                    else System.out.println("unknown action: " + line);
                }
            }
        } catch (CommandSyntaxException | RuntimeException e) {
            System.out.println("error: " + e.getMessage());
        }
        List<Component> chat = player.receivedMessages;
        for (; messagesShown < chat.size(); messagesShown++) System.out.println("[chat] " + plain(chat.get(messagesShown)));
        List<Entity> entities = level.getEntities();
        for (; entitiesShown < entities.size(); entitiesShown++) System.out.println("[entity] " + entities.get(entitiesShown));
    }

    /** Chat text without its colour codes. */
    private static String plain(Component c) {
        return c.getString().replaceAll("§.", "");
    }

    public static void main(String[] args) throws IOException {
        ExampleServer server = new ExampleServer(Path.of(""));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            server.run(line);
        }
    }
}
