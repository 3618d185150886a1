/*
 * menus.placeholderapi in config.yml: on, another plug-in's placeholder in a menu file is filled
 * through PlaceholderAPI; off, it stays as written.
 */
package net.beltaza.mobtoggle;

import static net.beltaza.mobtoggle.Harness.assertHas;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MenuPlaceholderTest {

    @Test
    void menuTextsGoThroughPlaceholderApiOnlyWhenConfigured(@TempDir File dir) throws Exception {
        Harness h = new Harness(dir).start(true);
        // edit throws an AssertionError when the text is absent, so this expects the shipped
        // menu's close item to have its action at exactly six spaces of indent; the new lore line
        // goes just above it.
        h.edit("lang/EN/menu-mobtoggle.yml", "      action: close",
                "      lore:\n        - \"Players saved: %skmobtoggle_players%\"\n      action: close");
        // The reload makes the running server read the edited menu file. Alex's one switch is
        // expected to make him the single saved player, so the placeholder should read 1.
        String out = h.run("mobtoggle reload", "join Alex", "as Alex mobtoggle visible", "as Alex mobtoggle", "inv Alex");
        assertHas(out, "Players saved: 1");

        h.stop();
        // The server is stopped first so that the changed setting is read on the next start.
        // start(true) keeps PlaceholderAPI present, so only the setting differs between the two
        // runs.
        h.edit("config.yml", "placeholderapi: true", "placeholderapi: false");
        assertHas(h.start(true).run("join Alex", "as Alex mobtoggle", "inv Alex"), "Players saved: %skmobtoggle_players%");
        h.stop();
    }
}
