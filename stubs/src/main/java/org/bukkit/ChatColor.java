// Stand-in for the Bukkit API, which no registry here serves: only the members that Elexpletives calls.
package org.bukkit;

public enum ChatColor{
	GRAY('7'), BOLD('l'), LIGHT_PURPLE('d'), DARK_PURPLE('5'), UNDERLINE('n'), ITALIC('o'), DARK_GRAY('8'), RED('c');

	private final char code;

	ChatColor(char code){
		this.code = code;
	}
	public String toString(){
		return "\u00A7" + code;
	}
}
