// Stand-in for the Minecraft server, which is not rebuilt here: it loads the plug-in that plugin.yml
// names, hands it the chat and the commands typed on standard input, and prints what each one is sent.
// It also stands in for the Bukkit API's Server and PluginManager, which no registry here serves.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server{
	private static final Pattern SAID = Pattern.compile("(\\w+): ?(.*)");
	private final List<String> operators;
	private final PrintStream out;
	private final Map<String, Object> description;
	private final Set<String> labels = new HashSet<>();
	private final List<Listener> listeners = new ArrayList<>();
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final CommandSender console = new User("CONSOLE", true);
	private final JavaPlugin plugin;

	/**
	 * Loads and enables the plug-in, its data folder under plugins/ in the given folder.
	 */
	public Server(File folder, List<String> operators, PrintStream out) throws Exception{
		this.operators = operators;
		this.out = out;
		description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
		for(Map.Entry<String, Map<String, Object>> command : ((Map<String, Map<String, Object>>) description.get("commands")).entrySet()){
			labels.add(command.getKey());
			labels.addAll((List<String>) command.getValue().getOrDefault("aliases", List.of()));
		}
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new PluginDescriptionFile(String.valueOf(description.get("version"))), new File(folder, "plugins/" + description.get("name")));
		plugin.onEnable();
	}
	public static void main(String[] args) throws Exception{
		Server server = new Server(new File("."), Arrays.asList(args), System.out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for(String line = in.readLine(); line != null; line = in.readLine()){
			if(!server.type(line)){
				return;
			}
		}
		server.type("stop");
	}
	/**
	 * "NAME: TEXT" is chat or a command from player NAME, any other line a console command.
	 * Returns false once the server has stopped.
	 */
	public boolean type(String line) throws Exception{
		Matcher said = SAID.matcher(line);
		if(!said.matches()){
			return line.isBlank() || command(console, line);
		}
		Player player = players.computeIfAbsent(said.group(1), name -> new User(name, operators.contains(name)));
		String text = said.group(2);
		if(text.startsWith("/")){
			return command(player, text);
		}
		AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text, new LinkedHashSet<Player>(players.values()));
		callEvent(event);
		for(Player p : event.getRecipients()){
			p.sendMessage("<" + player.getName() + "> " + text);
		}
		return true;
	}
	private boolean command(CommandSender sender, String text){
		String[] words = text.trim().replaceFirst("^/", "").split("\\s+");
		String label = words[0].toLowerCase();
		if(sender == console && label.equals("stop")){
			plugin.onDisable();
			return false;
		}
		if(labels.contains(label)){
			plugin.onCommand(sender, new Command(), label, Arrays.copyOfRange(words, 1, words.length));
		}
		else{
			sender.sendMessage("Unknown command");
		}
		return true;
	}
	private void callEvent(AsyncPlayerChatEvent event) throws Exception{
		for(Listener listener : listeners){
			for(Method method : listener.getClass().getMethods()){
				if(method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)){
					method.invoke(listener, event);
				}
			}
		}
	}
	public Server getPluginManager(){
		return this;
	}
	public void registerEvents(Listener listener, JavaPlugin plugin){
		listeners.add(listener);
	}
	public CommandSender getConsoleSender(){
		return console;
	}
	public Collection<Player> getOnlinePlayers(){
		return players.values();
	}

	private class User implements Player{
		private final String name;
		private final boolean operator;

		User(String name, boolean operator){
			this.name = name;
			this.operator = operator;
		}
		public void sendMessage(String message){
			out.println("[" + name + "] " + message);
		}
		/**
		 * Operators and the console have every permission, other players those whose default is true.
		 */
		public boolean hasPermission(String permission){
			Map<?, ?> node = (Map<?, ?>) ((Map<?, ?>) description.get("permissions")).get(permission);
			return operator || node != null && Boolean.TRUE.equals(node.get("default"));
		}
		public String getName(){
			return name;
		}
	}
}
