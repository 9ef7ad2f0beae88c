/* Stand-in for Minecraft's ResourceLocation (the host gives the real one): a namespaced id. */
package net.minecraft.resources;

import com.mojang.serialization.Codec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class ResourceLocation {
    public static final Codec<ResourceLocation> CODEC = new Codec<>() {};
    public static final StreamCodec<RegistryFriendlyByteBuf, ResourceLocation> STREAM_CODEC = new StreamCodec<>() {};

    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        if (!valid(namespace, false) || !valid(path, true)) {
            // Throws IllegalArgumentException here, whereas Minecraft throws its own
            // ResourceLocationException, which is not an IllegalArgumentException.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in resource location: " + namespace + ":" + path);
        }
        return new ResourceLocation(namespace, path);
    }

    /** "ns:path", or a bare path in the minecraft namespace. */
    public static ResourceLocation parse(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? fromNamespaceAndPath("minecraft", id)
                : fromNamespaceAndPath(id.substring(0, colon), id.substring(colon + 1));
    }

    public static ResourceLocation tryParse(String id) {
        try {
            return parse(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static boolean valid(String s, boolean path) {
        for (char c : s.toCharArray()) {
            boolean ok = c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '-' || c == '.' || path && c == '/';
            if (!ok) return false;
        }
        return true;
    }

    public String getPath() { return path; }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }

    @Override
    public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }

    @Override
    public String toString() { return namespace + ":" + path; }
}
