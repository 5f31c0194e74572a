// Stand-in for the Bukkit API, which no registry here serves: only the members that Elexpletives calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Top-level keys only. A key missing from the file answers with its default; with copyDefaults
 * the defaults are written out too.
 */
public class YamlConfiguration{
	private final Map<String, Object> values = new LinkedHashMap<>();
	private final Map<String, Object> defaults = new LinkedHashMap<>();
	private boolean copyDefaults;

	public static YamlConfiguration loadConfiguration(File file){
		YamlConfiguration config = new YamlConfiguration();
		if(file.exists()){
			try(Reader reader = new FileReader(file, StandardCharsets.UTF_8)){
				Map<String, Object> map = new Yaml().load(reader);
				if(map != null){
					config.values.putAll(map);
				}
			}
			catch(IOException e){
				// A read failure throws here, whereas Bukkit's loadConfiguration logs the error
				// and returns an empty configuration.
				throw new UncheckedIOException(e);
			}
		}
		return config;
	}
	public void save(File file){
		Map<String, Object> map = new LinkedHashMap<>(copyDefaults ? defaults : Map.of());
		map.putAll(values);
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		// Unlike Bukkit's save, this does not create missing parent folders and throws an
		// unchecked exception instead of IOException.
		try(Writer writer = new FileWriter(file, StandardCharsets.UTF_8)){
			new Yaml(options).dump(map, writer);
		}
		catch(IOException e){
			throw new UncheckedIOException(e);
		}
	}
	public void set(String key, Object value){
		values.put(key, value);
	}
	public void addDefault(String key, Object value){
		defaults.put(key, value);
	}
	public YamlConfiguration options(){
		return this;
	}
	public void copyDefaults(boolean copyDefaults){
		this.copyDefaults = copyDefaults;
	}
	private Object get(String key){
		return values.containsKey(key) ? values.get(key) : defaults.get(key);
	}
	public List<String> getStringList(String key){
		List<String> list = new ArrayList<String>();
		Object value = get(key);
		if(value instanceof List){
			for(Object item : (List<?>) value){
				list.add(String.valueOf(item));
			}
		}
		return list;
	}
	public boolean getBoolean(String key){
		return Boolean.TRUE.equals(get(key));
	}
	public String getString(String key){
		Object value = get(key);
		return value == null ? null : String.valueOf(value);
	}
}
