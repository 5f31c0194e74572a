/*
 * A Bukkit plugin that hides chat messages containing banned words from players who have turned on
 * a personal filter. Banned words and opted-in player names live in two lists that are loaded from
 * config.yml on enable, edited by the /exl and /efilter commands, re-synced with the file on
 * reload and written back on disable. Each message is normalized and checked by substring against
 * each normalized banned word. On a match, filtered players other than the sender are removed from
 * the recipients, and optional notices go to them and to the sender.
 */
package me.dravitix.elexpletives;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Elexpletives extends JavaPlugin implements Listener{
	List<String> bannedwords;
	List<String> players;
	boolean sendcussermessage;
	boolean sendfiltermessage;
	String cussermessage;
	String filtermessage;

	/**
	 * The in-memory lists are put into the config before saving, so words and players changed by
	 * commands persist. Nulling the fields does not affect the config, which already holds the
	 * values set above.
	 */
	public void onDisable(){
		getConfig().set("banned", bannedwords);
		getConfig().set("players", players);
		bannedwords = null;
		players = null;
		saveConfig();
	}
	public void onEnable(){
		// loadConfig runs first so a fresh install has its defaults before any key is read. The
		// listener is registered last, so onChat never runs before every field is set.
		loadConfig();
		// Chat is handled on another thread while commands change the lists, so they are copied on write.
		bannedwords = new CopyOnWriteArrayList<String>(getConfig().getStringList("banned"));
		players = new CopyOnWriteArrayList<String>(getConfig().getStringList("players"));
		sendcussermessage = getConfig().getBoolean("alert-sender");
		sendfiltermessage = getConfig().getBoolean("alert-filter");
		cussermessage = colorize(getConfig().getString("sender-message"));
		filtermessage = colorize(getConfig().getString("filter-message"));
		getServer().getPluginManager().registerEvents(this, this);
	}
	/**
	 * Defaults are added only when config.yml is absent, and copyDefaults(true) makes them part of
	 * the saved config. saveConfig runs in both cases and rewrites the file from whatever
	 * getConfig currently holds.
	 */
	public void loadConfig(){
	    if (!new File(getDataFolder(), "config.yml").exists())
	    {
			getConfig().addDefault("Config-Version",getDescription().getVersion());
			getConfig().addDefault("banned", new ArrayList<String>(Arrays.asList("poopies")));
			getConfig().addDefault("players", new ArrayList<String>(Arrays.asList("jeb_")));
			getConfig().addDefault("alert-sender", false);
			getConfig().addDefault("sender-message", "&dSome players may not hear your message because it contains banned words");
			getConfig().addDefault("alert-filter", false);
			getConfig().addDefault("filter-message", "&d%player% said a message containing banned words");
			getConfig().options().copyDefaults(true);
			getServer().getConsoleSender().sendMessage(ChatColor.LIGHT_PURPLE+ "No Elexplatives config found, creating one");
			
		}
	    saveConfig();
	}
	private String colorize(String s) {
	    if (s == null || s.equals("")) {
	        return "";
	    }
	    return s.replaceAll("&([a-z0-9])", "\u00A7$1");
	}
	public Elexpletives getPlugin(){
		return this;
	}
	/**
	 * The replacements run in order over the whole string, and lowercasing comes after them.
	 * Spaces are removed, so a match can span word breaks. Message and banned word both pass
	 * through here, so repeat collapsing applies to both sides: "p00pies" becomes "poopies" and
	 * then "popies", which is also what the banned word "poopies" becomes.
	 */
	private String stripLeetSpeakNonsense(String s) {
		String stripped = s.replace("1","l")
							.replace("2","z")
							.replace("3","e")
							.replace("4","a")
							.replace("5","s")
							.replace("6","b")
							.replace("7","t")
							.replace("8","b")
							.replace("9","g")
							.replace("0","o")
							.replace("!","i")
							.replace("@","a")
							.replace("#","h")
							.replace("$","s")
							.replace("(","c")
							.replace(" ","")
							.replace("+","t")
							.replace("[","")
							.replace("<","")
							.replace(">","")
							.replace("?","")
							.replace(":","")
							.replace("{","")
							.replace("}","")
							.replace("|","")
							.replace("_","")
							.replace("~","")
							.replace("%","")
							.replace("*","")
							.replace("&","")
							.replace("^","")
							.replace(",","")
							.replace(".","")
							.replace("/","")
							.replace(";","")
							.replace("'","")
							.replace("[","")
							.replace("]","")
							.replace("\\","")
							.replace("-","")
							.replace("=","")
							.replace("`","")
							.toLowerCase();
		// Leaves nothing when the input was only removed characters. A banned word like that
		// normalizes to "", which isSubstringPresent never matches.
		char[] chars = stripped.toCharArray();
		// The loop below starts by reading chars[0], so it needs at least one character.
		if(chars.length == 0){
			return "";
		}
		// collapse runs of repeated characters into one
		StringBuilder builder = new StringBuilder();
		// A character is appended only once the run ends, so the last run is appended after the
		// loop. For "aabbb", 'a' is added at i=2 and 'b' is added at the end, giving "ab".
		char prev = chars[0];
		for(int i = 1; i < chars.length; i++){
			char current = chars[i];
			if(current != prev){
				builder.append(prev);
			}
			prev = current;
		}
		return builder.append(prev).toString();
	}
	/**
	 * Both arguments are normalized on every call, so one chat message is normalized again for
	 * each banned word it is checked against.
	 */
	private boolean isSubstringPresent(String main,String substring){
		main = stripLeetSpeakNonsense(main);
		substring = stripLeetSpeakNonsense(substring);
		if(!substring.equals("") && main.contains(substring)){
			return true;
		}
		return false;
	}
	/**
	 * The existing lists are edited in place rather than replaced, so the list objects onChat
	 * iterates stay the same. Names and words found only in the file are added first, then entries
	 * found only in memory are removed. The lists end up matching the file, so command changes not
	 * yet saved are lost. The contains checks keep duplicates in the file from being added twice.
	 */
	private void updateConfigChanges(){
		reloadConfig();
		sendcussermessage = getConfig().getBoolean("alert-sender");
		sendfiltermessage = getConfig().getBoolean("alert-filter");
		cussermessage = colorize(getConfig().getString("sender-message"));
		filtermessage = colorize(getConfig().getString("filter-message"));
		List<String> newplayers;
		List<String> newbannedwords;
		newplayers = getConfig().getStringList("players");
		newbannedwords = getConfig().getStringList("banned");
		for(String c : newplayers){
			if(!players.contains(c)){
				players.add(c);
			}
		}
		for(String c : newbannedwords){
			if(!bannedwords.contains(c)){
				bannedwords.add(c);
			}
		}
		for(String c : new ArrayList<String>(players)){
			if(!newplayers.contains(c)){
				players.remove(c);
			}
		}
		for(String c : new ArrayList<String>(bannedwords)){
			if(!newbannedwords.contains(c)){
				bannedwords.remove(c);
			}
		}
	}
	public void sendPluginInfo(CommandSender sender){
		sender.sendMessage(ChatColor.GRAY +""+ ChatColor.BOLD+"-- "+ChatColor.LIGHT_PURPLE+ ChatColor.BOLD+"Elexpletives"+ ChatColor.GRAY + ChatColor.BOLD+" --");
		sender.sendMessage(ChatColor.DARK_PURPLE+""+ChatColor.UNDERLINE+ChatColor.BOLD+ChatColor.ITALIC+"Elective Expletives");
		sender.sendMessage(ChatColor.DARK_GRAY+"Usage:");
		sender.sendMessage(ChatColor.GRAY+"* /exl add (keyword) : Add a filter keyword");
		sender.sendMessage(ChatColor.GRAY+"* /exl remove (keyword) : Remove a filter keyword");
		sender.sendMessage(ChatColor.GRAY+"* /exl list : View banned words and players with swear filters");
		sender.sendMessage(ChatColor.GRAY+"* /exl reload : Reloads the configuration file");
		sender.sendMessage(ChatColor.GRAY+"* /exl (on/off/toggle) : Toggle personal swear filtering");
		sender.sendMessage(ChatColor.GRAY+"* /efilter : Alias of /exl toggle");
	}
	/**
	 * Messages already cancelled by another listener are skipped. The scan stops at the first
	 * banned word that matches.
	 */
	@EventHandler
	public void onChat(AsyncPlayerChatEvent event){
		Player player = event.getPlayer();
		if (!event.isCancelled()){
			boolean vulgar = false;
			for(String str : bannedwords){
				if(isSubstringPresent(event.getMessage(), str)){
					vulgar = true;
					break;
				}
			}
			if(vulgar) {
				for (Player p : getServer().getOnlinePlayers()) {
					// Filtering uses exact, case-sensitive name matches against the players list.
					// The sender is never removed from their own message's recipients, even when
					// their own filter is on.
					if ((players.contains(p.getName())) && (!p.getName().equals(player.getName()))) {
						event.getRecipients().remove(p);
						if(sendfiltermessage){
							// Each filtered listener gets the notice once per hidden message, with
							// %player% replaced by the sender's name.
							p.sendMessage(ChatColor.LIGHT_PURPLE+filtermessage.replaceAll("%player%", player.getName()));
						}
					} else if (sendcussermessage && p.getName().equals(player.getName())) {
						player.sendMessage(ChatColor.LIGHT_PURPLE+cussermessage.replaceAll("%player%", player.getName()));
					}
				}
			}
		}
	}
	/**
	 * The dispatch goes by the typed label. Every path returns true, so Bukkit never shows a usage
	 * message; an unknown subcommand shows the plugin info instead.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel,
			String[] args) {
		if (commandLabel.equalsIgnoreCase("exl")) {
			if(args.length == 0){
				sendPluginInfo(sender);
			}
			else{
				if(args[0].equalsIgnoreCase("add")){
					if(sender.hasPermission("elexpletives.edit")){
						if(args.length > 1){
							// The duplicate check is exact and case-sensitive, so "Poopies" and
							// "poopies" can both be stored even though they normalize alike.
							if(!bannedwords.contains(args[1])){
								bannedwords.add(args[1]);
								sender.sendMessage(ChatColor.LIGHT_PURPLE+"Added "+args[1]+" to banned words list");
							}
							else{
								sender.sendMessage(ChatColor.LIGHT_PURPLE+args[1]+ " was already banned");
							}
						}
						else{
							sender.sendMessage(ChatColor.RED + "Please type a word to add to the banned words list");
						}
					}
					else{
						sender.sendMessage(ChatColor.RED + "You do not have permission to do this");
					}
				}
				else if(args[0].equalsIgnoreCase("remove")){
					if(sender.hasPermission("elexpletives.edit")){
						if(args.length > 1){
							// Removal needs the exact stored spelling. A word that differs only in
							// case or leet characters is reported as not on the list.
							if(bannedwords.contains(args[1])){
								bannedwords.remove(args[1]);
								sender.sendMessage(ChatColor.LIGHT_PURPLE+"Removed "+args[1]+" from the banned words list");
							}
							else{
								sender.sendMessage(ChatColor.LIGHT_PURPLE+args[1]+" was not on the banned words list");
							}
						}
						else{
							sender.sendMessage(ChatColor.RED + "Please type a word to remove from the banned words list");
						}
					}
					else{
						sender.sendMessage(ChatColor.RED + "You do not have permission to do this");
					}
				}
				else if(args[0].equalsIgnoreCase("list")){
					// Only this branch returns early. Every other branch reaches the final return
					// true.
					if(sender.hasPermission("elexpletives.list")){
						sender.sendMessage(ChatColor.LIGHT_PURPLE+"Players with Swear Filters:");
						for(String str : players){
							sender.sendMessage(ChatColor.GRAY+"* "+str);
						}
						sender.sendMessage(ChatColor.LIGHT_PURPLE+"Banned Words:");
						for(String str : bannedwords){
							sender.sendMessage(ChatColor.GRAY+"* "+str);
						}
						return true;
					}
					else{
						sender.sendMessage(ChatColor.RED + "You do not have permission to do this");
					}
				}
				else if(args[0].equalsIgnoreCase("reload")){
					if(sender.hasPermission("elexpletives.reload")){
						updateConfigChanges();
						sender.sendMessage(ChatColor.LIGHT_PURPLE+"Config reloaded!");
					}
					else{
						sender.sendMessage(ChatColor.RED + "You do not have permission to do this");
					}
				}
				else if(args[0].equalsIgnoreCase("on")||args[0].equalsIgnoreCase("off")||args[0].equalsIgnoreCase("toggle")){
					if(sender.hasPermission("elexpletives.toggle")){
						if(args[0].equalsIgnoreCase("off")){
							// The filter is keyed by the sender's name, so on and off only ever
							// change the sender's own entry.
							if(players.contains(sender.getName())){
								players.remove(sender.getName());
								sender.sendMessage(ChatColor.LIGHT_PURPLE+"Disabled personal swear filter");
							}
							else{
								sender.sendMessage(ChatColor.LIGHT_PURPLE+"Personal swear filter was already off");
							}
						}
						else if(args[0].equalsIgnoreCase("on")){
							if(!players.contains(sender.getName())){
								players.add(sender.getName());
								sender.sendMessage(ChatColor.LIGHT_PURPLE+"Enabled personal swear filter");
							}
							else{
								sender.sendMessage(ChatColor.LIGHT_PURPLE+"Personal swear filter was already on");
							}
						}
						else if(args[0].equalsIgnoreCase("toggle")){
							// Same flip as /efilter below: an absent name is added and a present
							// one is removed.
							if(!players.contains(sender.getName())){
								players.add(sender.getName());
								sender.sendMessage(ChatColor.LIGHT_PURPLE+"Enabled personal swear filter");
							}
							else{
								players.remove(sender.getName());
								sender.sendMessage(ChatColor.LIGHT_PURPLE+"Disabled personal swear filter");
							}
						}
					}
					else{
						sender.sendMessage(ChatColor.RED + "You do not have permission to do this");
					}
				}
				else{
					sendPluginInfo(sender);
				}
			}
		}
		else if(commandLabel.equalsIgnoreCase("efilter")){
			// Checks the same permission as /exl toggle and flips the sender's entry in the same
			// way.
			if(sender.hasPermission("elexpletives.toggle")){
				if(!players.contains(sender.getName())){
					players.add(sender.getName());
					sender.sendMessage(ChatColor.LIGHT_PURPLE+"Enabled personal swear filter");
				}
				else{
					players.remove(sender.getName());
					sender.sendMessage(ChatColor.LIGHT_PURPLE+"Disabled personal swear filter");
				}
			}
			else{
				sender.sendMessage(ChatColor.RED + "You do not have permission to do this");
			}
		}
		return true;
	}
}
