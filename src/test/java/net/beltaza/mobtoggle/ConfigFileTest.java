/*
 * ConfigFile's rules on a server that already has files, in a JVM of its own so that the
 * language is read fresh: keys filled in, a broken file left alone, an old settings.yml moved
 * and a missing translation falling back to English; once fixed, a load fills it in again.
 */
package net.beltaza.mobtoggle;

import static net.beltaza.mobtoggle.Harness.assertHas;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;

import net.beltaza.mobtoggle.lib.config.ConfigFile;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigFileTest {

    @Test
    void filesAreFilledInMovedOrLeftAlone(@TempDir File dir) throws Exception {
        Harness h = new Harness(dir);
        h.write("config.yml", "language: DE\n");
        h.write("settings.yml", "radius: 30\n");
        h.write("mobs.yml", "groups:\n  animals: true\n");
        h.write("lang/DE/menu-mobtoggle.yml", "menu: [\n");
        h.start(true);

        String log = h.log();
        assertHas(log, "ready - radius 50, 2 mob group(s), 3 spawn reason(s)", "menu-mobtoggle.yml has a YAML error");
        assertEquals(1, log.split("No DE translation shipped").length - 1);
        assertHas(h.read("lang/EN/settings.yml"), "radius: 30");
        assertFalse(new File(h.data, "settings.yml").exists());
        assertHas(h.read("mobs.yml"), "animals: true", "hostile: true", "NATURAL");
        assertEquals("menu: [\n", h.read("lang/DE/menu-mobtoggle.yml"));
        assertHas(h.run("join Alex", "as Alex mobtoggle", "inv Alex"), "title: Mobs around Alex");

        ConfigFile menu = new ConfigFile(Bukkit.getPluginManager().getPlugin("SKMobToggle"), "menu-mobtoggle.yml");
        menu.load(true);
        h.write("lang/DE/menu-mobtoggle.yml", "menu: {}\n");
        menu.load(true);
        assertHas(h.read("lang/DE/menu-mobtoggle.yml"), "layout");
        h.stop();
    }
}
