// Stand-in for the server API (no registry here serves it): the static entry point, handing on to the
// stand-in server.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public final class Bukkit {
    private static StandInServer server;
    private static final Random random = new Random();

    private Bukkit() {}

    public static StandInServer getServer() {
        return server;
    }

    public static void setServer(StandInServer server) {
        Bukkit.server = server;
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.players;
    }

    public static int getMaxPlayers() {
        return StandInServer.MAX_PLAYERS;
    }

    /** The online player with this name, in any case, or null. */
    public static Player getPlayer(String name) {
        return server.players.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** @a and @e all online players, @p the sender if a player or else the first, @r a random one. */
    public static List<Entity> selectEntities(CommandSender sender, String selector) {
        List<Player> online = server.players;
        switch (selector) {
            case "@a":
            case "@e":
                return new ArrayList<>(online);
            case "@p":
                if (sender instanceof Player) return List.of((Player) sender);
                return new ArrayList<>(online.subList(0, Math.min(1, online.size())));
            case "@r":
                return online.isEmpty() ? List.of() : List.of(online.get(random.nextInt(online.size())));
            default:
                throw new IllegalArgumentException("Unknown selector " + selector);
        }
    }

    public static BossBar createBossBar(String title, BarColor color, BarStyle style) {
        return new BossBar(title);
    }
}
