// Stand-in for the Bukkit API, which no registry here serves: only the members that Elexpletives calls.
package org.bukkit.command;

public interface CommandSender{
	void sendMessage(String message);
	boolean hasPermission(String permission);
	String getName();
}
