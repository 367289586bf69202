/*
 * Part of the stand-in for the mibble library (not on Maven Central): ties jsmiparser's parse
 * result to the mibble objects, one object per module, symbol and OID node.
 */
package net.percederberg.mibble;

import java.util.HashMap;
import java.util.Map;

import org.jsmiparser.smi.SmiModule;
import org.jsmiparser.smi.SmiOidNode;
import org.jsmiparser.smi.SmiOidValue;

import net.percederberg.mibble.value.ObjectIdentifierValue;

/** The modules of one load. */
public class MibSet {

	private final Map<SmiModule, Mib> mibs = new HashMap<SmiModule, Mib>();
	private final Map<SmiOidValue, MibValueSymbol> symbols = new HashMap<SmiOidValue, MibValueSymbol>();
	private final Map<SmiOidNode, ObjectIdentifierValue> oids = new HashMap<SmiOidNode, ObjectIdentifierValue>();

	Mib mib(SmiModule module) {
		Mib mib = mibs.get(module);
		if (mib == null) {
			mib = new Mib(this, module);
			mibs.put(module, mib);
		}
		return mib;
	}

	MibValueSymbol symbol(SmiOidValue value) {
		MibValueSymbol symbol = symbols.get(value);
		if (symbol == null) {
			symbol = new MibValueSymbol(mib(value.getModule()), value.getId());
			symbols.put(value, symbol);
			symbol.setValue(oid(value.getNode()));
		}
		return symbol;
	}

	/** The OID value of a node of the tree; null above the roots. */
	public ObjectIdentifierValue oid(SmiOidNode node) {
		if (node == null || node.getParent() == null)
			return null;
		ObjectIdentifierValue oid = oids.get(node);
		if (oid == null) {
			oid = new ObjectIdentifierValue(this, node);
			oids.put(node, oid);
		}
		return oid;
	}

	/** The symbol naming the node (the first when several modules name it), or null. */
	public MibValueSymbol symbolOf(SmiOidNode node) {
		for (SmiOidValue value : node.getValues())
			return symbol(value);
		return null;
	}
}
