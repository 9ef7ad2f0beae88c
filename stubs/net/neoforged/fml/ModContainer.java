/*
 * Stand-in for NeoForge's ModContainer: keeps the configs a mod registers; the host loads each one
 * from "<modid>-<type>.toml" (plain "key = value" lines) when a world starts.
 */
package net.neoforged.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final Map<ModConfig.Type, ModConfigSpec> configs = new HashMap<>();

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        configs.put(type, spec);
    }

    /** The host's side: loads the config of this type from the folder, or its defaults. */
    public void loadConfig(ModConfig.Type type, Path folder) {
        ModConfigSpec spec = configs.get(type);
        if (spec == null) return;
        Path file = folder.resolve(modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml");
        Map<String, String> values = new HashMap<>();
        if (Files.exists(file)) {
            try {
                for (String line : Files.readAllLines(file)) {
                    int eq = line.indexOf('=');
                    if (eq > 0 && !line.trim().startsWith("#")) {
                        values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        spec.load(values);
    }
}
