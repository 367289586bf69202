/*
 * Stand-in for net.percederberg.mibble.MibValue of the mibble library (not on Maven Central):
 * only what the SNMP MIB monitor calls.
 */
package net.percederberg.mibble;

/** A value in a MIB. */
public abstract class MibValue {

	private final String name;

	protected MibValue(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
