// Stand-in for the Bukkit API, which no registry here serves: only the members that Elexpletives calls.
package org.bukkit.event.player;

import java.util.Set;

import org.bukkit.entity.Player;

public class AsyncPlayerChatEvent{
	private final Player player;
	private final String message;
	private final Set<Player> recipients;

	public AsyncPlayerChatEvent(Player player, String message, Set<Player> recipients){
		this.player = player;
		this.message = message;
		this.recipients = recipients;
	}
	public Player getPlayer(){
		return player;
	}
	public String getMessage(){
		return message;
	}
	public Set<Player> getRecipients(){
		return recipients;
	}
	/**
	 * Only another plug-in would cancel the event, and none runs beside Elexpletives here.
	 */
	public boolean isCancelled(){
		return false;
	}
}
