/*
 * Provides the shared lifecycle and message dispatch for the plugin. onEnable loads settings.yml
 * and then runs the subclass's start(). If start() throws, it logs the config path, prints the
 * stack trace and disables the plugin. onDisable hands off to stop(). message reads text from the
 * settings that are currently loaded and sends it to the action bar or to chat. Both lifecycle
 * methods are final, so a subclass hooks in through start and stop alone.
 */
package net.beltaza.mobtoggle;

import java.util.Map;

import net.beltaza.mobtoggle.lib.SKModule;
import net.beltaza.mobtoggle.lib.config.ConfigFile;
import net.beltaza.mobtoggle.lib.platform.Startup;
import net.beltaza.mobtoggle.lib.text.Text;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * SKMobToggle's own base on top of the shared {@link SKModule}: one config
 * file, a common startup sequence, and the message dispatcher the command
 * and the GUI both use.
 *
 * <p>Actionbar messages start with {@code <actionbar>}.</p>
 */
public abstract class MobToggleBase extends SKModule {

    /**
     * This tag is stripped from the message before it is shown.
     */
    private static final String ACTIONBAR = "<actionbar>";

    private ConfigFile config;

    /** Build up the plugin here. Throwing aborts the start cleanly. */
    protected abstract void start() throws Exception;

    /** Override to close down the plugin's own parts. */
    protected void stop() {}

    @Override
    public final void onEnable() {
        // Loaded before start() so the subclass can read settings while it builds itself.
        config = new ConfigFile(this, "settings.yml").load(true);
        try {
            start();
            // Reached only when start() returns normally.
            Startup.melde(this);
        } catch (Exception failure) {
            getLogger().severe("Startup failed - check plugins/" + getName() + "/" + config.realPath());
            failure.printStackTrace();
            disableSelf();
        }
    }

    @Override
    public final void onDisable() {
        stop();
    }

    protected ConfigFile config() {
        return config;
    }

    /**
     * Swaps the reference, so every later message() call reads the new file.
     */
    protected void reloadConfigFile() {
        config = new ConfigFile(this, "settings.yml").load(true);
    }

    /**
     * Reads {@code messages.<key>}, fills placeholders, prefixes it (unless it
     * spans several lines) and sends it. A value beginning with the actionbar
     * tag is shown above the hotbar instead, or sent as chat to non-players.
     * An empty value sends nothing.
     */
    public void message(CommandSender receiver, String key, Map<String, String> values) {
        String message = config.yaml().getString("messages." + key, "");
        // Because the default is an empty string, a key missing from the file sends nothing.
        if (message == null || message.isEmpty()) {
            return;
        }
        if (message.startsWith(ACTIONBAR)) {
            String bar = message.substring(ACTIONBAR.length());
            if (receiver instanceof Player player) {
                Text.actionBar(player, Text.apply(bar, values));
            } else {
                receiver.sendMessage(Text.chat(Text.apply(bar, values)));
            }
            return;
        }
        // A message such as "a\nb" gets no prefix.
        boolean multiline = message.indexOf('\n') >= 0;
        String prefix = multiline ? "" : config.yaml().getString("prefix", "");
        // The prefix is joined before placeholders are filled, so placeholders inside the prefix
        // are replaced as well.
        receiver.sendMessage(Text.chat(Text.apply(prefix + message, values)));
    }

    public void message(CommandSender receiver, String key) {
        message(receiver, key, Map.of());
    }
}
