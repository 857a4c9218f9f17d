// Stand-in for the server API: something in the world that a sound can be played at.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Entity extends CommandSender {
}
