/*
 * Asks the Bukkit plugin manager for a plugin by its name.
 */
package net.beltaza.mobtoggle.lib;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Finds another plugin by name.
 */
public final class SKLookup {

    /**
     * Private constructor: only the static method is meant to be used.
     */
    private SKLookup() {}

    /** The plugin with this name, or {@code null} when it is not installed. */
    public static Plugin find(String name) {
        return Bukkit.getPluginManager().getPlugin(name);
    }
}
