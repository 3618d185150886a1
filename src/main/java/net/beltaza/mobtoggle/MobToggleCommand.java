/*
 * Handles /mobtoggle. With no argument a player gets the menu. "reload" rereads the configuration
 * for holders of skmobtoggle.reload, and "status" lists the player's switch states. Any other word
 * is looked up as a switch id and flipped. The player-only check comes after reload so the console
 * can still reload. Tab completion offers the same words, limited to enabled switches and to what
 * the sender is allowed to use.
 */
package net.beltaza.mobtoggle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/** {@code /mobtoggle} - opens the menu, or flips a switch by name. */
public final class MobToggleCommand implements CommandExecutor, TabCompleter {

    private final MobTogglePlugin plugin;

    public MobToggleCommand(MobTogglePlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            if (!(sender instanceof Player player)) {
                plugin.message(sender, "only-players");
                return true;
            }
            new MobToggleMenu(player, plugin).open();
            return true;
        }

        // Lower-casing makes both sub-commands and switch ids match regardless of case.
        String sub = args[0].toLowerCase(Locale.ROOT);

        if (sub.equals("reload")) {
            if (!sender.hasPermission("skmobtoggle.reload")) {
                plugin.message(sender, "no-permission");
                return true;
            }
            // Reload runs before the reply so the radius and interval shown are the new values;
            // the int cast drops any fraction, so 50.7 shows as 50.
            plugin.reload();
            plugin.message(sender, "reloaded", Map.of(
                    "radius", String.valueOf((int) plugin.radius()),
                    "interval", String.valueOf(plugin.interval())));
            return true;
        }

        if (!(sender instanceof Player player)) {
            plugin.message(sender, "only-players");
            return true;
        }

        if (sub.equals("status")) {
            status(player);
            return true;
        }

        // An unknown word falls through to the usage message.
        Switch sw = Switch.byId(sub);
        if (sw == null) {
            plugin.message(player, "usage");
            return true;
        }
        // A switch turned off in settings.yml is refused, and the stored state is left as it is.
        if (!plugin.switchEnabled(sw)) {
            plugin.message(player, "switch-off", Map.of("switch", plugin.switchName(sw)));
            plugin.cue(player, "deny");
            return true;
        }

        // on() returns the stored state or the configured default; the new state is its inverse.
        boolean next = !plugin.on(sw, player);
        plugin.set(sw, player, next);
        plugin.message(player, next ? "enabled" : "disabled", Map.of("switch", plugin.switchName(sw)));
        plugin.cue(player, "success");
        return true;
    }

    /**
     * Lists enabled switches only, then the radius and the player's current hidden count from the
     * watch.
     */
    private void status(Player player) {
        plugin.message(player, "status-header");
        for (Switch sw : Switch.values()) {
            if (!plugin.switchEnabled(sw)) {
                continue;
            }
            plugin.message(player, "status-line", Map.of(
                    "switch", plugin.switchName(sw),
                    "status", plugin.status(plugin.on(sw, player))));
        }
        plugin.message(player, "status-radius", Map.of(
                "radius", String.valueOf((int) plugin.radius()),
                "hidden", String.valueOf(plugin.watch().hiddenCount(player.getUniqueId()))));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Suggestions are given for the first argument only.
        if (args.length != 1) {
            return List.of();
        }
        List<String> options = new ArrayList<>();
        for (Switch sw : Switch.values()) {
            if (plugin.switchEnabled(sw)) {
                options.add(sw.id());
            }
        }
        options.add("status");
        if (sender.hasPermission("skmobtoggle.reload")) {
            options.add("reload");
        }
        String typed = args[0].toLowerCase(Locale.ROOT);
        List<String> matches = new ArrayList<>();
        for (String option : options) {
            // An empty typed prefix matches every option.
            if (option.startsWith(typed)) {
                matches.add(option);
            }
        }
        return matches;
    }
}
