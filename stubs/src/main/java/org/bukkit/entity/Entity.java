// Stand-in for the server API (no registry here serves it): an entity in a world; here only players are.
package org.bukkit.entity;

public interface Entity {
}
