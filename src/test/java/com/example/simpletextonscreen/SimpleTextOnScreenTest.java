/*
 * Drives the plug-in end to end: each test builds a server with two online players, loads the
 * compiled plug-in into a temporary data folder, sends command lines as the console or a player,
 * and checks the lines each sender recorded. Scheduled work advances only through ticks, twenty to
 * a second, so timers, repeats and boss bar durations are checked by counting ticks.
 */
package com.example.simpletextonscreen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.StandInServer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The plug-in as the stand-in server loads it from target/classes, with Steve an operator and Alex not. */
class SimpleTextOnScreenTest {
    /**
     * JUnit makes a fresh directory per test; it stays the same when a test calls start() again,
     * so the second load sees the files the first wrote.
     */
    @TempDir
    File folder;
    StandInServer server;
    CommandSender console;
    Player steve, alex;

    @BeforeEach
    void start() throws Exception {
        // Constructing the server also points the static Bukkit entry at it, so the player lookups
        // below must come after this line.
        server = new StandInServer("Steve:op", "Alex");
        // The data folder becomes folder/SimpleTextOnScreen, and onEnable runs inside this call.
        server.load(new File("target/classes"), folder);
        console = server.console;
        steve = Bukkit.getPlayer("Steve");
        alex = Bukkit.getPlayer("Alex");
    }

    private String run(CommandSender sender, String line) {
        server.dispatch(sender, line);
        return last(sender);
    }

    /**
     * Gives an empty string when the sender got nothing, instead of failing on an index.
     */
    private static String last(CommandSender sender) {
        return sender.received.isEmpty() ? "" : sender.received.get(sender.received.size() - 1);
    }

    private void ticks(int count) {
        for (int i = 0; i < count; i++) server.tick();
    }

    @Test
    void enableWritesTheDefaultFilesAndKeepsAnEditedConfig() throws Exception {
        File config = new File(folder, "SimpleTextOnScreen/config.yml");
        assertTrue(new File(folder, "SimpleTextOnScreen/lang.yml").isFile());
        // The edited file leaves out fade-out, and the title below still shows 20 there, so a
        // missing key falls back to a default.
        Files.writeString(config.toPath(), "title:\n  fade-in: 5\n  stay: 100\n");
        server.disable();
        start();
        assertTrue(Files.readString(config.toPath()).contains("stay: 100"));
        run(console, "stos title Steve x");
        assertEquals("title: x | subtitle:  (5/100/20)", last(steve));
    }

    @Test
    void titleFillsPlaceholdersAndColoursForEachPlayer() {
        assertTrue(run(console, "stos title @a &aHi %player_name%").endsWith("2"));
        assertEquals("title: §aHi Steve | subtitle:  (10/70/20)", last(steve));
        assertEquals("title: §aHi Alex | subtitle:  (10/70/20)", last(alex));
    }

    @Test
    void subtitle() {
        run(console, "stos subtitle Alex &bLow");
        assertEquals("title:  | subtitle: §bLow (10/70/20)", last(alex));
    }

    @Test
    void actionbarFillsPlaceholders() {
        run(console, "stos actionbar Steve %max_health% %online%/%max_players% %world% %gamemode% %level%");
        assertEquals("actionbar: 20.0 2/20 world survival 0", last(steve));
    }

    @Test
    void timerCountsDownThenEnds() {
        run(console, "stos timer title Steve 3s Go %time%");
        // Nothing arrives during the command itself; the first title waits for the next tick.
        assertEquals("", last(steve));
        ticks(1);
        assertEquals("title: Go 3с | subtitle:  (10/70/20)", last(steve));
        // One title a second: 3с at tick 1, then 2с at tick 21 and 1с at tick 41.
        ticks(40);
        assertEquals("title: Go 1с | subtitle:  (10/70/20)", last(steve));
        ticks(40);
        // Three titles in all, so after 1с the timer ends without sending another.
        assertEquals(3, steve.received.size());
        assertTrue(run(console, "stos list Steve").contains("нет активных задач"));
    }

    @Test
    void repeatSendsItsCountAnIntervalApart() {
        run(console, "stos repeat Alex 2s 3 Hi");
        // One send in 40 ticks and three by tick 81 means sends on ticks 1, 41 and 81, every 40
        // ticks; the count of 3 then stops it.
        ticks(40);
        assertEquals(List.of("actionbar: Hi"), alex.received);
        ticks(41);
        assertEquals(3, alex.received.size());
        ticks(100);
        assertEquals(3, alex.received.size());
    }

    @Test
    void stopByTypeCountsWhatItStopped() {
        run(console, "stos timer Steve 10s");
        run(console, "stos repeat Steve 1s 5 Hi");
        // Stopping by type counts only the timer, so the later @a stop reports just the repeat.
        assertTrue(run(console, "stos stop Steve timer").contains("таймеров: §f1"));
        assertTrue(run(console, "stos stop @a").contains("задач: §f1"));
        ticks(100);
        assertEquals(List.of(), steve.received);
    }

    @Test
    void listShowsTheRunningTasks() {
        run(console, "stos timer Steve 90");
        run(console, "stos repeat Steve 1m 4 Hi");
        // This tick sends the first timer title and the first repeat, so the list's lines start at
        // index 2.
        ticks(1);
        server.dispatch(steve, "stos list");
        assertEquals(List.of("chat: §6Задачи игрока §fSteve§6:", "chat: §e- Таймер: осталось §f1м 30с",
                "chat: §e- Повтор: осталось §f3 §eраз, каждые §f1м"), steve.received.subList(2, 5));
    }

    @Test
    void bossbarShowsThenHidesAfterItsSeconds() {
        assertTrue(run(console, "stos bossbar @a Hello world 3").endsWith("§f3 §aсек."));
        assertEquals("bossbar shown: Hello world", last(alex));
        // Three seconds are 60 ticks: still shown after 59, hidden on the 60th.
        ticks(59);
        assertEquals(1, alex.received.size());
        ticks(1);
        assertEquals("bossbar hidden: Hello world", last(alex));
    }

    @Test
    void bossbarRemove() {
        run(console, "stos bossbar @a Hi");
        assertTrue(run(console, "stos bossbar remove Alex").endsWith("§f1"));
        assertEquals("bossbar hidden: Hi", last(alex));
        assertEquals("bossbar shown: Hi", last(steve));
    }

    @Test
    void tabCompletion() {
        assertEquals(List.of("title", "timer"), server.complete(console, "stos ti"));
        assertEquals(List.of("Steve", "Alex"), server.complete(console, "stos list "));
        // For a player sender the offer includes @s and that sender's own name, but not Alex.
        assertEquals(List.of("remove", "@a", "@p", "@r", "@s", "Steve"), server.complete(steve, "stos bossbar "));
        assertEquals(List.of("@a"), server.complete(console, "stos bossbar remove @a"));
        assertEquals(List.of(), server.complete(console, "stos bossbar @a "));
    }

    @Test
    void disableHidesTheBossBars() {
        run(console, "stos bossbar Steve Hi");
        server.disable();
        assertEquals("bossbar hidden: Hi", last(steve));
    }

    @Test
    void permissionIsCheckedBeforeAnyArgument() {
        // Even the bare command answers with the refusal, so permission is checked before any
        // argument count.
        assertTrue(run(alex, "stos").contains("нет прав"));
        assertTrue(run(alex, "stos title Steve x").contains("нет прав"));
        assertEquals(List.of(), steve.received);
    }

    @Test
    void unknownTargetsAreRefused() {
        assertTrue(run(console, "stos title Nobody x").endsWith("Nobody"));
        assertTrue(run(console, "stos title @z x").endsWith("@z"));
        // From the console @s is refused like an unknown name; each refusal ends with the rejected
        // target.
        assertTrue(run(console, "stos title @s x").endsWith("@s"));
        assertTrue(run(console, "stos list Nobody").contains("не найден"));
    }

    @Test
    void timeStrings() {
        assertTrue(run(console, "stos timer Steve 1h30m").contains("§f1ч 30м §a"));
        assertTrue(run(console, "stos timer Steve 90").contains("§f1м 30с §a"));
        // A bare number is accepted only alone, as seconds; a number left without a unit, a stray
        // letter or zero is refused.
        for (String refused : List.of("1h30", "1hx30m", "0s", "abc")) {
            assertTrue(run(console, "stos timer Steve " + refused).contains("Неверное время"), refused);
        }
    }

    @Test
    void bossbarDuration() {
        assertTrue(run(console, "stos bossbar Steve Hi").endsWith("§f5 §aсек."));
        // Without a number the bar lasts 5 seconds; a duration of 0 is refused before any bar is
        // shown.
        assertTrue(run(console, "stos bossbar Alex Hi 0").contains("Длительность"));
        assertEquals(List.of(), alex.received);
    }

    @Test
    void commandErrors() {
        assertTrue(run(console, "stos repeat Alex 2s 0 Hi").contains("положительным целым"));
        assertTrue(run(console, "stos shout @a Hi").contains("Неизвестный тип"));
        assertTrue(run(console, "stos").contains("Неверные аргументы"));
        int before = console.received.size();
        run(console, "stos title");
        List<String> sent = console.received.subList(before, console.received.size());
        assertEquals("chat: §cНеверные аргументы команды.", sent.get(0));
        assertTrue(sent.get(1).startsWith("chat: /stos <title|subtitle|actionbar>"));
    }
}
