package com.example.biometokens.spawn;

import static com.example.biometokens.BiomeTokensMod.LOGGER;

import com.example.biometokens.selection.PendingSelection;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.Vec3;

/**
 * Handles reading Cobblemon's internal spawn pools for a token's locked biome,
 * filtering by rarity bucket and shininess, sending a clickable
 * selection menu, and spawning the chosen Pokémon in front of the player.
 *
 * Uses reflection throughout to reach Cobblemon's internal API.
 */
public class CobblemonSpawnHelper {

    private static boolean initialized = false;
    private static boolean available = false;
    private static Class<?> spawnPoolClass;
    private static final Random RANDOM = new Random();
    
    // Spawn Pokémon at fixed level 50 (override any species-specific level ranges)
    private static final int FIXED_SPAWN_LEVEL = 50;

    private static void init() {
        if (initialized) return;
        // The flag is set before the lookup, so a missing class is reported once and never
        // retried; available then stays false for the rest of the run, and every menu request is
        // refused.
        initialized = true;
        try {
            spawnPoolClass = Class.forName("com.cobblemon.mod.common.api.spawning.CobblemonSpawnPools");
            // Verify the detail class is reachable too
            Class.forName("com.cobblemon.mod.common.api.spawning.detail.SpawnDetail");
            available = true;
            LOGGER.info("[BiomeTokens] Cobblemon reflection initialised successfully.");
        } catch (ClassNotFoundException e) {
            LOGGER.error("[BiomeTokens] Could not find Cobblemon classes: {}", e.getMessage());
        }
    }

    // ---------------------------------------------------------------
    // 1. Open selection menu
    // ---------------------------------------------------------------

    /**
     * Finds eligible Pokémon for the given bucket/shininess/biome, stores a
     * pending selection, and sends a clickable chat menu to the player.
     *
     * @param player      the player who redeemed the token
     * @param level       the dimension the player is in
     * @param bucketName  "rare" or "ultra_rare"
     * @param shiny       whether the spawned Pokémon should be shiny
     * @param lockedBiome the biome the token was tied to at creation — filtering uses
     *                    this exact biome, NOT wherever the player is standing now.
     *                    This makes tokens portable: earn in one biome, spawn that
     *                    biome's Pokémon anywhere.
     * @return true if the menu was opened, false if nothing is available
     */
    public static boolean openSelectionMenu(ServerPlayer player, ServerLevel level, String bucketName, boolean shiny, ResourceLocation lockedBiome) {
        init();
        if (!available) {
            player.sendSystemMessage(Component.literal("§c[BiomeTokens] Cobblemon not available."));
            return false;
        }

        try {
            Object pool = getWorldSpawnPool();
            if (pool == null) {
                player.sendSystemMessage(Component.literal("§c[BiomeTokens] Could not access spawn pool."));
                return false;
            }

            List<?> allDetails = getSpawnDetails(pool);
            if (allDetails == null || allDetails.isEmpty()) {
                player.sendSystemMessage(Component.literal("§c[BiomeTokens] Spawn pool is empty."));
                return false;
            }

            // Always filter by the token's locked biome — not wherever the player stands now
            Holder<Biome> biomeHolder = resolveBiomeHolder(level, lockedBiome);
            if (biomeHolder == null) {
                player.sendSystemMessage(Component.literal(
                        "§c[BiomeTokens] The biome this token was earned in (§e" + lockedBiome +
                                "§c) no longer exists on this server — it may be from a removed mod."));
                return false;
            }

            List<Object> candidates = filterByBucketAndBiome(allDetails, bucketName, lockedBiome, biomeHolder, level);

            if (candidates.isEmpty()) {
                player.sendSystemMessage(Component.literal(
                        "§c[BiomeTokens] No " + bucketName.replace("_", " ") + " Pokémon found for biome: §e" + formatBiomeName(lockedBiome.toString())));
                return false;
            }

            // ----------------------------------------------------------
            // DEDUPLICATE AND SORT — by base species so evolution families appear together.
            // ----------------------------------------------------------
            List<Object> deduped = new ArrayList<>();
            List<String> names = new ArrayList<>();
            List<String> baseSpecies = new ArrayList<>();
            List<String> rawSpecies = new ArrayList<>();  // actual species as spawned (e.g. "dugtrio", "diglett")
            Set<String> seenKeys = new HashSet<>();
            for (Object candidate : candidates) {
                String key = getPokemonIdentityKey(candidate);
                // Set.add returns false for a key already seen, so only the first detail for each
                // species|form key is kept, along with its name and family.
                if (seenKeys.add(key)) {
                    deduped.add(candidate);
                    names.add(getPokemonDisplayName(candidate));

                    // Determine the full evolution-family ID for grouping
                    // (e.g. diglett, dugtrio, alolan_diglett ALL group under "diglett").
                    Object props = getPokemonProperties(candidate);
                    String species = props != null ? getStringGetter(props, "getSpecies") : null;
                    // Grouping and the raw species share this normalised form, so a family id can
                    // be compared with the raw species when sorting.
                    String normalisedSpecies = species != null ? stripNamespace(species).toLowerCase(Locale.ROOT) : "unknown";
                    String familyId = species != null
                            ? EvolutionFamilies.getFamilyId(normalisedSpecies)
                            : "unknown";
                    baseSpecies.add(familyId);
                    rawSpecies.add(normalisedSpecies);
                    
                    // DEBUG: dump the structure of the first species object encountered
                    if (props != null) {
                        dumpSpeciesStructureIfPossible(props);
                    }
                }
            }

            // Build an index sorted by (base species, then whether it is the family's base species, then name)
            // so that:
            //   - evolution families group together
            //   - Within a group, the base species (same as base) comes BEFORE evolved forms
            //   - Within that, names sort alphabetically as a tiebreaker
            List<Integer> order = new ArrayList<>();
            for (int i = 0; i < names.size(); i++) order.add(i);
            // The sort runs over indexes so the four parallel lists stay aligned. Keys are family
            // id, then 0 for the family's own base species and 1 for anything else, then display
            // name. For example, Diglett and Dugtrio both get family "diglett"; Diglett's raw
            // species equals the family id and sorts first.
            order.sort(
                Comparator.comparing((Integer i) -> baseSpecies.get(i))
                    .thenComparing(i -> rawSpecies.get(i).equals(baseSpecies.get(i)) ? 0 : 1)
                    .thenComparing(i -> names.get(i))
            );

            List<Object> sortedCandidates = new ArrayList<>();
            List<String> sortedNames = new ArrayList<>();
            List<String> sortedBaseSpecies = new ArrayList<>();
            // Rebuilds the lists in sorted order. PendingSelection and the menu both take this
            // order, so menu number n is list index n - 1 when the player picks.
            for (int idx : order) {
                sortedCandidates.add(deduped.get(idx));
                sortedNames.add(names.get(idx));
                sortedBaseSpecies.add(baseSpecies.get(idx));
            }
            
            LOGGER.info("[BiomeTokens] Deduplicated {} candidates down to {} unique species/forms.", 
                candidates.size(), sortedCandidates.size());

            // Stores the candidates and names in the same order the menu numbers them. The stored
            // detail objects are the ones the spawn step reads properties from.
            PendingSelection.set(player.getUUID(), new PendingSelection.SelectionEntry(
                    sortedCandidates, sortedNames, bucketName, shiny
            ));

            sendSelectionMenu(player, sortedNames, sortedBaseSpecies, bucketName, lockedBiome.toString(), shiny);
            return true;

        } catch (Exception e) {
            LOGGER.error("[BiomeTokens] Error opening selection menu: {}", e.getMessage(), e);
            player.sendSystemMessage(Component.literal("§c[BiomeTokens] An error occurred. Check logs."));
            return false;
        }
    }

    // ---------------------------------------------------------------
    // 2. Spawn the player's chosen Pokémon
    // ---------------------------------------------------------------

    /**
     * Called when the player runs /biometokenpick <num>.
     * Looks up the pending selection, spawns the chosen Pokémon if valid.
     */
    public static boolean spawnFromPending(ServerPlayer player, ServerLevel level, int choiceIndex) {
        PendingSelection.SelectionEntry entry = PendingSelection.get(player.getUUID());
        if (entry == null) {
            return false; // no pending menu — let caller decide what to do
        }

        // The index is checked as zero-based against the stored list, while the message shows the
        // 1-based range used by the menu. An out-of-range pick leaves the pending selection in
        // place so the player can try again.
        if (choiceIndex < 0 || choiceIndex >= entry.candidates().size()) {
            player.sendSystemMessage(Component.literal(
                    "§c[BiomeTokens] Invalid choice. Pick a number between 1 and " + entry.candidates().size() + "."));
            return false;
        }

        Object chosen = entry.candidates().get(choiceIndex);
        String name = entry.displayNames().get(choiceIndex);
        // The selection is cleared before spawning, so it is used up even if reading properties or
        // spawning fails below.
        PendingSelection.clear(player.getUUID());

        try {
            // Level and shiny are written into a copy of the chosen detail's properties before a
            // Pokémon is created from it, so the spawn pool's own detail stays as it was.
            Object pokemonProps = getPokemonProperties(chosen);
            if (pokemonProps == null) {
                player.sendSystemMessage(Component.literal("§c[BiomeTokens] Could not read Pokémon data."));
                return false;
            }
            pokemonProps = pokemonProps.getClass().getMethod("copy").invoke(pokemonProps);

            // Always spawn at fixed level 50 (overrides species-specific ranges)
            setLevel(pokemonProps, FIXED_SPAWN_LEVEL);

            // Apply shiny flag if needed
            if (entry.shiny()) {
                setShiny(pokemonProps, true);
            }

            Vec3 spawnPos = getSpawnPosition(player, level);
            boolean spawned = spawnViaProperties(pokemonProps, spawnPos, player, level);

            if (spawned) {
                String prefix = entry.shiny() ? "§d✦ §e" : "§e";
                player.sendSystemMessage(Component.literal("§a[BiomeTokens] " + prefix + name + " §ahas appeared!"));
            } else {
                player.sendSystemMessage(Component.literal("§c[BiomeTokens] Failed to spawn " + name + ". Check logs."));
            }
            return spawned;

        } catch (Exception e) {
            LOGGER.error("[BiomeTokens] Error spawning Pokémon: {}", e.getMessage(), e);
            player.sendSystemMessage(Component.literal("§c[BiomeTokens] Spawn error. Check logs."));
            return false;
        }
    }

    private static boolean dumpedSpeciesStructure = false;

    /**
     * ONE-TIME DUMP: logs the structure of the first species object found on
     * a PokemonProperties instance.
     */
    private static void dumpSpeciesStructureIfPossible(Object props) {
        // The flag is static and set before any attempt, so only the first properties object ever
        // passed in is inspected, even if reading its species fails.
        if (dumpedSpeciesStructure) return;
        dumpedSpeciesStructure = true;
        try {
            Method m = props.getClass().getMethod("species");
            Object species = m.invoke(props);
            if (species != null) {
                dumpClassStructure(species);
                return;
            }
        } catch (Exception ignored) {
            // Try getter
        }
        try {
            Method m = props.getClass().getMethod("getSpecies");
            Object result = m.invoke(props);
            // A String result is skipped because it has no structure worth logging.
            if (result != null && !(result instanceof String)) {
                dumpClassStructure(result);
            }
        } catch (Exception ignored) {
        }
    }

    // ---------------------------------------------------------------
    // Helpers — Spawn menu UI
    // ---------------------------------------------------------------

    private static void sendSelectionMenu(ServerPlayer player, List<String> names, List<String> baseSpecies, String bucketName, String biomeKey, boolean shiny) {
        String rarity = bucketName.equals("ultra_rare") ? "§5Ultra Rare" : "§6Rare";
        // substring(2) drops the two-character colour code, so "§6Rare" becomes "§dShiny Rare" and
        // "§5Ultra Rare" becomes "§dShiny Ultra Rare".
        if (shiny) rarity = "§dShiny " + rarity.substring(2);

        String biomeName = formatBiomeName(biomeKey);

        // Header
        player.sendSystemMessage(Component.literal("§8§m--------------------"));
        player.sendSystemMessage(Component.literal(rarity + " §7Pokémon available in §e" + biomeName + "§7:"));
        player.sendSystemMessage(Component.literal("§7(Click a name or type its number to choose)"));

        // Group consecutive names by base species so evolution families cluster together
        for (int i = 0; i < names.size(); ) {
            String currentSpecies = baseSpecies.get(i);
            int groupStart = i;
            int groupEnd = i;
            while (groupEnd + 1 < names.size() && baseSpecies.get(groupEnd + 1).equals(currentSpecies)) {
                groupEnd++;
            }

            // Build a single line for this group
            MutableComponent line = Component.literal("");
            for (int j = groupStart; j <= groupEnd; j++) {
                // The number shown and sent by the click is the list position plus one, matching
                // the order stored in PendingSelection.
                final int idx = j + 1; // 1-indexed
                MutableComponent piece = Component.literal(idx + ". " + names.get(j))
                        .withStyle(s -> s.withClickEvent(new ClickEvent(
                                ClickEvent.Action.RUN_COMMAND,
                                "/biometokenpick " + idx)));
                line.append(piece);
                if (j < groupEnd) {
                    line.append(Component.literal("   "));
                }
            }
            player.sendSystemMessage(Component.literal("§f").append(line));

            i = groupEnd + 1;
        }

        // Cancel hint
        player.sendSystemMessage(Component.literal("§7Type §f/biometokenpick cancel §7to cancel."));
        player.sendSystemMessage(Component.literal("§8§m--------------------"));
    }

    // ---------------------------------------------------------------
    // Helpers — Cobblemon reflection
    // ---------------------------------------------------------------

    private static Object getWorldSpawnPool() throws Exception {
        try {
            // WORLD_SPAWN_POOL is read as a public static field, with a static getter as fallback.
            // Other reflective errors propagate to the caller's catch.
            Field f = spawnPoolClass.getField("WORLD_SPAWN_POOL");
            return f.get(null);
        } catch (NoSuchFieldException e) {
            try {
                Method m = spawnPoolClass.getMethod("getWorldSpawnPool");
                return m.invoke(null);
            } catch (NoSuchMethodException e2) {
                LOGGER.error("[BiomeTokens] Cannot access WORLD_SPAWN_POOL.");
                return null;
            }
        }
    }

    /**
     * Tries multiple method/field names to read spawn details from the pool.
     */
    private static List<?> getSpawnDetails(Object pool) throws Exception {
        // Try common method names
        for (String name : new String[]{"getDetails", "getAllDetails", "getEntries", "getSpawns"}) {
            try {
                Method m = pool.getClass().getMethod(name);
                Object r = m.invoke(pool);
                // A List result is returned as the pool's own instance; any other Collection is
                // copied into a new list. A non-collection result moves on to the next name.
                if (r instanceof List<?> l) return l;
                if (r instanceof Collection<?> c) return new ArrayList<>(c);
            } catch (NoSuchMethodException ignored) {
            }
        }
        // Try the raw "details" field, walking superclasses
        for (Class<?> cls = pool.getClass(); cls != Object.class; cls = cls.getSuperclass()) {
            try {
                Field f = cls.getDeclaredField("details");
                f.setAccessible(true);
                Object r = f.get(pool);
                if (r instanceof List<?> l) return l;
                if (r instanceof Collection<?> c) return new ArrayList<>(c);
            } catch (NoSuchFieldException | IllegalAccessException ignored) {
            }
        }
        LOGGER.error("[BiomeTokens] Could not read spawn details from pool.");
        return null;
    }

    private static ResourceLocation getBiomeKey(ServerPlayer player, ServerLevel level) {
        Holder<Biome> holder = level.getBiome(player.blockPosition());
        return level.registryAccess().registryOrThrow(Registries.BIOME).getKey(holder.value());
    }

    /**
     * Resolves a biome ResourceLocation (e.g. biomesoplenty:dead_forest) into the
     * live Biome Holder for this server. Returns null if the biome no longer exists
     * (e.g. its mod was removed) — callers should treat that as a soft failure.
     */
    private static Holder<Biome> resolveBiomeHolder(ServerLevel level, ResourceLocation biomeKey) {
        Registry<Biome> registry = level.registryAccess().registryOrThrow(Registries.BIOME);
        // getHolder returns empty for unknown keys instead of throwing.
        return registry.getHolder(biomeKey).orElse(null);
    }

    /**
     * Filters spawn details by the given bucket name AND biome.
     * Works with the actual runtime objects which have getBucket() methods.
     */
    private static List<Object> filterByBucketAndBiome(List<?> details, String bucketName, ResourceLocation biomeKey, Holder<Biome> biomeHolder, ServerLevel level) {
        // Normalise the bucket name for consistent comparisons
        String target = normaliseBucketName(bucketName);

        List<Object> results = new ArrayList<>();
        int totalChecked = 0;
        int bucketMatched = 0;
        int fishingExcluded = 0;
        int overworldTagExcluded = 0;
        // Filtering order matters. Fishing spawns and is_overworld details are dropped before the
        // bucket test, so bucketMatched in the log counts only details that passed both
        // exclusions.
        for (Object detail : details) {
            totalChecked++;
            // The first detail's members are logged once per run, whichever call reaches it first.
            if (!dumpedStructure) {
                dumpedStructure = true;
                dumpClassStructure(detail);
            }
            try {
                // Step 1: check if this detail is a FISHING spawn — exclude before
                // we even bother with bucket or biome filtering.
                if (isFishingSpawn(detail)) {
                    fishingExcluded++;
                    continue;
                }

                // Step 1b: check if the conditions use the is_overworld tag — exclude these.
                if (usesOverworldTag(detail)) {
                    overworldTagExcluded++;
                    continue;
                }

                // Step 2: bucket match (normalised comparison)
                String bucket = normaliseBucketName(getBucketName(detail));
                // Both sides are normalised. A detail whose bucket cannot be read gives an empty
                // string and never matches a non-empty target.
                if (!bucket.equals(target)) continue;
                bucketMatched++;

                // Step 3: biome validity
                if (!isBiomeValid(detail, biomeKey, biomeHolder, level)) continue;

                results.add(detail);
            } catch (Exception e) {
                // Skip unparseable detail
                LOGGER.warn("[BiomeTokens] Skipped a spawn detail due to error: {}", e.getMessage());
            }
        }
        LOGGER.info("[BiomeTokens] Filter results for biome '{}' — total checked: {}, fishing excluded: {}, is_overworld excluded: {}, bucket '{}' matched: {}, biome-valid: {}",
            biomeKey, totalChecked, fishingExcluded, overworldTagExcluded, bucketName, bucketMatched, results.size());
        return results;
    }

    /**
     * Returns true if this spawn detail is a fishing spawn.
     * Determined by the spawnablePositionType name containing "fish".
     * ONE-TIME DUMP: logs the first spawnablePositionType value seen.
     */
    private static boolean isFishingSpawn(Object detail) {
        // Getter first, then the first non-null spawnablePositionType field up the class chain.
        // Without a position type the detail is not treated as fishing.
        Object positionType = null;

        // Try direct method name
        try {
            Method m = detail.getClass().getMethod("getSpawnablePositionType");
            positionType = m.invoke(detail);
        } catch (Exception ignored) {
        }

        // Walk superclasses for the raw field
        if (positionType == null) {
            for (Class<?> cls = detail.getClass(); cls != Object.class; cls = cls.getSuperclass()) {
                try {
                    Field f = cls.getDeclaredField("spawnablePositionType");
                    f.setAccessible(true);
                    positionType = f.get(detail);
                    if (positionType != null) break;
                } catch (Exception ignored) {
                }
            }
        }

        if (positionType == null) return false;

        // Get the string name of this position type
        String name = null;
        try {
            Method nameMethod = positionType.getClass().getMethod("getName");
            Object result = nameMethod.invoke(positionType);
            if (result instanceof String s) name = s;
        } catch (Exception ignored) {
        }
        if (name == null) {
            try {
                Method nameMethod = positionType.getClass().getMethod("name");
                Object result = nameMethod.invoke(positionType);
                if (result instanceof String s) name = s;
            } catch (Exception ignored) {
            }
        }
        if (name == null) {
            // Falls back to toString, so the "fish" test also works on types that expose no name
            // accessor.
            name = positionType.toString();
        }

        // ONE-TIME DUMP: log the first spawnablePositionType value we see
        if (!loggedPositionTypeSample) {
            loggedPositionTypeSample = true;
            LOGGER.info("[BiomeTokens] Sample spawnablePositionType: class={} name=\"{}\"",
                    positionType.getClass().getName(), name);
        }

        // Fishing type names contain "fish"
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.contains("fish");
    }

    private static boolean loggedPositionTypeSample = false;

    /**
     * Normalises a bucket name to lowercase and strips hyphens/underscores/spaces
     * so "ultra-rare", "ULTRA_RARE", "ultrarare" all become "ultrarare".
     * This makes the match work regardless of how Cobblemon or BiomeTokens stores it.
     */
    private static String normaliseBucketName(String raw) {
        // A null bucket becomes "", which matches no real bucket name. Example: "Ultra-Rare" and
        // "ultra_rare" both become "ultrarare".
        if (raw == null) return "";
        return raw.toLowerCase(Locale.ROOT)
                .replace("-", "")
                .replace("_", "")
                .replace(" ", "")
                .trim();
    }

    private static boolean dumpedBucketStructure = false;

    private static String getBucketName(Object detail) {
        // Try getBucket() method — may return a Bucket-like object rather than a String.
        // We need to get a readable name out of it.
        try {
            Method m = detail.getClass().getMethod("getBucket");
            Object bucket = m.invoke(detail);
            if (bucket instanceof String s) return s;
            if (bucket != null) {
                // ONE-TIME DUMP so we can find the real accessor
                if (!dumpedBucketStructure) {
                    dumpedBucketStructure = true;
                    dumpClassStructure(bucket);
                }
                return bucketToString(bucket);
            }
        } catch (Exception ignored) {
        }

        // Try the raw field by name — may also hold a Bucket-like object.
        for (Class<?> cls = detail.getClass(); cls != Object.class; cls = cls.getSuperclass()) {
            try {
                Field f = cls.getDeclaredField("bucket");
                f.setAccessible(true);
                Object val = f.get(detail);
                if (val instanceof String s) return s;
                if (val != null) return bucketToString(val);
            } catch (Exception ignored) {
            }
        }
        return "";
    }

    /**
     * Converts a Bucket-like object into a usable string by trying common
     * patterns: getName(), name field, then toString() as last resort.
     */
    private static String bucketToString(Object bucket) {
        // Try getName()
        try {
            Method m = bucket.getClass().getMethod("getName");
            // If getName returns something other than a String, the cast throws and the name field
            // is tried next. A null from getName is returned as-is and later normalised to "".
            return (String) m.invoke(bucket);
        } catch (Exception ignored) {
        }
        // Try 'name' field
        try {
            Field f = bucket.getClass().getDeclaredField("name");
            f.setAccessible(true);
            Object v = f.get(bucket);
            if (v instanceof String s) return s;
        } catch (Exception ignored) {
        }
        // Last resort
        return bucket.toString();
    }

    /**
     * Returns true if the detail's conditions contain a biome list that includes
     * the is_overworld tag. Searches directly for the "is_overworld" string so
     * it works regardless of how the generic types are stored (List<String>, List<Object>, etc.).
     */
    private static boolean usesOverworldTag(Object detail) {
        List<?> conditions = getRawConditions(detail);
        if (conditions == null || conditions.isEmpty()) return false;

        for (Object condition : conditions) {
            // Get the biomes list from this condition — handle both getBiomes() and raw field
            Collection<?> biomes = getRawBiomesList(condition);
            // Conditions whose biomes cannot be read are skipped rather than excluding the detail.
            if (biomes == null) continue;

            for (Object entry : biomes) {
                if (entry == null) continue;
                // Use string matching — works for any type of entry
                String str = entry.toString();
                // Plain substring match on each entry's text. A condition listing the is_overworld
                // tag excludes the whole detail, even if the same list also names specific biomes.
                if (str.contains("is_overworld")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Gets the conditions list from a SpawnDetail using either a method or raw field. */
    private static List<?> getRawConditions(Object detail) {
        // Try getConditions() method
        try {
            Method m = detail.getClass().getMethod("getConditions");
            Object result = m.invoke(detail);
            if (result instanceof List<?> l) return l;
        } catch (Exception ignored) {
        }
        // Walk fields
        for (Class<?> cls = detail.getClass(); cls != Object.class; cls = cls.getSuperclass()) {
            try {
                Field f = cls.getDeclaredField("conditions");
                f.setAccessible(true);
                Object result = f.get(detail);
                if (result instanceof List<?> l) return l;
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /** Gets the biomes collection from a SpawnCondition using either a getter or raw field. */
    private static Collection<?> getRawBiomesList(Object condition) {
        // Try getBiomes() on the condition class and every superclass
        for (Class<?> cls = condition.getClass(); cls != Object.class; cls = cls.getSuperclass()) {
            try {
                // getMethod also finds inherited public methods, so this same lookup repeats for
                // each class in the chain before that class's own biomes field is tried.
                Method m = cls.getMethod("getBiomes");
                Object result = m.invoke(condition);
                if (result instanceof Collection<?> c) return c;
            } catch (Exception ignored) {
            }
            try {
                Field f = cls.getDeclaredField("biomes");
                f.setAccessible(true);
                Object result = f.get(condition);
                if (result instanceof Collection<?> c) return c;
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    private static boolean isBiomeValid(Object detail, ResourceLocation biomeKey, Holder<Biome> biomeHolder, ServerLevel level) {
        Collection<?> validBiomes = getValidBiomes(detail);
        // If validBiomes cannot be read at all, every detail passes the biome check, so the menu
        // lists every bucket match regardless of biome. The warning is logged only once per run.
        if (validBiomes == null) {
            if (!loggedMissingValidBiomes) {
                loggedMissingValidBiomes = true;
                LOGGER.warn("[BiomeTokens] Could not read validBiomes from {} — biome filtering disabled.", detail.getClass().getName());
            }
            return true;
        }

        // Log the first validBiomes entry we ever see, so we can identify the format
        if (!loggedValidBiomesSample && !validBiomes.isEmpty()) {
            loggedValidBiomesSample = true;
            Object sample = validBiomes.iterator().next();
            LOGGER.info("[BiomeTokens] Sample validBiomes entry type: {} value: {} | player biome: {}",
                sample.getClass().getName(), sample, biomeKey);
        }

        // validBiomes can be empty (means any biome). Treat empty as valid.
        if (validBiomes.isEmpty()) return true;

        for (Object entry : validBiomes) {
            if (entryMatchesBiome(entry, biomeKey, biomeHolder)) return true;
        }
        return false;
    }

    private static boolean loggedMissingValidBiomes = false;
    private static boolean loggedValidBiomesSample = false;

    /**
     * Reads validBiomes from a SpawnDetail, trying the getValidBiomes() getter
     * first and then the raw field, walking superclasses.
     */
    private static Collection<?> getValidBiomes(Object detail) {
        // Try a getter first (harmless if it works)
        try {
            Method m = detail.getClass().getMethod("getValidBiomes");
            Object result = m.invoke(detail);
            if (result instanceof Collection<?> col) return col;
        } catch (Exception ignored) {
        }

        // Walk superclasses for the raw field
        for (Class<?> cls = detail.getClass(); cls != Object.class; cls = cls.getSuperclass()) {
            try {
                Field f = cls.getDeclaredField("validBiomes");
                f.setAccessible(true);
                Object result = f.get(detail);
                if (result instanceof Collection<?> col) return col;
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Checks whether a single validBiomes entry matches the target biome.
     *
     * Handles Holder, ResourceKey, TagKey, ResourceLocation and String entries,
     * falling back to a string match on toString().
     */
    private static boolean entryMatchesBiome(Object entry, ResourceLocation biomeKey, Holder<Biome> biomeHolder) {
        if (entry == null) return false;

        // PRIMARY: entries are Holder<Biome> — compare directly
        if (entry instanceof Holder<?> holder) {
            // Matches either the same holder or the same underlying Biome value, so two holder
            // instances for one biome still match.
            return holder.equals(biomeHolder) || holder.value().equals(biomeHolder.value());
        }

        // Secondary: ResourceKey<Biome>
        if (entry instanceof ResourceKey<?> key) {
            return key.location().equals(biomeKey);
        }

        // Tertiary: TagKey<Biome> — check if the biome is in this tag
        if (entry instanceof TagKey<?> tagKey) {
            try {
                // The cast is unchecked and erased at runtime. Membership is decided by the biome
                // holder's tags on this server.
                @SuppressWarnings("unchecked")
                TagKey<Biome> typed = (TagKey<Biome>) tagKey;
                return biomeHolder.is(typed);
            } catch (Exception e) {
                return false;
            }
        }

        // Quaternary: plain ResourceLocation or string
        if (entry instanceof ResourceLocation loc) {
            return loc.equals(biomeKey);
        }
        if (entry instanceof String s) {
            // tryParse returns null for a string that is not a valid resource location; such
            // entries never match.
            ResourceLocation parsed = ResourceLocation.tryParse(s);
            return parsed != null && parsed.equals(biomeKey);
        }

        // Last resort: string match on toString
        String str = entry.toString();
        // Substring fallback. The path alone is enough, so a key of minecraft:forest also matches
        // any entry whose text contains "forest", such as "birch_forest".
        return str.contains(biomeKey.toString()) || str.contains(biomeKey.getPath());
    }

    private static boolean dumpedStructure = false;

    /**
     * Logs all fields and zero-argument methods of the actual runtime class,
     * walking the full superclass chain so inherited members are included.
     */
    private static void dumpClassStructure(Object obj) {
        StringBuilder sb = new StringBuilder();
        sb.append("\n[BiomeTokens] ===== STRUCTURE DUMP for ").append(obj.getClass().getName()).append(" =====\n");
        for (Class<?> cls = obj.getClass(); cls != Object.class; cls = cls.getSuperclass()) {
            sb.append("--- Class: ").append(cls.getName()).append(" ---\n");
            sb.append("  Fields:\n");
            for (Field f : cls.getDeclaredFields()) {
                sb.append("    ").append(f.getType().getSimpleName()).append(" ").append(f.getName()).append("\n");
            }
            sb.append("  Methods:\n");
            for (Method m : cls.getDeclaredMethods()) {
                // Only zero-argument methods are listed, and names containing "$" are left out.
                // Fields are listed with every declared field.
                if (m.getParameterCount() == 0 && !m.getName().contains("$")) {
                    sb.append("    ").append(m.getReturnType().getSimpleName()).append(" ").append(m.getName()).append("()\n");
                }
            }
        }
        sb.append("[BiomeTokens] ===== END STRUCTURE DUMP =====");
        LOGGER.info(sb.toString());
    }

    /**
     * Returns a species name including its form if one exists.
     * E.g. "Ludicolo" for a normal one, "Ludicolo (Garden)" for a form.
     * Returns "Unknown" if no species can be read.
     */
    private static String getPokemonDisplayName(Object detail) {
        Object props = getPokemonProperties(detail);
        if (props == null) return "Unknown";

        String species = getStringGetter(props, "getSpecies");
        if (species == null || species.isBlank()) return "Unknown";

        // Strip the namespace to get a readable name, e.g. "ludicolo" 
        String speciesName = capitalise(stripNamespace(species).replace("_", " "));

        String form = getFormOrAspect(props);
        // Forms named "normal" or "default" (any case) are treated as no form, so such entries
        // show the bare species name.
        if (form != null && !form.isBlank() && !form.equalsIgnoreCase("normal") && !form.equalsIgnoreCase("default")) {
            return speciesName + " (" + capitalise(form.replace("_", " ")) + ")";
        }
        return speciesName;
    }

    /**
     * Returns a unique key that identifies this particular Pokémon entry.
     * Combines species AND aspect/form so different forms of one species
     * stay distinct.
     */
    private static String getPokemonIdentityKey(Object detail) {
        Object props = getPokemonProperties(detail);
        // Without properties each detail gets its own identity-hash key, so such details are never
        // merged with each other during deduplication.
        if (props == null) return "unknown_" + System.identityHashCode(detail);

        String species = getStringGetter(props, "getSpecies");
        if (species == null) species = "unknown";

        String form = getFormOrAspect(props);
        // Key format is species without namespace, a bar, then the form in lower case, e.g.
        // "cobblemon:vulpix" with form "Alolan" gives "vulpix|alolan"; no form gives "vulpix|".
        return stripNamespace(species).toLowerCase(Locale.ROOT)
                + "|"
                + (form == null ? "" : form.toLowerCase(Locale.ROOT));
    }

    /**
     * Returns the form or aspect of a Pokémon, or null if none is set.
     *
     * Tries a single `form` string first, then falls back to the first entry
     * of the `aspects` collection if it is non-empty.
     */
    private static String getFormOrAspect(Object props) {
        // Try the single-string form method
        String form = getStringGetter(props, "getForm");
        // A non-blank form wins. Otherwise the first aspect is used, and which one is first
        // depends on the collection's iteration order.
        if (form != null && !form.isBlank()) return form;

        // Fall back to the aspects collection
        try {
            Method m = props.getClass().getMethod("getAspects");
            Object result = m.invoke(props);
            if (!(result instanceof Collection<?> col)) return null;
            if (col.isEmpty()) return null;

            // Use the first aspect
            Object first = col.iterator().next();
            if (first == null) return null;
            return first.toString();
        } catch (Exception ignored) {
        }
        return null;
    }

    private static String getStringGetter(Object obj, String methodName) {
        try {
            Method m = obj.getClass().getMethod(methodName);
            Object result = m.invoke(obj);
            if (result instanceof String s) return s;
        } catch (Exception ignored) {
        }
        return null;
    }

    private static String stripNamespace(String s) {
        // Splits at the first colon only, so "cobblemon:mr_mime" becomes "mr_mime" and any later
        // colons are kept.
        return s.contains(":") ? s.split(":", 2)[1] : s;
    }

    /**
     * Gets the PokemonProperties from a SpawnDetail.
     * Tries getter method then common field names, walking superclasses.
     */
    private static Object getPokemonProperties(Object detail) {
        // Try a getter method first
        try {
            Method m = detail.getClass().getMethod("getPokemon");
            Object result = m.invoke(detail);
            if (result != null) return result;
        } catch (Exception ignored) {
        }

        // Walk superclasses for common field names
        for (String fieldName : new String[]{"pokemon", "pokemonProperties", "properties"}) {
            for (Class<?> cls = detail.getClass(); cls != Object.class; cls = cls.getSuperclass()) {
                try {
                    Field f = cls.getDeclaredField(fieldName);
                    f.setAccessible(true);
                    Object v = f.get(detail);
                    if (v != null) return v;
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------
    // Helpers — spawn position
    // ---------------------------------------------------------------

    private static Vec3 getSpawnPosition(ServerPlayer player, ServerLevel level) {
        double yawRad = Math.toRadians(player.getYRot());
        // Minecraft yaw 0 faces +Z and increases clockwise, so the offset is (-sin, cos) times 3.
        // Yaw 0 puts the spawn 3 blocks toward +Z; yaw 90 puts it 3 blocks toward -X.
        double x = player.getX() + (-Math.sin(yawRad) * 3.0);
        double z = player.getZ() + (Math.cos(yawRad) * 3.0);
        BlockPos base = BlockPos.containing(x, player.getY(), z);
        BlockPos safe = findSafeY(level, base);
        // X and Z keep their fractional values; only Y is snapped to the block found by findSafeY.
        return new Vec3(x, safe.getY(), z);
    }

    private static BlockPos findSafeY(ServerLevel level, BlockPos pos) {
        // Scans from the base block down through nine blocks below it and takes the first air
        // block that stands on a non-air block. If none is found, the starting position is
        // returned unchanged, even if it is inside a solid block.
        for (int dy = 0; dy > -10; dy--) {
            BlockPos feet = pos.offset(0, dy, 0);
            BlockPos below = feet.below();
            if (level.getBlockState(feet).isAir() && !level.getBlockState(below).isAir()) return feet;
        }
        return pos;
    }

    // ---------------------------------------------------------------
    // Spawn helpers
    // ---------------------------------------------------------------

    /**
     * Sets the level on PokemonProperties by reflection.
     * Tries the `level` field first, then setter methods.
     */
    private static void setLevel(Object props, int level) {
        // Try field
        try {
            // getDeclaredField looks only at the properties' own class, not superclasses. If
            // nothing works, only a warning is logged and the spawn goes ahead without the fixed
            // level.
            Field f = props.getClass().getDeclaredField("level");
            f.setAccessible(true);
            f.set(props, level);
            return;
        } catch (Exception ignored) {
        }
        // Try various setter names
        for (String setterName : new String[]{"setLevel"}) {
            try {
                // The boxed Integer setter is tried before the primitive int one.
                Method m = props.getClass().getMethod(setterName, Integer.class);
                m.invoke(props, level);
                return;
            } catch (Exception ignored) {
            }
            // Try primitive int
            try {
                Method m = props.getClass().getMethod(setterName, int.class);
                m.invoke(props, level);
                return;
            } catch (Exception ignored) {
            }
        }
        LOGGER.warn("[BiomeTokens] Could not set level on PokemonProperties — spawning at default level.");
    }

    /**
     * Sets the shiny flag on PokemonProperties by reflection.
     * Tries the `shiny` field first, then setter methods.
     */
    private static void setShiny(Object props, boolean shiny) {
        // Try field
        try {
            Field f = props.getClass().getDeclaredField("shiny");
            f.setAccessible(true);
            // As with the level, if neither the field nor a setter can be used, the spawn goes
            // ahead non-shiny with only a warning.
            f.set(props, Boolean.valueOf(shiny));
            return;
        } catch (Exception ignored) {
        }
        // Try setter
        for (String setterName : new String[]{"setShiny"}) {
            try {
                Method m = props.getClass().getMethod(setterName, Boolean.class);
                m.invoke(props, shiny);
                return;
            } catch (Exception ignored) {
            }
            try {
                Method m = props.getClass().getMethod(setterName, boolean.class);
                m.invoke(props, shiny);
                return;
            } catch (Exception ignored) {
            }
        }
        LOGGER.warn("[BiomeTokens] Could not set shiny on PokemonProperties — spawning non-shiny.");
    }

    /**
     * Spawns a Pokemon from its PokemonProperties object.
     * Tries several approaches in turn until one works.
     */
    private static boolean spawnViaProperties(Object props, Vec3 pos, ServerPlayer player, ServerLevel level) throws Exception {
        // Approach 1: PokemonProperties.create() then call a spawn method on the Pokemon instance
        Object pokemon;
        // Every approach below first needs a Pokémon instance built from the properties. Only a
        // missing create() is handled here; an exception thrown inside create() propagates to the
        // caller's catch.
        try {
            Method createMethod = props.getClass().getMethod("create");
            pokemon = createMethod.invoke(props);
        } catch (NoSuchMethodException e) {
            LOGGER.error("[BiomeTokens] PokemonProperties.create() not found.");
            return false;
        }

        if (pokemon == null) {
            LOGGER.error("[BiomeTokens] PokemonProperties.create() returned null.");
            return false;
        }

        // Approach 1a: Pokemon.sendOutPokemon or spawnAt on the created object
        for (String methodName : new String[]{"sendOutPokemon", "spawnAt", "createEntity"}) {
            try {
                Method m = pokemon.getClass().getMethod(methodName, ServerLevel.class, Vec3.class);
                Object entity = m.invoke(pokemon, level, pos);
                if (entity instanceof Entity e) {
                    // The entity is re-placed at the computed position, facing the player's yaw
                    // with zero pitch, and only then added to the level.
                    e.moveTo(pos.x, pos.y, pos.z, player.getYRot(), 0.0f);
                    level.addFreshEntity(e);
                    LOGGER.info("[BiomeTokens] Spawned via Pokemon.{}() at {}", methodName, pos);
                    return true;
                }
            } catch (NoSuchMethodException ignored) {
            }
        }

        // Approach 1b: Create PokemonEntity manually through its (Level, Pokemon) constructor
        try {
            Class<?> entityClass = Class.forName("com.cobblemon.mod.common.entity.pokemon.PokemonEntity");
            for (Constructor<?> constructor : entityClass.getConstructors()) {
                Class<?>[] paramTypes = constructor.getParameterTypes();
                // Only a public two-argument constructor is used, whose first parameter accepts a
                // Level and whose second accepts the created Pokémon object.
                if (paramTypes.length == 2 && Level.class.isAssignableFrom(paramTypes[0]) && paramTypes[1].isInstance(pokemon)) {
                    Object entity = constructor.newInstance(level, pokemon);
                    if (entity instanceof Entity e) {
                        e.moveTo(pos.x, pos.y, pos.z, player.getYRot(), 0.0f);
                        level.addFreshEntity(e);
                        LOGGER.info("[BiomeTokens] Spawned via PokemonEntity constructor at {}", pos);
                        return true;
                    }
                }
            }
        } catch (ClassNotFoundException ignored) {
        }

        // Approach 1c: Cobblemon.spawnPokemon(level, pos, pokemon)
        try {
            Class<?> cob = Class.forName("com.cobblemon.mod.common.Cobblemon");
            for (String name : new String[]{"spawnPokemon", "spawn"}) {
                try {
                    // getMethod needs an exact parameter match, so this only finds a method
                    // declared with the Pokémon's runtime class as its third parameter. Success is
                    // judged only by a non-null return; this path does not add the entity itself.
                    Method m = cob.getMethod(name, ServerLevel.class, BlockPos.class, pokemon.getClass());
                    Object r = m.invoke(null, level, BlockPos.containing(pos), pokemon);
                    if (r != null) {
                        LOGGER.info("[BiomeTokens] Spawned via Cobblemon.{}()", name);
                        return true;
                    }
                } catch (NoSuchMethodException ignored) {
                }
            }
        } catch (ClassNotFoundException ignored) {
        }

        // Approach 2: Try PokemonProperties methods that work directly
        for (String name : new String[]{"toEntity", "createEntity"}) {
            try {
                Method m = props.getClass().getMethod(name, Level.class);
                Object entity = m.invoke(props, level);
                if (entity instanceof Entity e) {
                    e.moveTo(pos.x, pos.y, pos.z, player.getYRot(), 0.0f);
                    level.addFreshEntity(e);
                    LOGGER.info("[BiomeTokens] Spawned via PokemonProperties.{}() at {}", name, pos);
                    return true;
                }
            } catch (NoSuchMethodException ignored) {
            }
        }

        // ONE-TIME DUMP of the Pokemon object's methods so we can find the spawn method
        if (!dumpedPokemonStructure) {
            dumpedPokemonStructure = true;
            dumpClassStructure(pokemon);
        }

        LOGGER.error("[BiomeTokens] All spawn paths exhausted for Pokemon object {}.", pokemon.getClass().getName());
        return false;
    }

    private static boolean dumpedPokemonStructure = false;

    private static String capitalise(String s) {
        if (s == null || s.isEmpty()) return s;
        StringBuilder sb = new StringBuilder();
        // Each word gets an upper-case first letter and a lower-cased rest; repeated spaces
        // collapse to one. Null or empty input is returned unchanged.
        for (String w : s.split(" ")) {
            if (!w.isEmpty()) {
                sb.append(Character.toUpperCase(w.charAt(0)))
                  .append(w.substring(1).toLowerCase(Locale.ROOT))
                  .append(' ');
            }
        }
        return sb.toString().trim();
    }

    public static String formatBiomeName(String biomeKey) {
        // Takes the part after the first colon, e.g. "minecraft:dark_forest" becomes "Dark
        // Forest".
        String path = biomeKey.contains(":") ? biomeKey.split(":")[1] : biomeKey;
        return capitalise(path.replace("_", " "));
    }
}
