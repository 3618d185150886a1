/*
 * Starts the stand-in server with the plug-in from the classpath in a test's own folder and
 * collects what it prints, colour codes stripped, so a test reads what a player or the console
 * would see.
 */
package net.beltaza.mobtoggle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.StandinServer;

final class Harness {

    final File dir;
    final File data;
    private ByteArrayOutputStream buffer;
    private StandinServer server;
    private int seen;

    Harness(File dir) {
        this.dir = dir;
        this.data = new File(dir, "plugins/SKMobToggle");
    }

    Harness start(boolean placeholderApi) {
        buffer = new ByteArrayOutputStream();
        seen = 0;
        server = new StandinServer(dir, placeholderApi, new PrintStream(buffer, true, StandardCharsets.UTF_8));
        server.loadFromClasspath();
        return this;
    }

    /** Everything printed since the server started. */
    String log() {
        return buffer.toString(StandardCharsets.UTF_8).replaceAll("\u00a7.", "");
    }

    /** Everything printed since the last call. */
    String out() {
        String all = log();
        String fresh = all.substring(seen);
        seen = all.length();
        return fresh;
    }

    /** Runs console lines and answers what they printed. */
    String run(String... lines) {
        out();
        for (String line : lines) server.line(line);
        return out();
    }

    void stop() {
        server.stop();
    }

    /** Replaces text in a file of the data folder. */
    void edit(String file, String from, String to) throws IOException {
        File target = new File(data, file);
        String text = Files.readString(target.toPath());
        if (!text.contains(from)) throw new AssertionError(file + " lacks " + from);
        Files.writeString(target.toPath(), text.replace(from, to));
    }

    static void assertHas(String out, String... parts) {
        for (String part : parts) {
            if (!out.contains(part)) throw new AssertionError("missing <" + part + "> in:\n" + out);
        }
    }

    static void assertLacks(String out, String... parts) {
        for (String part : parts) {
            if (out.contains(part)) throw new AssertionError("unexpected <" + part + "> in:\n" + out);
        }
    }

    void write(String file, String text) throws IOException {
        File target = new File(data, file);
        target.getParentFile().mkdirs();
        Files.writeString(target.toPath(), text);
    }

    String read(String file) throws IOException {
        File target = new File(data, file);
        return target.isFile() ? Files.readString(target.toPath()) : "";
    }
}
