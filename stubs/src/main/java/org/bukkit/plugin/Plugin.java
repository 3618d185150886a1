/* Stand-in for the Paper server API. */
package org.bukkit.plugin;

import java.io.*;
import java.util.logging.Logger;

import org.bukkit.Server;

/**
 * Declares far fewer methods than Paper's Plugin interface.
 */
public interface Plugin {
    File getDataFolder();
    PluginDescriptionFile getDescription();
    InputStream getResource(String filename);
    void saveResource(String resourcePath, boolean replace);
    Logger getLogger();
    String getName();
    Server getServer();
    boolean isEnabled();
}
