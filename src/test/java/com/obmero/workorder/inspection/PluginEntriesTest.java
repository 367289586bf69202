/*
 * Parses plugin.xml and checks that both inspection editor ids resolve to editor classes. It also
 * checks that exactly two commands use the inspection handler or the automatic work-order
 * configuration handler, each placed in the monitor menu.
 */
package com.obmero.workorder.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.IEditorPart;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The menu reaches the inspection screens: plugin.xml names the editors the code opens and the
 * commands of the monitor menu with their handlers.
 */
public class PluginEntriesTest {

	/**
	 * Maps each element's key attribute to its value attribute. A repeated key keeps the last
	 * element, and an absent attribute reads as an empty string.
	 */
	private static Map<String, String> attributes(Document doc, String tag, String key, String value) {
		Map<String, String> map = new HashMap<String, String>();
		NodeList nodes = doc.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			map.put(e.getAttribute(key), e.getAttribute(value));
		}
		return map;
	}

	@Test
	public void menuCommandsOpenTheInspectionScreens() throws Exception {
		// The path is relative, so the test must run with the bundle directory as its working
		// directory.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/resources/plugin.xml"));
		Map<String, String> editors = attributes(doc, "editor", "id", "class");
		for (String id : new String[] { InspectionHandler.ID, SingleInspectionEditor.ID }) {
			// An id missing from the map gives Class.forName a null name, which throws and fails
			// the test.
			assertTrue(id, IEditorPart.class.isAssignableFrom(Class.forName(editors.get(id))));
		}
		assertEquals(InspectionEditor.class.getName(), editors.get(InspectionHandler.ID));
		Map<String, String> handlers = attributes(doc, "command", "id", "defaultHandler");
		// Each menu command's commandId is mapped to the locationURI of its enclosing
		// menuContribution, so a handler's command can be checked for its menu.
		Map<String, String> menu = new HashMap<String, String>();
		NodeList contributions = doc.getElementsByTagName("menuContribution");
		for (int i = 0; i < contributions.getLength(); i++) {
			Element c = (Element) contributions.item(i);
			NodeList commands = c.getElementsByTagName("command");
			for (int j = 0; j < commands.getLength(); j++) {
				menu.put(((Element) commands.item(j)).getAttribute("commandId"), c.getAttribute("locationURI"));
			}
		}
		int found = 0;
		for (Map.Entry<String, String> h : handlers.entrySet()) {
			if (h.getValue().equals(InspectionHandler.class.getName())
					|| h.getValue().equals(com.obmero.workorder.inspection.dialog.AutomaticWOConfigHandler.class.getName())) {
				assertTrue(IHandler.class.isAssignableFrom(Class.forName(h.getValue())));
				assertEquals("menu:com.obmero.monitor.menu", menu.get(h.getKey()));
				found++;
			}
		}
		assertEquals(2, found);
	}
}
