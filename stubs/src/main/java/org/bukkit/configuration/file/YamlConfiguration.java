/*
 * Stand-in for the Paper server API, through SnakeYAML; sections are instances too. Non-string keys
 * are kept as String.valueOf(key) ("on:" is "true"); null values are dropped; comments are kept in
 * memory only, never read or written.
 */
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;

import org.bukkit.configuration.*;
import org.yaml.snakeyaml.*;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration implements ConfigurationSection {
    private final Map<String, Object> map = new LinkedHashMap<>();
    private final Map<String, List<String>> comments = new HashMap<>();

    public void load(File file) throws IOException, InvalidConfigurationException {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            load(reader);
        }
    }

    public void load(Reader reader) throws IOException, InvalidConfigurationException {
        StringWriter text = new StringWriter();
        reader.transferTo(text);
        Object root;
        try {
            root = new Yaml(new SafeConstructor(new LoaderOptions())).load(text.toString());
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e.getMessage());
        }
        if (root != null && !(root instanceof Map)) throw new InvalidConfigurationException("The top level is not a map");
        map.clear();
        if (root != null) fill((Map<?, ?>) root);
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), new Yaml(options).dump(toMap()), StandardCharsets.UTF_8);
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (IOException | InvalidConfigurationException e) {
            // Prints to standard error, whereas Bukkit logs this at SEVERE through the server
            // logger; either way the empty configuration is returned.
            System.err.println("Cannot load " + file + ": " + e);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException e) {
            // Printed here too, not logged as Bukkit does.
            System.err.println("Cannot load configuration: " + e);
        }
        return config;
    }

    private void fill(Map<?, ?> in) {
        in.forEach((k, v) -> {
            if (v != null) map.put(String.valueOf(k), wrap(v));
        });
    }

    /** A Map or a section becomes a new section. */
    private static Object wrap(Object value) {
        if (value instanceof YamlConfiguration section) value = section.toMap();
        if (!(value instanceof Map<?, ?> in)) return value;
        YamlConfiguration section = new YamlConfiguration();
        section.fill(in);
        return section;
    }

    private Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((k, v) -> out.put(k, v instanceof YamlConfiguration s ? s.toMap() : v));
        return out;
    }

    /** The section that holds the path's last key (created on demand). */
    private YamlConfiguration parent(String path, boolean create) {
        YamlConfiguration section = this;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = section.map.get(keys[i]);
            if (!(next instanceof YamlConfiguration)) {
                if (!create) return null;
                next = new YamlConfiguration();
                section.map.put(keys[i], next);
            }
            section = (YamlConfiguration) next;
        }
        return section;
    }

    private static String last(String path) { return path.substring(path.lastIndexOf('.') + 1); }

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        collect("", deep, keys);
        return keys;
    }

    private void collect(String prefix, boolean deep, Set<String> keys) {
        map.forEach((k, v) -> {
            keys.add(prefix + k);
            if (deep && v instanceof YamlConfiguration s) s.collect(prefix + k + ".", true, keys);
        });
    }

    public boolean contains(String path) { return get(path) != null; }
    public Object get(String path) { return get(path, null); }

    /**
     * An empty path yields def here, whereas Bukkit returns the section itself.
     */
    public Object get(String path, Object def) {
        YamlConfiguration section = parent(path, false);
        Object value = section == null ? null : section.map.get(last(path));
        return value == null ? def : value;
    }

    public void set(String path, Object value) {
        YamlConfiguration section = parent(path, value != null);
        if (value != null) section.map.put(last(path), wrap(value));
        else if (section != null) section.map.remove(last(path));
    }

    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    public boolean getBoolean(String path) { return getBoolean(path, false); }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }
    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number n ? n.doubleValue() : def;
    }

    public long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }

    public List<String> getStringList(String path) {
        List<?> list = get(path) instanceof List<?> l ? l : List.of();
        // Any non-null item becomes text, sections and maps included; Bukkit keeps only strings
        // and primitive wrappers.
        return new ArrayList<>(list.stream().filter(Objects::nonNull).map(Object::toString).toList());
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection s ? s : null;
    }

    public boolean isConfigurationSection(String path) { return get(path) instanceof ConfigurationSection; }
    public List<String> getComments(String path) { return comments.getOrDefault(path, List.of()); }

    public void setComments(String path, List<String> lines) {
        comments.put(path, lines == null ? List.of() : new ArrayList<>(lines));
    }
}
