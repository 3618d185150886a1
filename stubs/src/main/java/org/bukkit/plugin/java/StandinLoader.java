/* Stand-in only (no such class on a real server): creates and switches JavaPlugins. */
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

public final class StandinLoader {
    private StandinLoader() {}

    public static JavaPlugin create(Class<?> main, Server server, PluginDescriptionFile description,
                                    File dataFolder, Logger logger) {
        try {
            JavaPlugin plugin = (JavaPlugin) main.getDeclaredConstructor().newInstance();
            // Fields arrive only after construction, whereas Bukkit sets them while the plug-in's
            // constructor still runs.
            plugin.init(server, description, dataFolder, logger);
            return plugin;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + main.getName(), e);
        }
    }

    public static void setEnabled(JavaPlugin plugin, boolean enabled) { plugin.setEnabled(enabled); }
}
