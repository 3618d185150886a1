/*
 * Builds the storage a plugin's settings ask for. There is one kind, a YAML file in the plugin
 * folder, named by storage.file; a missing section or name means data.yml.
 */
package net.beltaza.mobtoggle.lib.storage;

import java.io.File;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.Plugin;

/**
 * Picks and opens the storage from the {@code storage:} section.
 */
public final class StorageFactory {

    private StorageFactory() {}

    /** Baut den Speicher aus dem Abschnitt {@code storage:} - fehlt er, gilt data.yml. */
    public static Storage baue(Plugin plugin, ConfigurationSection storage) {
        String name = storage == null ? "data.yml" : storage.getString("file", "data.yml");
        return new Storage(new File(plugin.getDataFolder(), name), plugin.getLogger());
    }
}
