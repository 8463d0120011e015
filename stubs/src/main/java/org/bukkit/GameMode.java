// Stand-in for the server API (no registry here serves it): the game mode of a player.
package org.bukkit;

public enum GameMode {
    SURVIVAL
}
