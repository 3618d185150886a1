/* Stand-in for PlaceholderAPI: fills %identifier_params% from the running server's expansions. */
package me.clip.placeholderapi;

import java.util.*;
import java.util.regex.*;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.*;
import standin.StandinServer;

public final class PlaceholderAPI {
    /**
     * The identifier ends at the first underscore; whatever follows up to the next % is passed as
     * params.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_\\s]+)_([^%]*)%");

    private PlaceholderAPI() {}

    public static String setPlaceholders(OfflinePlayer player, String text) {
        Map<String, PlaceholderExpansion> expansions =
                Bukkit.getPluginManager().getPlugin("PlaceholderAPI") instanceof StandinServer.Papi papi
                        ? papi.expansions : Map.of();
        Matcher m = PLACEHOLDER.matcher(text);
        return m.replaceAll(found -> {
            PlaceholderExpansion expansion = expansions.get(found.group(1).toLowerCase(Locale.ROOT));
            String answer = expansion == null ? null : expansion.onRequest(player, found.group(2));
            return Matcher.quoteReplacement(answer == null ? found.group() : answer);
        });
    }
}
