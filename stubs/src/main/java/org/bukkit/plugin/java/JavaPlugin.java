/*
 * Stand-in for the Paper server API: built with the no-arg constructor, then given its server,
 * description, data folder and logger through StandinLoader. No default config handling.
 */
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.*;
import java.util.logging.*;

import org.bukkit.*;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.*;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private Logger logger;
    private boolean enabled;

    /**
     * Works under any class loader, whereas Bukkit's constructor throws unless a plug-in class
     * loader loaded the class.
     */
    public JavaPlugin() {}

    final void init(Server server, PluginDescriptionFile description, File dataFolder, Logger logger) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.logger = logger;
    }

    public void onEnable() {}
    public void onDisable() {}

    public PluginCommand getCommand(String name) {
        PluginCommand command = server.getPluginCommand(name);
        return command != null && command.getPlugin() == this ? command : null;
    }

    public File getDataFolder() { return dataFolder; }

    public InputStream getResource(String filename) {
        return getClass().getClassLoader().getResourceAsStream(filename);
    }

    public void saveResource(String resourcePath, boolean replace) {
        InputStream in = getResource(resourcePath);
        if (in == null) {
            throw new IllegalArgumentException("No resource " + resourcePath + " in " + getName());
        }
        File out = new File(dataFolder, resourcePath);
        try (in) {
            // An existing file is kept silently here, whereas Bukkit logs a warning that it
            // already exists.
            if (out.exists() && !replace) return;
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save " + out, e);
        }
    }

    public Logger getLogger() { return logger; }
    public String getName() { return description.getName(); }
    public PluginDescriptionFile getDescription() { return description; }
    public Server getServer() { return server; }
    public final boolean isEnabled() { return enabled; }
    protected final void setEnabled(boolean enabled) { this.enabled = enabled; }

    /** When plug-ins share a class loader, the newest one. */
    public static JavaPlugin getProvidingPlugin(Class<?> clazz) {
        Plugin[] plugins = Bukkit.getPluginManager().getPlugins();
        for (int i = plugins.length - 1; i >= 0; i--) {
            if (plugins[i] instanceof JavaPlugin plugin
                    && plugin.getClass().getClassLoader() == clazz.getClassLoader()) {
                return plugin;
            }
        }
        throw new IllegalArgumentException(clazz + " does not belong to a plug-in");
    }
}
