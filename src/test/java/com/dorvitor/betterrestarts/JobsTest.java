/*
 * End-to-end tests that load the plug-in into a test server and send it commands as the console or
 * as a player. They advance the server by ticks or by real time, then compare the lines each
 * sender received, written as 'chat:', 'title:', 'action bar:', 'sound:' or 'kick:' text. Each
 * test calls start first. The helpers ticks, seconds and until drive the scheduler, and last and
 * saw read what a sender received.
 */
package com.dorvitor.betterrestarts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvitor.betterrestarts.command.RestartCommand;
import com.dorvitor.betterrestarts.metrics.Stats;
import com.dorvitor.betterrestarts.restart.Countdown;
import com.dorvitor.betterrestarts.restart.Method;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.bstats.charts.CustomChart;
import org.bukkit.command.Command;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.PanelStandIn;
import standin.Sender;
import standin.StandInPlayer;
import standin.StandInServer;

// Each job of shared/JOBS.md, through the plug-in as the stand-in server loads it.
class JobsTest {

    /**
     * JUnit gives each test a new temporary directory. Tests that start more than one server move
     * this to a subfolder first, so each start gets its own data folder.
     */
    @TempDir
    File folder;
    StandInServer server;
    BetterRestarts plugin;
    StandInPlayer alice;

    // Starts a server whose config.yml holds config, or the bundled one when null, and lets alice in.
    void start(String config) throws Exception {
        // A new server on each call, so a second start in one test shares nothing with the first.
        server = new StandInServer();
        if (config != null) {
            File file = new File(folder, "BetterRestarts/config.yml");
            file.getParentFile().mkdirs();
            // Written before load, so on enable the plug-in finds this config instead of writing
            // the bundled one.
            Files.writeString(file.toPath(), config);
        }
        plugin = (BetterRestarts) server.load(getClass().getClassLoader(), folder);
        // In these tests a player joined with true may run every action. A player joined with
        // false has only the permissions added to it.
        alice = server.join("alice", true);
    }

    void ticks(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
        }
    }

    // Ticks twenty times a second, as a server does, for the countdown's real time.
    void seconds(double seconds) throws InterruptedException {
        // The end is worked out once, so time spent inside tick counts too; 2.2 seconds gives at
        // most about 44 ticks.
        long end = System.nanoTime() + (long) (seconds * 1e9);
        while (System.nanoTime() < end) {
            server.tick();
            Thread.sleep(50);
        }
    }

    // Ticks in real time until the condition holds, for at most eight seconds.
    void until(BooleanSupplier condition) throws InterruptedException {
        // 160 rounds of 0.05 seconds make the eight seconds. When the condition never holds, the
        // loop returns without failing and leaves the assertions after it to fail.
        for (int wait = 0; wait < 160 && !condition.getAsBoolean(); wait++) {
            seconds(0.05);
        }
    }

    String last(Sender sender) {
        // Throws when the sender has received nothing yet.
        return sender.received().get(sender.received().size() - 1);
    }

    boolean saw(Sender sender, String line) {
        // The whole line must match exactly, prefix included.
        return sender.received().contains(line);
    }

    @Test
    void enableWritesTheFilesAndRegistersTheCommandDisableUnregistersIt() throws Exception {
        start(null);
        assertTrue(new File(folder, "BetterRestarts/config.yml").isFile());
        assertTrue(new File(folder, "BetterRestarts/lang/en.yml").isFile());
        // With a null config the bundled settings apply, so the command keeps the name restart.
        Command command = server.getCommandMap().getCommand("restart");
        assertInstanceOf(RestartCommand.class, command);
        // The plain label and the namespaced label must resolve to the same command object.
        assertSame(command, server.getCommandMap().getCommand("betterrestarts:restart"));

        // A one-second countdown is started and the server is shut down. Waiting past that second
        // checks that disabling ended the countdown, since the player never gets the restart line.
        server.handle("restart 1s");
        server.shutdown();
        seconds(2.2);
        assertFalse(command.isRegistered());
        assertFalse(saw(alice, "chat: The server is restarting now."));
    }

    @Test
    void builtInRestartStaysWhenReplacingIsOff() throws Exception {
        // With replace-built-in false the server's own restart keeps its name, and the plug-in's
        // command is reached through its alias.
        start("command: {replace-built-in: false, aliases: [reboot]}\n");
        assertInstanceOf(org.spigotmc.RestartCommand.class, server.getCommandMap().getCommand("restart"));
        assertInstanceOf(RestartCommand.class, server.getCommandMap().getCommand("reboot"));
    }

    @Test
    void scheduleAnnouncesToEveryoneAndNowRestartsAtOnce() throws Exception {
        // A title mark at 1m lies above a 30-second countdown, so the countdown shows a title as
        // it is scheduled.
        start("announcements: {titles-at: [1m]}\n");
        StandInPlayer bob = server.join("bob", true);
        server.handle("alice: /restart 30s maintenance");
        // One tick lets the per-player title and sound tasks run. Its times 5/60/10 are the
        // default announce fade-in, stay and fade-out.
        ticks(1);
        for (Sender sender : List.of(alice, bob)) {
            assertTrue(saw(sender, "chat: The server restarts in 30s: maintenance"));
            assertTrue(saw(sender, "title: Restart in 30s | maintenance (5/60/10 ticks)"));
            assertTrue(saw(sender, "action bar: Restart in 30s (maintenance)"));
        }
        assertTrue(saw(server.getConsoleSender(), "chat: The server restarts in 30s: maintenance"));

        // 'now' is 0 seconds, so the restart line goes out at once; 61 ticks are then enough for
        // the server to stop with the default settings.
        server.handle("restart now");
        assertTrue(saw(bob, "chat: The server is restarting now."));
        ticks(61);
        assertTrue(server.stopped());
    }

    @Test
    void adjustmentsChangeTheRunningCountdown() throws Exception {
        start(null);
        server.handle("restart +1m");
        // An adjustment with nothing counting down is refused.
        assertEquals("chat: No restart is counting down.", last(server.getConsoleSender()));
        server.handle("restart 5m update");
        server.handle("restart -2m");
        // 5m minus 2m leaves 3m.
        assertTrue(saw(server.getConsoleSender(), "chat: The restart moves from 5m to 3m."));
        server.handle("restart -3m");
        // 3m minus 3m would leave zero, which is refused rather than treated as a restart now.
        assertEquals("chat: That would end the countdown; use a smaller change or now.", last(server.getConsoleSender()));
        server.handle("restart +1m");
        // A plain time while a countdown runs sets its new length. The reason update carries over
        // because none is given.
        server.handle("restart 10m");
        assertTrue(saw(alice, "chat: The server restarts in 10m: update"));
        assertEquals("update", plugin.manager().active().orElseThrow().reason());
    }

    @Test
    void mistakesAreAnswered() throws Exception {
        // max-time 1h is the limit that the 2h request goes over.
        start("max-time: 1h\n");
        // This player holds only the status permission, so scheduling is refused and nothing
        // starts.
        StandInPlayer bob = server.join("bob", false);
        bob.permissions.add("betterrestarts.status");
        server.handle("alice: /restart");
        assertEquals("chat: Usage: /restart <time|+time|-time|cancel|status|reload> [reason]", last(alice));
        server.handle("alice: /restart soon");
        assertEquals("chat: 'soon' is not a time. Try /restart 5m, 1h30m or now.", last(alice));
        server.handle("alice: /restart 2h");
        assertEquals("chat: That is longer than the limit of 1h.", last(alice));
        server.handle("bob: /restart 5m");
        assertEquals("chat: You do not have permission to do that.", last(bob));
        assertTrue(plugin.manager().active().isEmpty());
    }

    @Test
    void cancelStopsTheCountdownAndSaysWho() throws Exception {
        start(null);
        server.handle("alice: /restart cancel");
        assertEquals("chat: No restart is counting down.", last(alice));
        server.handle("restart 5m");
        // A real cancel is broadcast with the player's name, so the console sees it too.
        server.handle("alice: /restart cancel");
        assertEquals("chat: The restart was cancelled by alice.", last(server.getConsoleSender()));
        assertTrue(plugin.manager().active().isEmpty());
    }

    @Test
    void statusShowsTheCountdownAndTheNextAutomaticRestart() throws Exception {
        start("schedule: {enabled: true, timezone: Asia/Tokyo, times: ['04:00']}\n");
        server.handle("alice: /restart status");
        // With nothing counting down, the answer is two lines, so the no-countdown line is second
        // to last.
        assertEquals("chat: No restart is counting down.", alice.received().get(alice.received().size() - 2));
        // Asia/Tokyo shows as JST. The date depends on when the test runs, so only its shape is
        // checked.
        assertTrue(last(alice).matches("chat: The next automatic restart is at \\d{4}-\\d\\d-\\d\\d 04:00 JST\\."), last(alice));
        server.handle("restart 90s");
        server.handle("alice: /restart status");
        // 90 seconds is shown compacted as 1m30s; a reason, when there is one, follows a colon.
        assertTrue(saw(alice, "chat: The server restarts in 1m30s."));
        server.handle("restart 2m backup");
        server.handle("alice: /restart status");
        assertTrue(saw(alice, "chat: The server restarts in 2m: backup"));
    }

    @Test
    void reloadReadsTheConfigAndTheLanguageFileAgain() throws Exception {
        start(null);
        // Both files are overwritten after enable. The new language file holds only the reloaded
        // key, and the answer must come from it; max-time 1m must now refuse 2m.
        Files.writeString(new File(folder, "BetterRestarts/config.yml").toPath(), "max-time: 1m\n");
        Files.writeString(new File(folder, "BetterRestarts/lang/en.yml").toPath(), "reloaded: 'Fresh.'\n");
        server.handle("alice: /restart reload");
        assertEquals("chat: Fresh.", last(alice));
        server.handle("alice: /restart 2m");
        assertEquals("chat: That is longer than the limit of 1m.", last(alice));
    }

    @Test
    void tabCompletionOffersWhatTheSenderMayRun() throws Exception {
        start(null);
        StandInPlayer bob = server.join("bob", false);
        bob.permissions.add("betterrestarts.status");
        // A sender is offered only what it may run.
        assertEquals(List.of("status"), server.getCommandMap().tabComplete(bob, "restart "));
        List<String> idle = server.getCommandMap().tabComplete(alice, "restart ");
        // With nothing counting down, times are offered but adjustments such as +5m are not.
        assertTrue(idle.containsAll(List.of("now", "5m", "cancel", "status", "reload")) && !idle.contains("+5m"), idle.toString());
        server.handle("restart 5m");
        assertEquals(List.of("+1m", "+5m", "+10m"), server.getCommandMap().tabComplete(alice, "restart +"));
        // A typed 2 is offered with each unit s, m, h and d.
        assertEquals(List.of("2s", "2m", "2h", "2d"), server.getCommandMap().tabComplete(alice, "restart 2"));
    }

    @Test
    void countdownRemindsAndCountsTheLastSeconds() throws Exception {
        // Chat is set at 2s, titles at 3s and the countdown from 1. The countdown stay of 2
        // appears as 40 in 0/40/2, twenty ticks to a second, and urgent ticks play at pitch 2.0.
        start("announcements: {chat-at: [2s], titles-at: [3s], countdown-from: 1}\n"
                + "title-times: {countdown: {stay: 2}}\nsounds: {urgent-pitch: 2.0}\n");
        server.handle("restart 3s");
        until(() -> saw(alice, "title: 1s | until the restart (0/40/2 ticks)"));
        assertTrue(saw(alice, "title: Restart in 3s | Please finish what you are doing (5/60/10 ticks)"));
        assertTrue(saw(alice, "chat: The server restarts in 2s."));
        assertTrue(saw(alice, "action bar: Restart in 1s"));
        assertTrue(saw(alice, "title: 1s | until the restart (0/40/2 ticks)"));
        assertTrue(saw(alice, "sound: block.note_block.pling volume 1.0 pitch 2.0"));
        // The countdown starts at 1, so no countdown title reads 2s.
        assertFalse(saw(alice, "title: 2s | until the restart (0/40/2 ticks)"));
    }

    @Test
    void countdownShowsOnlyWhatTheSettingsAllow() throws Exception {
        // Every channel and sound is off. Waiting 2.2 seconds stops before the 3-second end, where
        // the restart line would be broadcast anyway.
        start("announcements: {chat: false, titles: false, action-bar: false, titles-at: [1m], chat-at: [2s]}\n"
                + "sounds: {enabled: false}\n");
        server.handle("restart 3s");
        seconds(2.2);
        assertEquals(List.of(), alice.received());
    }

    @Test
    void theEndKicksEveryoneAndRestartsByTheMethod() throws Exception {
        // The panel accepts the key 'key', which the config below gives as api-key; its port is
        // read back with port().
        PanelStandIn panel = new PanelStandIn(0, "key");
        try {
            for (Method method : Method.values()) {
                // Each method gets its own subfolder, so each start writes a new config.
                folder = new File(folder, method.name());
                // The COMMAND method runs 'restart status', and its no-countdown answer on the
                // console shows that it ran.
                start("restart: {method: " + method + ", delay-ticks: 5, command: 'restart status',"
                        + " panel: {url: 'http://localhost:" + panel.port() + "/', server-id: lobby, api-key: key}}\n");
                server.handle("restart now");
                // Six ticks pass the five-tick delay: the finish sound and the kick have come, and
                // the server is empty before the method acts.
                ticks(6);
                assertTrue(saw(alice, "sound: entity.ender_dragon.growl volume 1.0 pitch 1.0"));
                assertEquals("kick: The server is restarting. Please join again in a minute.", last(alice));
                assertTrue(server.getOnlinePlayers().isEmpty());
                ticks(20);
                // Only SHUTDOWN and SPIGOT stop the server, and only SPIGOT restarts it.
                assertEquals(method == Method.SHUTDOWN || method == Method.SPIGOT, server.stopped(), method.name());
                assertEquals(method == Method.SPIGOT, server.restarted(), method.name());
                assertEquals(method == Method.COMMAND, saw(server.getConsoleSender(), "chat: No restart is counting down."));
            }
            // The panel's signal is waited for in real time rather than counted in ticks.
            until(() -> !panel.signals().isEmpty());
            assertEquals(List.of("lobby restart"), panel.signals());
        } finally {
            panel.stop();
        }
    }

    @Test
    void panelFallsBackToShutdownWhenIncompleteOrRefused() throws Exception {
        PanelStandIn panel = new PanelStandIn(0, "key");
        try {
            // Without an api-key the panel settings are incomplete, so the server is stopped
            // instead.
            start("restart: {method: panel, delay-ticks: 1, panel: {url: 'http://localhost:" + panel.port() + "', server-id: lobby}}\n");
            server.handle("restart now");
            ticks(21);
            assertTrue(server.stopped());

            folder = new File(folder, "refused");
            start("restart: {method: panel, delay-ticks: 1, panel: {url: 'http://localhost:" + panel.port()
                    + "', server-id: lobby, api-key: wrong}}\n");
            server.handle("restart now");
            ticks(21);
            // A refused key is known only once the request returns, so the stop is awaited in real
            // time, and the panel records no signal.
            until(server::stopped);
            assertTrue(server.stopped());
            assertTrue(panel.signals().isEmpty());
        } finally {
            panel.stop();
        }
    }

    @Test
    void automaticRestartArmsOnlyForAWindowStillAheadAndNotAgainAfterCancel() throws Exception {
        // base is cut to whole seconds, so the times written into the config have no fraction.
        Instant base = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        LocalTime open = LocalTime.ofInstant(base.plusSeconds(3), ZoneOffset.UTC);
        LocalTime ahead = LocalTime.ofInstant(base.plusSeconds(8), ZoneOffset.UTC);
        // With announce-before 3s, the time 3 seconds ahead is already inside its window at start.
        // The time 8 seconds ahead has a window that opens 5 seconds after base.
        start("schedule: {enabled: true, timezone: UTC, announce-before: 3s, reason: nightly, times: ['"
                + open + "', '" + ahead + "']}\n");
        until(() -> plugin.manager().active().isPresent());
        Countdown countdown = plugin.manager().active().orElseThrow();
        assertTrue(Instant.now().isAfter(base.plusSeconds(3)), "armed for the window open at start");
        assertTrue(countdown.automatic() && countdown.remaining() <= 3);
        assertEquals("nightly", countdown.reason());
        server.handle("restart cancel");
        // Waiting 1.2 seconds after the cancel checks that the cancelled window is not armed
        // again.
        seconds(1.2);
        assertTrue(plugin.manager().active().isEmpty());
    }

    @Test
    void aPlayerWhoJoinsSeesTheCountdownASecondLater() throws Exception {
        start(null);
        server.handle("restart 1h");
        StandInPlayer bob = server.join("bob", true);
        // 19 ticks show the new player nothing; the 20th, one second after the join, brings the
        // chat and action bar lines.
        ticks(19);
        assertEquals(List.of(), bob.received());
        ticks(1);
        assertTrue(bob.received().containsAll(List.of("chat: The server restarts in 1h.", "action bar: Restart in 1h")));
    }

    @Test
    @SuppressWarnings("unchecked")
    void metricsStartWithChartsReadFromTheLiveSettings() throws Exception {
        start(null);
        // Enabling also writes the bStats config, beside the plug-in's own folder.
        assertTrue(new File(folder, "bStats/config.yml").isFile());
        // The charts read the supplier at each request, so after reloadAll the same chart objects
        // report spigot and enabled.
        Object metrics = Stats.start(plugin, () -> plugin.manager().settings());
        // Reflection reaches the chart list inside the bStats Metrics object through its
        // metricsBase and customCharts fields.
        Field base = metrics.getClass().getDeclaredField("metricsBase");
        base.setAccessible(true);
        Field charts = base.getType().getDeclaredField("customCharts");
        charts.setAccessible(true);
        Collection<CustomChart> all = (Collection<CustomChart>) charts.get(base.get(metrics));
        assertTrue(json(all).contains("\"shutdown\"") && json(all).contains("\"disabled\""), json(all));

        Files.writeString(new File(folder, "BetterRestarts/config.yml").toPath(), "restart: {method: spigot}\nschedule: {enabled: true}\n");
        plugin.reloadAll();
        assertTrue(json(all).contains("\"spigot\"") && json(all).contains("\"enabled\""), json(all));
    }

    private static String json(Collection<CustomChart> charts) {
        // Each chart builds its request JSON with a handler that ignores errors; the texts are
        // joined so the values can be searched for.
        return charts.stream().map(chart -> String.valueOf(chart.getRequestJsonObject((text, error) -> { }, false)))
                .collect(Collectors.joining());
    }

    @Test
    void badValuesAreWarnedAboutAndTheirDefaultsUsed() throws Exception {
        List<String> warnings = new ArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                warnings.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // Warnings are caught from the logger named BetterRestarts. The handler is removed in
        // finally so that later tests do not add to this list.
        Logger.getLogger("BetterRestarts").addHandler(handler);
        try {
            start("max-time: forever\nrestart: {method: teleport}\n"
                    + "announcements: {chat-at: [soon], titles-at: [later]}\n"
                    + "schedule: {timezone: Mars/Base, times: ['25:00'], days: [someday]}\n");
        } finally {
            Logger.getLogger("BetterRestarts").removeHandler(handler);
        }
        for (String bad : List.of("teleport", "forever", "soon", "later", "Mars/Base", "25:00", "someday")) {
            // Each bad value must appear, in quotes, in at least one warning.
            assertTrue(warnings.stream().anyMatch(warning -> warning.contains("'" + bad + "'")), bad + " in " + warnings);
        }
        // The unknown method gives SHUTDOWN, and the bad max-time gives the default 86400 seconds,
        // one day.
        assertEquals(Method.SHUTDOWN, plugin.manager().settings().restart().method());
        assertEquals(86_400, plugin.manager().settings().command().maxSeconds());
    }
}
