// Stand-in for NeoForge's RegisterEvent, posted once for all registries.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
    /**
     * Registers at once, unlike NeoForge's, which takes a registry key and skips registries that
     * don't match.
     */
    public <T> void register(Registry<T> registry, ResourceLocation name, Supplier<T> valueSupplier) {
        Registry.register(registry, name, valueSupplier.get());
    }
}
