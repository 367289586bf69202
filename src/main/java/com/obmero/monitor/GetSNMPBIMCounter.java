/*
 * Loads the MIB file named by the "FileName" input from the MIB store and turns every object
 * identifier it defines into a flat list of tree nodes, each with "pid", "name" and "oid",
 * returned as JSON under "Counter". getTreeData climbs through hasParent so ancestors from the
 * same file are added along with their children, and the nodes map keyed by OID string holds one
 * entry per OID. isInsideFolder refuses names that resolve outside the store. A MibLoaderException
 * leaves the result with no "Counter" entry, while other exceptions return whatever nodes were
 * gathered.
 */
package com.obmero.monitor;

import Siteview.Api.ISiteviewApi;

import com.obmero.common.utils.FilePathUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.percederberg.mibble.Mib;
import net.percederberg.mibble.MibLoader;
import net.percederberg.mibble.MibLoaderException;
import net.percederberg.mibble.MibSymbol;
import net.percederberg.mibble.MibValue;
import net.percederberg.mibble.MibValueSymbol;
import net.percederberg.mibble.value.ObjectIdentifierValue;
import net.sf.json.JSONArray;

import siteview.IFunctionExtension;

/*
 *
 *	"description":"获取MIB文件的OID树JSON数据"
 */
public class GetSNMPBIMCounter implements IFunctionExtension {
	@Override
	public List<Map<String, String>> executeFunct(ISiteviewApi api,
			Map<String, String> inputParamMap) {
		List<Map<String, String>> results = new ArrayList<Map<String,String>>();
		Map<String, String> result = new HashMap<String, String>();
		String filename = inputParamMap.get("FileName");

		Map<String, Map> nodes = new HashMap<String, Map>();

		try{
			//读取文件.
			String path = FilePathUtils.getPath("com.obmero.mib.store","mibstore");

			MibLoader loader = new MibLoader();
			Mib mib = null;
			try {
				File mibFile = new File(path + filename);
				// Canonical paths resolve ".." and links, so a FileName that leads out of the
				// store throws FileNotFoundException, which the outer catch turns into an empty
				// "Counter" result.
				if (!isInsideFolder(new File(path), mibFile)) {
					throw new FileNotFoundException(filename);
				}
				mib = loader.load(mibFile);
				Iterator iter = mib.getAllSymbols().iterator();
				while (iter.hasNext()) {
					MibSymbol symbol = (MibSymbol) iter.next();
					// Only value symbols holding an OID become nodes; type definitions and other
					// symbols are skipped.
					if (symbol instanceof MibValueSymbol) {
						MibValue value = ((MibValueSymbol) symbol).getValue();
						if (value instanceof ObjectIdentifierValue) {
							ObjectIdentifierValue oid = (ObjectIdentifierValue) value;
							getTreeData(oid, nodes);
						}
					}
				}
				result.put("Counter", JSONArray.fromObject(nodes).toString());
			} catch (MibLoaderException e) {
			}
		}catch(Exception e){
			result.put("Counter", JSONArray.fromObject(nodes).toString());
		}

		results.add(result);
		return results;
	}
	/**
	 * When the parent is in the same MIB and not yet stored, the parent is added first by
	 * recursion, so each ancestor inside the file gets its own node. A top node already present
	 * returns early, while a node with a parent is simply put again under the same key.
	 */
	private void getTreeData(ObjectIdentifierValue oid, Map<String, Map> nodes) {
		Map<String, String> item = new HashMap<String, String>();
		// An empty "pid" marks a node with no parent in this file as a root for the client tree.
		item.put("pid", "");
		if (hasParent(oid)) {
			item.put("pid", oid.getParent().toString());
			if (nodes.get(oid.getParent().toString()) == null) {
				getTreeData(oid.getParent(), nodes);
			}
		} else {
			if (nodes.get(oid.toString()) != null) {
				return;
			}
		}
		// The label is the symbol name plus its last arc, for example "system (1)".
		item.put("name", oid.getName() + " (" + oid.getValue() + ")");
		item.put("oid", oid.toString());
		nodes.put(oid.toString(), item);
	}
	private static boolean isInsideFolder(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		// The trailing separator stops a sibling folder such as "mibstore2" from passing the
		// prefix test for "mibstore".
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}
	/**
	 * True only when the OID and its parent both have symbols from the same loaded Mib, so
	 * ancestors defined in imported files are left out and the tree starts at this file's topmost
	 * OIDs.
	 */
	private boolean hasParent(ObjectIdentifierValue oid) {
		ObjectIdentifierValue parent = oid.getParent();
		if (oid.getSymbol() != null && oid.getSymbol().getMib() != null
				&& parent != null && parent.getSymbol() != null
				&& parent.getSymbol().getMib() != null
				&& parent.getSymbol().getMib()
						.equals(oid.getSymbol().getMib())) {
			return true;
		}
		return false;
	}
}
