/*
 * Wires the plugin together and owns the settings that are currently in effect. start() loads
 * settings.yml, mobs.yml and the menu file, opens the store and the periodic save, starts the
 * watch, and registers the listeners, the command and the optional placeholders. reload() rereads
 * all three files and restarts the watch with the new interval, while the store and the save timer
 * carry on. The command, the menu, the listener and the placeholders all read state through the
 * accessors here; on() and set() join the per-switch setup with the stored player data.
 */
package net.beltaza.mobtoggle;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.beltaza.mobtoggle.lib.config.ConfigFile;
import net.beltaza.mobtoggle.lib.gui.MenuConfig;
import net.beltaza.mobtoggle.lib.gui.MenuListener;
import net.beltaza.mobtoggle.lib.platform.Scheduler;
import net.beltaza.mobtoggle.lib.sound.Sounds;
import net.beltaza.mobtoggle.lib.storage.StorageFactory;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * SKMobToggle: hides mob groups from the player who switched them off -
 * by asking the server which mob grouping a mob belongs to.
 */
public final class MobTogglePlugin extends MobToggleBase {

    /** menu-mobtoggle.yml - its own layout. */
    private ConfigFile menuFile;

    /** mobs.yml - loaded via ConfigFile.shared. */
    private ConfigFile mobsFile;

    /**
     * Volatile because reload replaces these references as a whole, so other threads see either
     * the old object or the new one.
     */
    private volatile MenuConfig menuConfig;
    private volatile MobRules rules;
    private volatile Sounds sounds;

    /**
     * An empty map until applySettings runs, so switchEnabled returns false before then.
     */
    private volatile Map<Switch, Switch.Setup> setups = Map.of();
    private volatile double radius = 50.0;
    private volatile boolean serverWide;
    private volatile long intervalTicks = 20L;

    private MobToggleStore store;
    private MobWatch watch;
    private Scheduler.Task saveTask;

    @Override
    protected void start() {
        // Settings come first because the store and the watch use the storage section and the
        // interval read here.
        applySettings();
        loadMobs();
        loadMenu();

        store = new MobToggleStore(this, StorageFactory.baue(this,
                config().yaml().getConfigurationSection("storage")));
        store.load();
        // Needs the store that was just loaded.
        startSaving();

        watch = new MobWatch(this);
        watch.start(intervalTicks);

        MenuListener.useSounds(this, sounds);
        getServer().getPluginManager().registerEvents(new MenuListener(this), this);
        getServer().getPluginManager().registerEvents(new MobToggleListener(this), this);

        MobToggleCommand command = new MobToggleCommand(this);
        PluginCommand plugged = getCommand("mobtoggle");
        if (plugged != null) {
            plugged.setExecutor(command);
            plugged.setTabCompleter(command);
        } else {
            getLogger().warning("Command /mobtoggle is missing from plugin.yml.");
        }

        // Soft dependency: the expansion only exists when PlaceholderAPI does.
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            if (MobTogglePlaceholders.register(this)) {
                getLogger().info("PlaceholderAPI hooked: %skmobtoggle_...% is available.");
            } else {
                getLogger().warning("PlaceholderAPI is installed but refused the expansion.");
            }
        }

        getLogger().info("SKMobToggle ready - radius " + (int) radius + ", "
                + rules.activeGroups() + " mob group(s), " + rules.reasonCount()
                + " spawn reason(s), checked every " + intervalTicks + " tick(s)"
                + (Scheduler.folia() ? ", on Folia." : "."));
    }

    @Override
    protected void stop() {
        if (saveTask != null) {
            saveTask.cancel();
            saveTask = null;
        }
        if (watch != null) {
            watch.stop();
        }
        if (store != null) {
            store.shutdown();
        }
    }

    private void applySettings() {
        // Clamped to 1..128; for example, 200 becomes 128 and 0 becomes 1.
        radius = Math.max(1.0, Math.min(128.0, config().yaml().getDouble("radius", 50.0)));
        serverWide = config().yaml().getBoolean("server-wide", false);
        // Lower = snappier, higher = leaner. 20 ticks is one second.
        intervalTicks = Math.max(1L, Math.min(1200L, config().yaml().getLong("update-interval", 20L)));

        // settings.yml switches.<id>: "enabled" and "default" both default to
        // true when missing.
        Map<Switch, Switch.Setup> map = new EnumMap<>(Switch.class);
        ConfigurationSection section = config().yaml().getConfigurationSection("switches");
        for (Switch sw : Switch.values()) {
            ConfigurationSection entry = section == null ? null : section.getConfigurationSection(sw.id());
            // A missing entry enables the switch and defaults it to on.
            boolean enabled = entry == null || entry.getBoolean("enabled", true);
            boolean defaultOn = entry == null || entry.getBoolean("default", true);
            map.put(sw, new Switch.Setup(enabled, defaultOn));
        }
        // The map is assigned only once it is complete, so readers never see a half-filled map.
        setups = map;

        sounds = new Sounds(config().yaml().getConfigurationSection("sounds"));
    }

    private void loadMobs() {
        mobsFile = ConfigFile.shared(this, "mobs.yml").load(true);
        rules = MobRules.load(mobsFile.yaml(), getLogger());
    }

    private void loadMenu() {
        menuFile = new ConfigFile(this, "menu-mobtoggle.yml").load(true);
        menuConfig = MenuConfig.load(menuFile.yaml(), "menu.layout", getLogger());
    }

    private void startSaving() {
        long seconds = config().yaml().getLong("data.save-interval-seconds", 300L);
        if (seconds <= 0) {
            return; // no periodic saving
        }
        // Seconds times 20 gives ticks; the default of 300 becomes 6000.
        long ticks = seconds * 20L;
        // The same value is used for the first delay and for the period.
        saveTask = Scheduler.timer(this, () -> store.save(false, false), ticks, ticks);
    }

    /** Backs {@code /mobtoggle reload}. */
    public void reload() {
        // Settings are reloaded first because applySettings reads from them; the store and
        // saveTask are not touched here.
        reloadConfigFile();
        applySettings();
        loadMobs();
        loadMenu();
        MenuListener.useSounds(this, sounds);
        // Restarts the watch so the new interval takes effect.
        watch.restart(intervalTicks);
    }

    public MenuConfig menuConfig() {
        return menuConfig;
    }

    public MobRules rules() {
        return rules;
    }

    public MobWatch watch() {
        return watch;
    }

    public MobToggleStore store() {
        return store;
    }

    public double radius() {
        return radius;
    }

    public boolean serverWide() {
        return serverWide;
    }

    public long interval() {
        return intervalTicks;
    }

    /** True when the switch is enabled in settings.yml. */
    public boolean switchEnabled(Switch sw) {
        Switch.Setup setup = setups.get(sw);
        return setup != null && setup.enabled();
    }

    public boolean on(Switch sw, OfflinePlayer player) {
        Switch.Setup setup = setups.get(sw);
        if (setup == null || !setup.enabled()) {
            return true; // a disabled switch always reads as on
        }
        // When the store holds no state for this player, the switch's configured default is used.
        return store.state(player.getUniqueId(), sw.id(), setup.defaultOn());
    }

    /** Stores the player's state and lets {@link MobWatch} check them soon. */
    public void set(Switch sw, Player player, boolean state) {
        store.set(player.getUniqueId(), sw.id(), state);
        // Asks the watch for a prompt check so the change shows without waiting a full interval.
        watch.sweepSoon(player);
    }

    /** A switch's display name from settings.yml, or its id. */
    public String switchName(Switch sw) {
        return config().yaml().getString("names." + sw.id(), sw.id());
    }

    public String status(boolean on) {
        // The states are named "on" | "off" - files with "true" | "false"
        // still work.
        String key = on ? "on" : "off";
        String status = config().yaml().getString("status." + key);
        if (status == null || status.isEmpty()) {
            status = config().yaml().getString("status." + (on ? "true" : "false"), "");
        }
        // When neither key is set, the result is an empty string.
        return status == null ? "" : status;
    }

    /** State-lore lines appended under a switch item in the menu. */
    public List<String> stateLore(boolean on) {
        String key = on ? "on" : "off";
        List<String> lines = config().yaml().getStringList("state-lore." + key);
        if (lines.isEmpty()) {
            lines = config().yaml().getStringList("state-lore." + (on ? "true" : "false"));
        }
        // May be empty when neither key is set, in which case nothing is appended to the lore.
        return lines;
    }

    public void cue(Player player, String name) {
        // sounds stays null until applySettings has run.
        if (sounds != null) {
            sounds.play(player, name);
        }
    }
}
