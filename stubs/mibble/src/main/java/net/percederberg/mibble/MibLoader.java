/*
 * Stand-in for net.percederberg.mibble.MibLoader of the mibble library (not on Maven Central):
 * only what the SNMP MIB monitor calls, over org.jsmiparser:jsmiparser-api.
 */
package net.percederberg.mibble;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsmiparser.parser.SmiDefaultParser;
import org.jsmiparser.smi.SmiMib;
import org.jsmiparser.smi.SmiModule;

/**
 * Loads a MIB file with the MIB modules it imports. An imported module is looked for in the
 * file's folder (as NAME, NAME.txt, NAME.mib or NAME.my), else among the SMI base modules this
 * stand-in carries (SNMPv2-SMI, SNMPv2-TC, SNMPv2-CONF, HCNUM-TC, as mibble carries the IETF ones).
 */
public class MibLoader {

	private static final Pattern MODULE = Pattern.compile("^\\s*([A-Za-z][\\w-]*)\\s+DEFINITIONS\\s*::=",
			Pattern.MULTILINE);
	private static final Pattern IMPORTS = Pattern.compile("\\bIMPORTS\\b(.*?);", Pattern.DOTALL);
	private static final Pattern FROM = Pattern.compile("\\bFROM\\s+([A-Za-z][\\w-]*)");
	private static final String[] EXTENSIONS = { "", ".txt", ".mib", ".my" };

	public Mib load(File file) throws IOException, MibLoaderException {
		if (!file.isFile())
			throw new FileNotFoundException(file.getPath());
		MibLoaderLog log = new MibLoaderLog();
		Map<String, URL> modules = new LinkedHashMap<String, URL>();
		String name = collect(file.toURI().toURL(), file.getParentFile(), modules, log);
		if (name == null) {
			log.add(file.getPath(), "no MIB module definition found");
			throw new MibLoaderException(file, log);
		}
		SmiDefaultParser parser = new SmiDefaultParser(log);
		parser.setFailOnError(false);
		parser.getFileParserPhase().setInputUrls(new ArrayList<URL>(modules.values()));
		SmiMib smiMib = parser.parse();
		if (log.errorCount() > 0)
			throw new MibLoaderException(file, log);
		SmiModule module = smiMib.findModule(name);
		return new MibSet().mib(module);
	}

	/** Adds the module of the url and those it imports; returns the module's name. */
	private String collect(URL url, File folder, Map<String, URL> modules, MibLoaderLog log) throws IOException {
		String text = read(url);
		Matcher m = MODULE.matcher(text);
		if (!m.find())
			return null;
		String name = m.group(1);
		modules.put(name, url);
		Matcher imports = IMPORTS.matcher(text);
		if (imports.find()) {
			Matcher from = FROM.matcher(imports.group(1));
			while (from.find()) {
				String imported = from.group(1);
				if (modules.containsKey(imported))
					continue;
				URL found = find(imported, folder);
				if (found == null) {
					log.add(url.getPath(), "couldn't find referenced MIB '" + imported + "'");
					continue;
				}
				collect(found, folder, modules, log);
			}
		}
		return name;
	}

	private static URL find(String module, File folder) throws IOException {
		for (String ext : EXTENSIONS) {
			File f = new File(folder, module + ext);
			if (f.isFile())
				return f.toURI().toURL();
		}
		return MibLoader.class.getResource("base/" + module + ".txt");
	}

	private static String read(URL url) throws IOException {
		StringBuilder sb = new StringBuilder();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.ISO_8859_1))) {
			String line;
			while ((line = r.readLine()) != null) {
				int comment = line.indexOf("--");
				sb.append(comment < 0 ? line : line.substring(0, comment)).append('\n');
			}
		}
		return sb.toString();
	}
}
