// Stand-in for the server API (no registry here serves it): a boss bar, shown to the players added to it.
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public class BossBar {
    private final String title;
    private final List<Player> players = new ArrayList<>();
    private boolean visible = true;

    public BossBar(String title) {
        this.title = title;
    }

    public void addPlayer(Player player) {
        if (!players.contains(player)) {
            players.add(player);
            if (visible) tell(player, true);
        }
    }

    public void removePlayer(Player player) {
        if (players.remove(player) && visible) tell(player, false);
    }

    public void removeAll() {
        for (Player player : getPlayers()) removePlayer(player);
    }

    public List<Player> getPlayers() {
        return new ArrayList<>(players);
    }

    public void setVisible(boolean visible) {
        if (this.visible == visible) return;
        this.visible = visible;
        for (Player player : players) tell(player, visible);
    }

    /**
     * Unlike the public BossBar, which draws or clears the bar on screen, this stub only records a
     * shown or hidden line.
     */
    private void tell(Player player, boolean shown) {
        player.receive("bossbar " + (shown ? "shown: " : "hidden: ") + title);
    }
}
