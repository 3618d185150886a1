/*
 * Keeps plugin data in one YAML file in the plugin folder, laid out <ns>.<key>.<field>: value.
 * Every value is a string, so the file reads the same whatever wrote it. The whole file lives in
 * memory; writes change memory only, and flush writes the file. Every method is synchronized,
 * because the store writes from its own thread while the main thread reads. A file that could not
 * be read is never written over, so a typo does not cost the players their choices.
 */
package net.beltaza.mobtoggle.lib.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Namespaced string maps, saved as YAML.
 */
public final class Storage {

    private final File file;
    private final YamlConfiguration yaml = new YamlConfiguration();
    /** Set when the file could not be read; flush then refuses to write. */
    private final boolean kaputt;

    Storage(File file, Logger logger) {
        this.file = file;
        boolean broken = false;
        if (file.isFile()) {
            try {
                yaml.load(file);
            } catch (IOException | InvalidConfigurationException e) {
                broken = true;
                logger.severe(file.getName() + " could not be read and will NOT be written over: " + e.getMessage());
            }
        }
        this.kaputt = broken;
    }

    /** Every key of the namespace with its fields; a copy, so the caller may keep it. */
    public synchronized Map<String, Map<String, String>> readAll(String ns) {
        Map<String, Map<String, String>> all = new LinkedHashMap<>();
        ConfigurationSection section = yaml.getConfigurationSection(ns);
        if (section == null) return all;
        for (String key : section.getKeys(false)) {
            Map<String, String> fields = new LinkedHashMap<>();
            ConfigurationSection entry = section.getConfigurationSection(key);
            if (entry != null) {
                for (String field : entry.getKeys(false)) fields.put(field, entry.getString(field));
            }
            all.put(key, fields);
        }
        return all;
    }

    /** Replaces the key's fields as a whole. */
    public synchronized void write(String ns, String key, Map<String, String> fields) {
        yaml.set(ns + "." + key, null);
        fields.forEach((field, value) -> yaml.set(ns + "." + key + "." + field, value));
    }

    public synchronized void delete(String ns, String key) {
        yaml.set(ns + "." + key, null);
    }

    /** Writes the file; a failure is thrown, so the caller can try again later. */
    public synchronized void flush() {
        if (kaputt) throw new IllegalStateException(file.getName() + " had a read error - not writing over it");
        try {
            yaml.save(file);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not write " + file, e);
        }
    }

    /** Nothing stays open between flushes, so there is nothing to release. */
    public synchronized void close() {}
}
