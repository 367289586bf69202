/*
 * Stand-in for net.percederberg.mibble.value.ObjectIdentifierValue of the mibble library (not on
 * Maven Central): only what the SNMP MIB monitor calls, over jsmiparser's OID tree.
 */
package net.percederberg.mibble.value;

import org.jsmiparser.smi.SmiOidNode;

import net.percederberg.mibble.MibSet;
import net.percederberg.mibble.MibValue;
import net.percederberg.mibble.MibValueSymbol;

/** A node of the OID tree: its number, its name and its place. toString() gives the dotted OID. */
public class ObjectIdentifierValue extends MibValue {

	private final MibSet set;
	private final SmiOidNode node;

	public ObjectIdentifierValue(MibSet set, SmiOidNode node) {
		super(name(node));
		this.set = set;
		this.node = node;
	}

	private static String name(SmiOidNode node) {
		return node.getValues().isEmpty() ? "" : node.getValues().get(0).getId();
	}

	/** The node above, or null for a root. */
	public ObjectIdentifierValue getParent() {
		return set.oid(node.getParent());
	}

	/** The symbol that names this node, or null. */
	public MibValueSymbol getSymbol() {
		return set.symbolOf(node);
	}

	/** The last number of the OID. */
	public int getValue() {
		return node.getValue();
	}

	/** The number of nodes right below this one. */
	public int getChildCount() {
		return node.getChildren().size();
	}

	public String toString() {
		return node.getOidStr();
	}
}
