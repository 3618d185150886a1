/*
 * Manages one YAML file in the plugin's data folder, placed under lang/<LANGUAGE>/ unless it was
 * created through shared. The language is read once per plugin from config.yml and cached. On
 * first start, config.yml is written from the jar or from built-in text, carrying over a non-EN
 * language from an old settings.yml. load moves an old root copy into lang/EN/, creates the file
 * from the best jar resource, and parses it. If parsing succeeded, load fills in missing leaf keys
 * from the jar defaults and writes the file back, but only once per plugin and file while the
 * class stays loaded. If parsing fails, the jar's values are used for this run and save refuses to
 * write, so the user's file is kept. load must run before yaml.
 */
package net.beltaza.mobtoggle.lib.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * One YAML file next to the plugin: read it, fill in what it is missing, hand back the values.
 */
public class ConfigFile {

    /** The language used when {@code config.yml} names none or cannot be read. */
    public static final String DEFAULT_LANGUAGE = "EN";

    /** The file that holds the language choice. */
    private static final String CONFIG_FILE = "config.yml";

    /** Per plugin, because the file reads {@code getDataFolder()} and therefore belongs to one plugin only. */
    private static final Map<String, String> LANGUAGES = new ConcurrentHashMap<>();

    /** Plugin/language pairs already warned about a missing translation. */
    private static final Set<String> GEWARNT = ConcurrentHashMap.newKeySet();

    /** Old files already reported as no longer read. */
    private static final Set<String> SCHON_GEMELDET = ConcurrentHashMap.newKeySet();

    public static String language(Plugin plugin) {
        // Keyed by plugin name and computed only once, so a later edit to config.yml is not read
        // again while the class stays loaded.
        return LANGUAGES.computeIfAbsent(plugin.getName(), ignored -> liesSprache(plugin));
    }

    /**
     * {@code menus.placeholderapi} from config.yml: hand menu texts to PlaceholderAPI. A missing key
     * reads true, as the written file says.
     */
    public static boolean menuPlaceholders(Plugin plugin) {
        return YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), CONFIG_FILE))
                .getBoolean("menus.placeholderapi", true);
    }

    private static String liesSprache(Plugin plugin) {
        File configFile = new File(plugin.getDataFolder(), CONFIG_FILE);

        // Only on first start, when config.yml does not exist yet.
        if (!configFile.exists()) {
            // First start: write config.yml so the language choice is there to be found.
            plugin.getDataFolder().mkdirs();

            // Eine Sprache aus einer alten settings.yml wird uebernommen.
            String carriedOver = alteSprache(plugin);

            if (imJar(plugin, CONFIG_FILE)) {
                // The file is known to be missing here; false would still keep an existing file
                // from being overwritten.
                plugin.saveResource(CONFIG_FILE, false);
                // Works only if the written file contains the literal text "language: EN".
                if (carriedOver != null) setzeSprache(plugin, configFile, carriedOver);
            } else {
                // No own config.yml in the jar: the standard one still has to be written out of the code.
                schreibeStandardConfig(plugin, configFile);
                if (carriedOver != null) setzeSprache(plugin, configFile, carriedOver);
            }
        }

        // The default covers a missing key, and the check below covers a blank one.
        String lang = YamlConfiguration.loadConfiguration(configFile)
                .getString("language", DEFAULT_LANGUAGE);
        if (lang == null || lang.isBlank()) return DEFAULT_LANGUAGE;
        // Normalized, so " de " becomes "DE", which then names the lang/DE/ folder.
        return lang.trim().toUpperCase(Locale.ROOT);
    }

    /**
     * Die Sprache aus der alten {@code settings.yml}, oder {@code null}, wenn keine oder EN gesetzt ist.
     */
    private static String alteSprache(Plugin plugin) {
        File alt = new File(plugin.getDataFolder(), "settings.yml");
        if (!alt.isFile()) return null;

        String lang = YamlConfiguration.loadConfiguration(alt).getString("language");
        if (lang == null || lang.isBlank()) return null;

        lang = lang.trim().toUpperCase(Locale.ROOT);
        // An explicit EN counts as nothing to carry over, because the new file already says EN.
        return lang.equals(DEFAULT_LANGUAGE) ? null : lang;
    }

    /** Sets the language after the file already exists - needs the literal line, because the file is hand-written YAML with a comment header, not a saved ConfigurationSection. */
    private static void setzeSprache(Plugin plugin, File configFile, String language) {
        try {
            String text = Files.readString(configFile.toPath(), StandardCharsets.UTF_8);
            // String.replace changes every occurrence of the text, not only the key line.
            text = text.replace("language: " + DEFAULT_LANGUAGE, "language: " + language);
            Files.writeString(configFile.toPath(), text, StandardCharsets.UTF_8);
            plugin.getLogger().info(
                    "Carried your old language setting (" + language + ") over into " + CONFIG_FILE + ".");
        } catch (IOException e) {
            plugin.getLogger().warning("Could not carry the old language setting over: " + e
                    + " - set language: " + language + " in " + CONFIG_FILE + " yourself.");
        }
    }

    /**
     * Schreibt die Standard-{@code config.yml} aus dem Code heraus.
     */
    private static void schreibeStandardConfig(Plugin plugin, File configFile) {
        // The key line must stay spelled "language: EN" so that setzeSprache can find and replace
        // it.
        String text = """
                # =====================================================================
                #  Language / Sprache
                # =====================================================================
                #  EN  everything this plugin writes, and every comment in its config
                #      files, is English.  ->  lang/EN/
                #  DE  alles, was dieses Plugin schreibt, und jeder Kommentar in seinen
                #      Konfigurationsdateien ist deutsch.  ->  lang/DE/
                #
                #  Change this BEFORE you configure anything. Switching later creates
                #  the other folder from scratch - your settings do not move across.
                #
                #  Stelle das um, BEVOR du etwas einrichtest. Ein spaeterer Wechsel legt
                #  den anderen Ordner neu an - deine Einstellungen wandern nicht mit.
                # =====================================================================
                language: EN

                # =====================================================================
                #  Menus / Menues
                # =====================================================================
                menus:
                  #  Hand every menu name, lore line and title to PlaceholderAPI once
                  #  our own %placeholders% are filled in. That is what makes another
                  #  plugin's values - %nexo_ruby%, %vault_eco_balance%,
                  #  %luckperms_prefix% - work in any menu file of this plugin.
                  #  Needs PlaceholderAPI installed; without it this does nothing.
                  #  Costs nothing on lines that hold no percent sign.
                  #
                  #  Uebergibt jeden Menuenamen, jede Lorezeile und jeden Titel an
                  #  PlaceholderAPI, nachdem unsere eigenen %Platzhalter% eingesetzt
                  #  sind. Damit funktionieren fremde Werte in jeder Menuedatei
                  #  dieses Plugins. Ohne PlaceholderAPI passiert nichts.
                  placeholderapi: true
                """;
        try {
            Files.writeString(configFile.toPath(), text, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Without a file, the read in liesSprache falls back to DEFAULT_LANGUAGE.
            plugin.getLogger().warning("config.yml liess sich nicht anlegen: " + e + " - ich bleibe auf " + DEFAULT_LANGUAGE + ".");
        }
    }

    private final Plugin plugin;
    private final String path;
    /**
     * The path actually read and written, relative to the data folder; it differs from path only
     * when the file is language-bound.
     */
    private final String realPath;
    private final File file;
    /**
     * Set when the file could not be read or parsed; it stops ergaenze and save from running. Each
     * load judges the file afresh.
     */
    private boolean kaputt;
    /**
     * Null until load runs, which is what yaml checks for.
     */
    private YamlConfiguration config;

    public ConfigFile(Plugin plugin, String file) {
        this(plugin, file, true);
    }

    private ConfigFile(Plugin plugin, String file, boolean languageBound) {
        this.plugin = plugin;
        this.path = file;
        // For example, "menus/main.yml" with language DE becomes "lang/DE/menus/main.yml".
        this.realPath = languageBound ? "lang/" + language(plugin) + "/" + file : file;
        this.file = new File(plugin.getDataFolder(), realPath);
    }

    /**
     * A file kept in the plugin folder itself, outside {@code lang/}.
     */
    public static ConfigFile shared(Plugin plugin, String file) {
        return new ConfigFile(plugin, file, false);
    }

    /**
     * Sections the user fills themselves; empty unless load was given some.
     */
    private String[] eigeneAbschnitte = new String[0];

    /**
     * Laedt die Datei UND merkt sich, welche Abschnitte dieses Produkt selbst fuellt.
     *
     * <p>In einem belegten eigenen Abschnitt werden keine Standard-Schluessel ergaenzt.
     */
    public ConfigFile load(boolean saveDefaultIfMissing, String... eigeneAbschnitte) {
        // A null varargs array is treated as no own sections.
        this.eigeneAbschnitte = eigeneAbschnitte == null ? new String[0] : eigeneAbschnitte;
        return load(saveDefaultIfMissing);
    }

    /**
     * Gehoert dieser Schluessel einem selbstgefuellten Abschnitt?
     *
     * <p>Abschnitt UND Kind - sonst schluckt ein Eintrag {@code vaults} auch {@code vaults_backup}.
     */
    private static boolean gehoertDemKaeufer(String key, Set<String> eigene) {
        for (String e : eigene) {
            // With own section "vaults", the keys "vaults" and "vaults.a" match, but
            // "vaults_backup" does not.
            if (key.equals(e) || key.startsWith(e + ".")) return true;
        }
        return false;
    }

    /**
     * Keys of plugin/realPath whose first fill-in pass has already run.
     */
    private static final Set<String> SCHON_GESCHRIEBEN = ConcurrentHashMap.newKeySet();

    /**
     * Ist der Abschnitt wirklich belegt?
     *
     * <p>{@code contains()} antwortet auf {@code vaults:} ohne einen einzigen Eintrag mit {@code true}; ein leerer
     * Abschnitt zaehlt hier nicht als belegt.
     */
    private boolean istBelegt(String path) {
        if (!config.contains(path)) {
            return false;
        }
        ConfigurationSection section = config.getConfigurationSection(path);
        // "vaults:" with no children gives a section with no keys, so false; a plain value has no
        // section, so true.
        return section == null || !section.getKeys(false).isEmpty();
    }

    private Set<String> vorhandeneEigeneAbschnitte() {
        Set<String> belegt = new HashSet<>();
        for (String a : eigeneAbschnitte) {
            if (istBelegt(a)) belegt.add(a);
        }
        return belegt;
    }

    public ConfigFile load(boolean saveDefaultIfMissing) {
        // Erst die Datei aus dem alten Platz holen - sonst sieht sie aus, als waere noch nie etwas da gewesen.
        holeAlteDatei();

        // Erstanlage schreibt aus der JAR heraus.
        if (!file.exists()) {
            // Creates lang/<LANGUAGE>/ and any subfolders the relative path needs.
            file.getParentFile().mkdirs();
            String quelle = quelle();
            // When no resource is found anywhere, no file is created and the config stays empty.
            if (quelle != null) {
                schreibe(quelle);
            }
        }

        // A file fixed since the last load on this instance is filled in and saved again.
        kaputt = false;
        config = new YamlConfiguration();
        try {
            // The file may still be missing when the jar had nothing for it.
            if (file.isFile()) {
                config.load(file);
            }
        } catch (InvalidConfigurationException e) {
            // Die fehlerhafte Datei bleibt unangetastet; fuer diesen Lauf gelten die mitgelieferten Werte.
            kaputt = true;
            plugin.getLogger().severe(realPath + " has a YAML error and was NOT loaded:");
            plugin.getLogger().severe("  " + e.getMessage());
            plugin.getLogger().severe("Your file is left untouched - the defaults are NOT written over it. "
                    + "Fix the error and reload.");
            // Loads the jar's version into memory only; any error here is ignored and leaves
            // whatever was read so far.
            String quelle = quelle();
            if (quelle != null) {
                try (InputStream in = plugin.getResource(quelle)) {
                    if (in != null) config.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                } catch (IOException | InvalidConfigurationException ignored) {
                }
            }
        } catch (IOException e) {
            kaputt = true;
            plugin.getLogger().severe("Could not read " + realPath + ": " + e);
        }

        // Defaults are filled in only after a clean read, so a broken file is never overwritten.
        if (saveDefaultIfMissing && !kaputt) {
            ergaenze();
        }
        return this;
    }

    /** The file to create: in the chosen language, else the English one, else the jar root one. */
    private String quelle() {
        // Search order: the chosen language, then lang/EN/, then the jar root. With DE and only
        // lang/EN/ shipped, the English file is used and the warning is logged once per plugin and
        // language.
        if (imJar(plugin, realPath)) return realPath;

        String english = "lang/" + DEFAULT_LANGUAGE + "/" + path;
        if (!realPath.equals(english) && imJar(plugin, english)) {
            String gruppe = plugin.getName() + "/" + language(plugin);
            if (GEWARNT.add(gruppe)) {
                plugin.getLogger().warning("No " + language(plugin) + " translation shipped with this plugin - "
                        + "using English. Set language: " + DEFAULT_LANGUAGE + " in " + CONFIG_FILE + " to silence this.");
            }
            return english;
        }

        // Last: the file at the jar root.
        return imJar(plugin, path) ? path : null;
    }

    /** Whether the jar holds the resource; the stream opened to find out is closed again. */
    private static boolean imJar(Plugin plugin, String name) {
        try (InputStream in = plugin.getResource(name)) {
            return in != null;
        } catch (IOException e) {
            // Only close can throw here, and only for a stream that was there.
            return true;
        }
    }

    private void schreibe(String quelle) {
        // saveResource writes to the resource's own path, which here is realPath; false keeps it
        // from overwriting.
        if (quelle.equals(realPath)) {
            plugin.saveResource(realPath, false);
            return;
        }
        // saveResource would write to the source's own path, so copy it under realPath instead.
        try (InputStream in = plugin.getResource(quelle)) {
            if (in != null) {
                // The file is known to be missing when this runs from load, so REPLACE_EXISTING
                // only matters if it appears in between.
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            plugin.getLogger().warning(realPath + " liess sich nicht anlegen: " + e);
        }
    }

    /**
     * Fuegt Standard-Schluessel ein, die in der Datei noch fehlen.
     */
    private void ergaenze() {
        // Erst aus der Quelle, dann aus der englischen Datei ergaenzen.
        boolean changed = ergaenzeAus(quelle());
        String english = "lang/" + DEFAULT_LANGUAGE + "/" + path;
        // For a non-English file, keys that exist only in the English version are filled in too.
        if (!english.equals(quelle())) {
            changed |= ergaenzeAus(english);
        }

        // Geschrieben wird nur beim ERSTEN Mal je Datei.
        boolean firstTime = SCHON_GESCHRIEBEN.add(plugin.getName() + "/" + realPath);
        if (changed && firstTime) {
            plugin.getLogger().info("Added new options to " + realPath + " (your values were kept).");
            save();
        }
    }

    /** @return whether anything was added. */
    private boolean ergaenzeAus(String quelle) {
        if (quelle == null) return false;
        // No resource means there is nothing to compare against, so nothing is added.
        InputStream in = plugin.getResource(quelle);
        if (in == null) return false;

        boolean geaendert = false;
        YamlConfiguration defaults = YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));

        // leaf nodes only - a section is implied by its keys and creates itself
        Set<String> eigene = vorhandeneEigeneAbschnitte();
        for (String key : defaults.getKeys(true)) {
            // Only leaf keys are copied; setting "menus.placeholderapi" creates "menus" by itself.
            if (defaults.isConfigurationSection(key)) continue;
            if (config.contains(key)) continue;
            // Belegte eigene Abschnitte bekommen keine Vorlage-Schluessel.
            if (gehoertDemKaeufer(key, eigene)) continue;

            // Copies the default value and the comments above it, so a key added later keeps its
            // explanation.
            config.set(key, defaults.get(key));
            // Die Kommentare der Vorlage mitnehmen.
            config.setComments(key, defaults.getComments(key));
            geaendert = true;
        }
        return geaendert;
    }

    /**
     * Ziehe eine Datei, die noch unter ihrem ALTEN Namen im Plugin-Ordner liegt, nach {@code lang/EN/}.
     */
    private void holeAlteDatei() {
        // Shared files do not live under lang/, so there is nothing to move.
        if (realPath.equals(path)) return;

        File alt = new File(plugin.getDataFolder(), path);
        if (!alt.isFile()) return;

        // The old file always goes to lang/EN/, whatever language is chosen.
        File neu = new File(plugin.getDataFolder(), "lang/" + DEFAULT_LANGUAGE + "/" + path);

        // When both files exist, the old one is left in place and the warning is logged once per
        // plugin and file.
        if (neu.exists()) {
            // Beide da: die alte Datei wird nicht verschoben, nur einmal je Datei gemeldet.
            if (SCHON_GEMELDET.add(plugin.getName() + "/" + path)) {
                plugin.getLogger().warning(path + " in the plugin folder is NOT read any more. "
                        + "Edit " + realPath + " instead - your changes there are ignored.");
            }
            return;
        }

        try {
            neu.getParentFile().mkdirs();
            Files.move(alt.toPath(), neu.toPath(),
                    StandardCopyOption.ATOMIC_MOVE);
            plugin.getLogger().info("Moved " + path + " to lang/" + DEFAULT_LANGUAGE + "/" + path
                    + " - that is where anything with text in it lives now.");
            // Bei einer anderen Sprache wird realPath frisch angelegt - darauf hinweisen.
            if (!DEFAULT_LANGUAGE.equals(language(plugin))) {
                plugin.getLogger().warning("You run language: " + language(plugin)
                        + ", so " + realPath + " was created fresh from the plugin. Anything "
                        + "you had changed is kept in lang/" + DEFAULT_LANGUAGE + "/" + path
                        + " - copy it across if you need it.");
            }
        } catch (IOException e) {
            // load() legt die Datei dann aus der JAR an.
            plugin.getLogger().warning("Could not move " + path + ": " + e
                    + " - starting from the packaged defaults.");
        }
    }

    public YamlConfiguration yaml() {
        // Calling yaml before load is a programming error, so it throws instead of returning null.
        if (config == null) throw new IllegalStateException("load() zuerst aufrufen: " + realPath);
        return config;
    }

    public void save() {
        // Guards every save, including the one ergaenze triggers.
        if (kaputt) {
            // Nicht schreiben - sonst ist die eigene, fehlerhafte Version weg.
            plugin.getLogger().warning("Not writing " + realPath
                    + " - it has a YAML error and your version would be lost.");
            return;
        }
        try {
            file.getParentFile().mkdirs();
            // Writes the in-memory config, including filled-in defaults and their comments.
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().warning("Konnte " + realPath + " nicht schreiben: " + e);
        }
    }

    public File file() {
        return file;
    }

    public String path() {
        return path;
    }

    /** Where this file really lives, relative to the plugin folder. For messages that have to name the file. */
    public String realPath() {
        return realPath;
    }
}
