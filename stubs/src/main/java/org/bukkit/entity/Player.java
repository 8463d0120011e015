// Stand-in for the server API (no registry here serves it): an online player, new in the world, who
// keeps and prints the chat, titles, action bars and boss bars sent to it.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Statistic;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender implements Entity {
    private final UUID uniqueId = UUID.randomUUID();

    public Player(String name, boolean op) {
        super(name, op);
    }

    public String getDisplayName() {
        return getName();
    }

    public World getWorld() {
        return () -> "world";
    }

    public double getHealth() {
        return 20;
    }

    public double getMaxHealth() {
        return 20;
    }

    public int getFoodLevel() {
        return 20;
    }

    public float getExp() {
        return 0;
    }

    public int getLevel() {
        return 0;
    }

    public int getTotalExperience() {
        return 0;
    }

    public GameMode getGameMode() {
        return GameMode.SURVIVAL;
    }

    public int getStatistic(Statistic statistic) {
        return 0;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public boolean isOnline() {
        return Bukkit.getOnlinePlayers().contains(this);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        receive("title: " + title + " | subtitle: " + subtitle + " (" + fadeIn + "/" + stay + "/" + fadeOut + ")");
    }

    public void sendActionBar(String message) {
        receive("actionbar: " + message);
    }
}
