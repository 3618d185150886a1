/*
 * Enabling the plug-in on a fresh server, in a JVM of its own so that ConfigFile writes
 * config.yml for the first time.
 */
package net.beltaza.mobtoggle;

import static net.beltaza.mobtoggle.Harness.assertHas;
import static net.beltaza.mobtoggle.Harness.assertLacks;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {

    @Test
    void enablingWritesTheFilesAndRegistersTheCommandWithoutPlaceholderApi(@TempDir File dir) {
        Harness h = new Harness(dir).start(false);
        String log = h.log();
        assertHas(log, "SKMobToggle ready - radius 50, 1 mob group(s), 3 spawn reason(s), checked every 20 tick(s).");
        assertLacks(log, "WARNING", "SEVERE", "PlaceholderAPI hooked");
        for (String file : List.of("config.yml", "mobs.yml", "lang/EN/settings.yml", "lang/EN/menu-mobtoggle.yml")) {
            assertTrue(new File(h.data, file).isFile(), file);
        }
        assertHas(h.run("join Alex", "as Alex mobtoggle status"), "[to Alex] [MobToggle] Your mob switches:");
        h.stop();
    }
}
