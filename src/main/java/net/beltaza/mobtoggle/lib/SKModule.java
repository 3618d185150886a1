/*
 * Abstract JavaPlugin base that adds two helpers: one disables this plugin through the server's
 * plugin manager, and one checks whether a command belongs to this plugin instance.
 */
package net.beltaza.mobtoggle.lib;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Base class for the plugins built on this library.
 */
public abstract class SKModule extends JavaPlugin {

    /**
     * Turns this plugin off.
     */
    protected final void disableSelf() {
        getServer().getPluginManager().disablePlugin(this);
    }

    /**
     * Is this command registered by this plugin?
     */
    protected final boolean owns(PluginCommand command) {
        // A null command gives false; otherwise the command's owning plugin is compared with this
        // instance.
        return command != null && equals(command.getPlugin());
    }
}
