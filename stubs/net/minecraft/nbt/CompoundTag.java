/* Stand-in for Minecraft's CompoundTag: named values (strings, longs, nested compounds). */
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public Set<String> getAllKeys() { return values.keySet(); }
    public void remove(String key) { values.remove(key); }

    public void putString(String key, String value) { values.put(key, value); }
    public void putLong(String key, long value) { values.put(key, value); }
    public void put(String key, CompoundTag value) { values.put(key, value); }

    /** "" for a missing key or another type, as the game gives. */
    public String getString(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    public long getLong(String key) {
        return values.get(key) instanceof Long l ? l : 0L;
    }

    public CompoundTag getCompound(String key) {
        return values.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }
}
