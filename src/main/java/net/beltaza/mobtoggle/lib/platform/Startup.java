/*
 * Logs the one line that tells the server owner a plugin of this library has started.
 */
package net.beltaza.mobtoggle.lib.platform;

import org.bukkit.plugin.Plugin;

/**
 * The start-up report.
 */
public final class Startup {

    private Startup() {}

    /** Meldet den Plugin-Namen und die Version, sobald das Plugin laeuft. */
    public static void melde(Plugin plugin) {
        plugin.getLogger().info(plugin.getName() + " v" + plugin.getDescription().getVersion() + " enabled.");
    }
}
