/*
 * Stand-in for net.percederberg.mibble.MibSymbol of the mibble library (not on Maven Central):
 * only what the SNMP MIB monitor calls.
 */
package net.percederberg.mibble;

/** A name defined in a MIB (a type, a macro, a value). */
public class MibSymbol {

	private final Mib mib;
	private final String name;

	MibSymbol(Mib mib, String name) {
		this.mib = mib;
		this.name = name;
	}

	public Mib getMib() {
		return mib;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}
}
