/* Stand-in for NeoForge's ModConfigSpec: config values with defaults and ranges. */
package net.neoforged.neoforge.common;

import java.util.LinkedHashMap;
import java.util.Map;

public class ModConfigSpec {
    private final Map<String, IntValue> values;

    private ModConfigSpec(Map<String, IntValue> values) {
        this.values = values;
    }

    /** Sets each value from the loaded text; missing, unreadable or out-of-range ones get their default. */
    public void load(Map<String, String> loaded) {
        values.forEach((path, value) -> {
            int v = value.defaultValue;
            try {
                int parsed = Integer.parseInt(loaded.getOrDefault(path, "").trim());
                if (parsed >= value.min && parsed <= value.max) v = parsed;
            } catch (NumberFormatException ignored) {
            }
            value.set(v);
        });
    }

    public static class Builder {
        private final Map<String, IntValue> values = new LinkedHashMap<>();

        /**
         * The comment is dropped here, whereas NeoForge attaches it to the next value.
         */
        public Builder comment(String comment) {
            return this;
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            IntValue value = new IntValue(defaultValue, min, max);
            values.put(path, value);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }
    }

    public static class IntValue {
        private final int defaultValue, min, max;
        private Integer value;

        IntValue(int defaultValue, int min, int max) {
            this.defaultValue = defaultValue;
            this.min = min;
            this.max = max;
            // Reading before any load gives the default here, whereas NeoForge throws because the
            // config is not loaded yet.
            this.value = defaultValue;
        }

        public Integer get() { return value; }
        public void set(Integer value) { this.value = value; }
    }
}
