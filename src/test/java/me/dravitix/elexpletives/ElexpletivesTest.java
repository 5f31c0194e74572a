/*
 * Tests the Elexpletives plug-in from outside by typing lines into one server per test, then
 * checking what each user was sent and what config.yml holds. JUnit builds a new test instance and
 * a new temporary folder for every test, so the server, the captured output and the config file
 * start empty each time. The server is built at the first type call, so writeConfig only affects
 * what the plug-in loads if it runs before that call. Only alice is an operator; bob and carol get
 * the permission defaults from plugin.yml.
 */
package me.dravitix.elexpletives;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plug-in in the stand-in server, in a temporary working folder, with alice as the operator.
 */
class ElexpletivesTest{
	@TempDir
	Path folder;
	Server server;
	/**
	 * Holds every line the server prints during the test. It is never cleared, so each type call
	 * returns everything that name was sent so far, not just the replies to its own lines.
	 */
	ByteArrayOutputStream out = new ByteArrayOutputStream();

	/** Starts the server at the first call, types the lines and returns what NAME was sent so far. */
	private List<String> type(String name, String... lines) throws Exception{
		if(server == null){
			server = new Server(folder.toFile(), List.of("alice"), new PrintStream(out, true, "UTF-8"));
		}
		for(String line : lines){
			server.type(line);
		}
		// The prefix includes the closing bracket and space, so a name cannot match a longer name
		// that starts with it.
		return out.toString("UTF-8").lines().filter(line -> line.startsWith("[" + name + "] ")).toList();
	}
	private Path config(){
		return folder.resolve("plugins/Elexpletives/config.yml");
	}
	private void writeConfig(String text) throws Exception{
		Files.createDirectories(config().getParent());
		Files.writeString(config(), text);
	}

	@Test
	void firstStartWritesDefaults() throws Exception{
		// Calling type with no lines only starts the server, so the creation notice is the
		// console's only line.
		assertEquals(List.of("[CONSOLE] §dNo Elexplatives config found, creating one"), type("CONSOLE"));
		String text = Files.readString(config());
		// The exact text depends on save writing the defaults in the order they were added and in
		// block style.
		assertTrue(text.startsWith("Config-Version: '1.0'\nbanned:\n- poopies\nplayers:\n- jeb_\nalert-sender: false\n"), text);
		assertTrue(text.contains("alert-filter: false\nfilter-message: '&d%player% said a message containing banned words'"), text);
	}
	@Test
	void laterStartKeepsTheFileAsItIs() throws Exception{
		writeConfig("banned:\n- heck\n");
		// When a file exists, enabling neither prints a notice nor rewrites the file.
		assertEquals(List.of(), type("CONSOLE"));
		assertEquals("banned:\n- heck\n", Files.readString(config()));
	}
	@Test
	void stopSavesWordsAndFilters() throws Exception{
		// "stop" has no "NAME:" prefix, so it goes to the console, which calls onDisable; that is
		// when the file is written.
		type("alice", "alice: /exl add darn", "bob: /exl on", "stop");
		assertTrue(Files.readString(config()).contains("banned:\n- poopies\n- darn\nplayers:\n- jeb_\n- bob\n"));
	}
	@Test
	void chatWithBannedWordIsHiddenFromFilteredPlayers() throws Exception{
		type("bob", "bob: /exl on", "carol: /exl off", "alice: poopies", "alice: hello");
		// The second call types nothing and returns all of alice's lines so far.
		assertEquals(List.of("[alice] <alice> poopies", "[alice] <alice> hello"), type("alice"));
		// carol also gets a reply to "/exl off", so this uses contains rather than an exact list.
		assertTrue(type("carol").contains("[carol] <alice> poopies"));
		assertEquals(List.of("[bob] §dEnabled personal swear filter", "[bob] <alice> hello"), type("bob"));
	}
	@Test
	void normalizationSeesThroughSpellingTricks() throws Exception{
		// The first three spellings are hidden from bob. Adding a word made only of punctuation
		// does not cause the plain "pies" to be hidden.
		List<String> bob = type("bob", "bob: /exl on", "alice: P00 PIES", "alice: p.o-o p!e$", "alice: poooopies", "alice: /exl add ...", "alice: pies");
		assertEquals(List.of("[bob] §dEnabled personal swear filter", "[bob] <alice> pies"), bob);
	}
	@Test
	void alertsGoToFilteredPlayerAndSpeaker() throws Exception{
		writeConfig("banned: [poopies]\nplayers: [bob]\nalert-sender: true\nsender-message: '&cCareful'\nalert-filter: true\nfilter-message: '&a%player% swore'\n");
		type("bob", "bob: hi", "alice: poopies");
		// '&a%player% swore' becomes "§aalice swore" after the plug-in's §d prefix.
		assertEquals(List.of("[bob] <bob> hi", "[bob] §d§aalice swore"), type("bob"));
		// alice's warning comes before her own chat line because listeners run before the
		// recipients are sent the message.
		assertEquals(List.of("[alice] §d§cCareful", "[alice] <alice> poopies"), type("alice"));
	}
	@Test
	void helpForNoOrUnknownWord() throws Exception{
		List<String> help = type("bob", "bob: /exl", "bob: /exl what");
		// Each of the two commands prints the same 9-line help, so index 17 is the last line of
		// the second one.
		assertEquals(18, help.size());
		assertEquals("[bob] §7* /efilter : Alias of /exl toggle", help.get(17));
	}
	@Test
	void addedWordIsFiltered() throws Exception{
		// bob's only line is the enable reply, which shows that "d4rn" was hidden after "darn" was
		// added.
		assertEquals(List.of("[bob] §dEnabled personal swear filter"), type("bob", "bob: /exl on", "alice: /exl add darn", "alice: d4rn"));
		assertTrue(type("alice").contains("[alice] §dAdded darn to banned words list"));
	}
	@Test
	void removedWordIsNoLongerFiltered() throws Exception{
		assertTrue(type("bob", "bob: /exl on", "alice: /exl remove poopies", "alice: poopies").contains("[bob] <alice> poopies"));
		assertTrue(type("alice").contains("[alice] §dRemoved poopies from the banned words list"));
	}
	@Test
	void listShowsPlayersThenWords() throws Exception{
		// subList(1, 5) skips the config creation notice printed at start.
		assertEquals(List.of("[CONSOLE] §dPlayers with Swear Filters:", "[CONSOLE] §7* jeb_", "[CONSOLE] §dBanned Words:", "[CONSOLE] §7* poopies"),
				type("CONSOLE", "/exl list").subList(1, 5));
	}
	@Test
	void reloadTakesWhatTheFileHolds() throws Exception{
		type("alice", "alice: /exl add darn");
		writeConfig("banned: [heck]\nplayers: [bob]\n");
		// subList(1, 6) skips alice's "Added darn" reply. After the reload the list shows only
		// what the file holds, so the unsaved "darn" is gone.
		assertEquals(List.of("[alice] §dConfig reloaded!", "[alice] §dPlayers with Swear Filters:", "[alice] §7* bob", "[alice] §dBanned Words:", "[alice] §7* heck"),
				type("alice", "alice: /exl reload", "alice: /exl list").subList(1, 6));
	}
	@Test
	void ownFilterOnOffToggle() throws Exception{
		// Each toggle flips the current state, so after on, off and toggle, two toggles give
		// enabled then disabled.
		assertEquals(List.of("[bob] §dEnabled personal swear filter", "[bob] §dPersonal swear filter was already on", "[bob] §dDisabled personal swear filter",
				"[bob] §dPersonal swear filter was already off", "[bob] §dEnabled personal swear filter", "[bob] §dDisabled personal swear filter",
				"[bob] §dPersonal swear filter was already off"),
				type("bob", "bob: /exl on", "bob: /exl on", "bob: /exl off", "bob: /exl off", "bob: /exl toggle", "bob: /exl toggle", "bob: /exl off"));
	}
	@Test
	void efilterToggles() throws Exception{
		assertEquals(List.of("[bob] §dEnabled personal swear filter", "[bob] §dDisabled personal swear filter", "[bob] §dPersonal swear filter was already off"),
				type("bob", "bob: /efilter", "bob: /efilter", "bob: /exl off"));
	}
	@Test
	void refusalsAndMissingWords() throws Exception{
		type("bob", "bob: /exl add darn", "bob: /exl remove poopies", "bob: /exl list", "bob: /exl reload");
		// bob is not an operator, so all four commands are refused.
		assertEquals(4, type("bob").stream().filter(line -> line.equals("[bob] §cYou do not have permission to do this")).count());
		assertEquals(List.of("[alice] §cPlease type a word to add to the banned words list", "[alice] §cPlease type a word to remove from the banned words list",
				"[alice] §dpoopies was already banned", "[alice] §ddarn was not on the banned words list"),
				type("alice", "alice: /exl add", "alice: /exl remove", "alice: /exl add poopies", "alice: /exl remove darn"));
	}
}
