/*
 * Stand-in for NeoForge's DeferredRegister: collects a mod's entries and creates them when the
 * register is handed the mod bus.
 */
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    protected DeferredRegister(String namespace) {
        this.namespace = namespace;
    }

    public static DataComponents createDataComponents(ResourceKey<Registry<DataComponentType<?>>> registry, String namespace) {
        return new DataComponents(namespace);
    }

    public static Items createItems(String namespace) {
        return new Items(namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        // A repeated name is accepted here, whereas NeoForge throws on a duplicate registration.
        DeferredHolder<T, I> holder = new DeferredHolder<>(ResourceLocation.fromNamespaceAndPath(namespace, name));
        entries.put(holder, supplier);
        return holder;
    }

    @SuppressWarnings("unchecked")
    public void register(IEventBus bus) {
        // Ignores the bus and creates each entry at once, whereas NeoForge creates them when that
        // bus fires its registry event.
        entries.forEach((holder, supplier) -> ((DeferredHolder<T, T>) holder).bind(supplier.get()));
    }

    public static class DataComponents extends DeferredRegister<DataComponentType<?>> {
        DataComponents(String namespace) {
            super(namespace);
        }

        public <D> DeferredHolder<DataComponentType<?>, DataComponentType<D>> registerComponentType(
                String name, UnaryOperator<DataComponentType.Builder<D>> builder) {
            return register(name, () -> builder.apply(DataComponentType.builder()).build());
        }
    }

    public static class Items extends DeferredRegister<Item> {
        Items(String namespace) {
            super(namespace);
        }
    }
}
