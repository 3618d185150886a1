/*
 * Adds PlaceholderAPI placeholders under the skmobtoggle identifier. Global requests are answered
 * from the plugin's radius, the watch and the store. Per-player requests resolve to a switch and
 * return either the raw boolean or the configured status text. It is built through register()
 * alone, and the plugin calls that only when PlaceholderAPI is installed.
 */
package net.beltaza.mobtoggle;

import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import net.beltaza.mobtoggle.lib.text.Text;

import org.bukkit.OfflinePlayer;

/**
 * PlaceholderAPI support for SKMobToggle: registered only when the plugin is
 * present, so it stays a soft dependency.
 *
 * <p>{@code %skmobtoggle_<switch>%} answers the raw state ({@code true} /
 * {@code false}), {@code %skmobtoggle_<switch>_status%} the configured
 * feedback string of that state with colour codes resolved. The global
 * placeholders {@code radius}, {@code blocking} and {@code players} describe
 * the running watch for the server itself.</p>
 */
final class MobTogglePlaceholders extends PlaceholderExpansion {

    /** The status suffix separating a switch id from its status request. */
    private static final String STATUS = "_status";

    private final MobTogglePlugin plugin;

    private MobTogglePlaceholders(MobTogglePlugin plugin) {
        this.plugin = plugin;
    }

    /** Registers the expansion unless PlaceholderAPI refuses it. */
    static boolean register(MobTogglePlugin plugin) {
        return new MobTogglePlaceholders(plugin).register();
    }

    @Override
    public String getIdentifier() {
        return "skmobtoggle";
    }

    @Override
    public String getAuthor() {
        return "Example Dev";
    }

    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    // Survives PAPI reloads.
    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered when PlaceholderAPI reloads.
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, String request) {
        String lower = request.toLowerCase(Locale.ROOT);
        switch (lower) {
            // Global values are checked before the null-player test, so they resolve even without
            // a player.
            case "radius": return String.valueOf((int) plugin.radius());
            case "blocking": return String.valueOf(plugin.watch().blockerCount());
            case "players": return String.valueOf(plugin.store().size());
            default: break;
        }
        if (player == null) {
            return null;
        }
        if (lower.equals("hidden")) {
            return String.valueOf(plugin.watch().hiddenCount(player.getUniqueId()));
        }
        boolean status = lower.endsWith(STATUS);
        // For example, "x_status" becomes the id "x" with status=true, while "x" stays "x" with
        // status=false.
        String id = status ? lower.substring(0, lower.length() - STATUS.length()) : lower;
        Switch sw = Switch.byId(id);
        if (sw == null) {
            // Returning null tells PlaceholderAPI that it does not handle this placeholder.
            return null; // unknown request
        }
        // A switch turned off in settings.yml always reads true here.
        boolean on = plugin.on(sw, player);
        return status ? Text.chat(plugin.status(on)) : String.valueOf(on);
    }
}
