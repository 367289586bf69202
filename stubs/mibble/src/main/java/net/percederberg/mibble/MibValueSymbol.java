/*
 * Stand-in for net.percederberg.mibble.MibValueSymbol of the mibble library (not on Maven
 * Central): only what the SNMP MIB monitor calls.
 */
package net.percederberg.mibble;

/** A MIB symbol naming a value (here: an object identifier). */
public class MibValueSymbol extends MibSymbol {

	private MibValue value;

	MibValueSymbol(Mib mib, String name) {
		super(mib, name);
	}

	void setValue(MibValue value) {
		this.value = value;
	}

	public MibValue getValue() {
		return value;
	}
}
