/* Stand-in for PlaceholderAPI: registers with the running server's PlaceholderAPI stand-in. */
package me.clip.placeholderapi.expansion;

import java.util.Locale;

import org.bukkit.*;
import standin.StandinServer;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();
    public abstract String getAuthor();
    public abstract String getVersion();
    public boolean persist() { return false; }
    public String onRequest(OfflinePlayer player, String params) { return null; }

    public boolean register() {
        return Bukkit.getPluginManager().getPlugin("PlaceholderAPI") instanceof StandinServer.Papi papi
                && papi.expansions.putIfAbsent(getIdentifier().toLowerCase(Locale.ROOT), this) == null;
    }
}
