/*
 * One test a job of the plug-in, each driving it through the stand-in server's console as a
 * player or the console would, and reading what they are shown.
 */
package net.beltaza.mobtoggle;

import static net.beltaza.mobtoggle.Harness.assertHas;
import static net.beltaza.mobtoggle.Harness.assertLacks;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MobToggleTest {

    @TempDir
    File dir;

    Harness h;

    @BeforeEach
    void start() {
        // @TempDir gives each test a fresh folder, so file edits and saved switches never carry
        // over from one test to the next.
        h = new Harness(dir).start(true);
        h.run("join Alex 0 64 0", "join Bo 0 64 0");
    }

    @AfterEach
    void stop() {
        h.stop();
    }

    @Test
    void visibleHidesNearbyMobsFromThatPlayerOnly() {
        String out = h.run("as Alex mobtoggle visible",
                "spawn ZOMBIE 5 64 0", "spawn WITHER 5 64 0", "spawn COW 5 64 0",
                "spawn ZOMBIE 70 64 0", "spawn ZOMBIE 0 64 5", "tick", "look Alex", "look Bo");
        // Entities are numbered in spawn order. #4 stands 70 blocks away, outside the radius of
        // 50, so it stays seen. #2 and #3 are expected to be seen because their kinds are not
        // hidden by default.
        assertHas(out, "#1 ZOMBIE hidden", "#2 WITHER seen", "#3 COW seen", "#4 ZOMBIE seen", "#5 ZOMBIE hidden");
        // Bo's look follows Alex's, whose last line is #5.
        assertLacks(out.substring(out.indexOf("#5 ZOMBIE hidden") + 16), "hidden");

        // With #1 gone, only #5 is still hidden.
        assertHas(h.run("kill 1", "as Alex mobtoggle status"), "1 mob(s) hidden");
        // A second visible flips the switch back, so #5 is shown again.
        assertHas(h.run("as Alex mobtoggle visible", "tick", "look Alex"), "#5 ZOMBIE seen");

        h.run("as Alex mobtoggle visible", "tick");
        // The third flip turns hiding on again. After a rejoin the count is 0, so the hidden set
        // is not expected to survive a quit.
        assertHas(h.run("quit Alex", "join Alex 0 64 0", "as Alex mobtoggle status"), "0 mob(s) hidden");
    }

    @Test
    void spawningCancelsListedSpawnsWithinTheRadius() throws Exception {
        String out = h.run("as Alex mobtoggle spawning", "tick",
                "spawn ZOMBIE 5 64 0", "spawn ZOMBIE 100 64 0", "spawn ZOMBIE 5 64 0 SPAWNER_EGG", "spawn COW 5 64 0");
        // Only the first zombie is cancelled, and a cancelled spawn takes no number. The zombie at
        // x=100 is outside the radius, the SPAWNER_EGG reason is not listed, and cows are not a
        // listed group.
        assertHas(out, "spawn of ZOMBIE cancelled", "spawned ZOMBIE #1", "spawned ZOMBIE #2", "spawned COW #3");

        h.edit("lang/EN/settings.yml", "server-wide: false", "server-wide: true");
        // server-wide reaches past the radius, so the far zombie is now cancelled as well.
        assertHas(h.run("mobtoggle reload", "spawn ZOMBIE 100 64 0"), "spawn of ZOMBIE cancelled");
    }

    @Test
    void menuShowsAndFlipsTheSwitches() throws Exception {
        String out = h.run("as Alex mobtoggle", "inv Alex");
        assertHas(out, "title: Mobs around Alex",
                "slot 11: ZOMBIE_HEAD \"Mob spawning\" | Let mobs spawn within 50 blocks. | Switched on - click to switch off",
                "slot 15: ENDER_EYE \"Visible mobs\" | See the mobs around you: on | Hidden right now: 0",
                "slot 26: BARRIER \"Close\"");
        // The menu has three rows, slots 0 to 26, so nothing is drawn at 27.
        assertLacks(out, "slot 27");

        out = h.run("click Alex 11", "inv Alex");
        assertHas(out, "[to Alex] [MobToggle] Mob spawning switched off.", "Switched off - click to switch on");
        // Slot 38 lies in Alex's own inventory below the menu. The click is cancelled there, and
        // spawning stays off after the click on slot 11.
        assertLacks(h.run("click Alex 38", "as Alex mobtoggle status"), "[to Alex] [MobToggle] Mob spawning switched", "Mob spawning: on");
        assertHas(h.run("click Alex 26", "inv Alex"), "Alex has no inventory open");

        h.edit("lang/EN/settings.yml", "  visible:\n    enabled: true", "  visible:\n    enabled: false");
        out = h.run("mobtoggle reload", "as Alex mobtoggle", "inv Alex", "click Alex 15");
        // With the switch off server-wide, its slot shows a pane and a click on it only explains
        // why.
        assertHas(out, "slot 15: GRAY_STAINED_GLASS_PANE", "Visible mobs is switched off on this server.");
    }

    @Test
    void statusListsEnabledSwitchesAndTheRadius() {
        String out = h.run("as Alex mobtoggle visible", "spawn ZOMBIE 5 64 0", "tick", "as Alex mobtoggle status");
        assertHas(out, "Your mob switches:", "Mob spawning: on", "Visible mobs: off",
                "Radius 50 blocks - 1 mob(s) hidden from you.");
    }

    @Test
    void reloadNeedsThePermissionAndRereadsAllFiles() throws Exception {
        // Bo is not op, so he is refused.
        assertHas(h.run("as Bo mobtoggle reload"), "[to Bo] [MobToggle] You may not do that.");
        h.edit("lang/EN/settings.yml", "radius: 50", "radius: 20");
        h.edit("lang/EN/settings.yml", "update-interval: 20", "update-interval: 40");
        // With animals on, Bo's spawning switch is expected to cancel the cow.
        h.edit("mobs.yml", "animals: false", "animals: true");
        h.edit("lang/EN/menu-mobtoggle.yml", "Mobs around", "Mob menu of");
        String out = h.run("mobtoggle reload", "as Bo mobtoggle spawning", "tick", "spawn COW 5 64 0",
                "as Bo mobtoggle", "inv Bo");
        assertHas(out, "[to CONSOLE] Reloaded - radius 20, checked every 40 tick(s).",
                "spawn of COW cancelled", "title: Mob menu of Bo");
    }

    @Test
    void tabCompletionOffersWhatTheSenderMayUse() {
        assertHas(h.run("tab Bo mobtoggle "), "completions: [spawning, visible, status]");
        assertHas(h.run("tab Bo mobtoggle s"), "completions: [spawning, status]");
        // Bo may not reload, so nothing is offered for "re". After op, upper-case "RE" still
        // matches reload.
        assertHas(h.run("tab Bo mobtoggle re"), "completions: []");
        assertHas(h.run("op Bo", "tab Bo mobtoggle RE"), "completions: [reload]");
    }

    @Test
    void placeholdersAnswerForAPlayer() {
        String out = h.run("as Alex mobtoggle visible", "spawn ZOMBIE 5 64 0", "tick",
                "papi Alex %skmobtoggle_visible% %skmobtoggle_visible_status% %skmobtoggle_radius%"
                        + " %skmobtoggle_hidden% %skmobtoggle_players% %skmobtoggle_nope%");
        // The visible switch reads false and off while Alex hides mobs. Alex is the only saved
        // player, and the unknown placeholder stays as written.
        assertHas(out, "false off 50 1 1 %skmobtoggle_nope%");
    }

    @Test
    void messagesGoToActionBarChatOrNowhere() throws Exception {
        assertHas(h.run("op Alex", "as Alex mobtoggle reload"), "[action bar to Alex] Reloaded - radius 50");
        // Both the subcommand and the bare command need a player.
        assertHas(h.run("mobtoggle status", "mobtoggle"), "[to CONSOLE] [MobToggle] Only players can use this.");
        String out = h.run("as Alex mobtoggle status", "as Alex mobtoggle what");
        assertHas(out, "[to Alex] [MobToggle] Your mob switches:", "[to Alex] /mobtoggle - open the menu");

        h.edit("lang/EN/settings.yml", "\"&eYour mob switches:\"", "\"\"");
        // An empty message is not sent at all.
        assertLacks(h.run("mobtoggle reload", "as Alex mobtoggle status"), "Your mob switches");
    }
}
