/*
 * Stand-in for net.percederberg.mibble.Mib of the mibble library (not on Maven Central): only
 * what the SNMP MIB monitor calls, over org.jsmiparser:jsmiparser-api.
 */
package net.percederberg.mibble;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jsmiparser.smi.SmiModule;
import org.jsmiparser.smi.SmiOidValue;
import org.jsmiparser.smi.SmiSymbol;

/** One loaded MIB module. */
public class Mib {

	private final MibSet set;
	private final SmiModule module;
	private List<MibSymbol> symbols;

	Mib(MibSet set, SmiModule module) {
		this.set = set;
		this.module = module;
	}

	public String getName() {
		return module.getId();
	}

	/** The symbols the module defines, in the order of the file. */
	public Collection<MibSymbol> getAllSymbols() {
		if (symbols == null) {
			symbols = new ArrayList<MibSymbol>();
			for (SmiSymbol symbol : module.getSymbols()) {
				if (symbol instanceof SmiOidValue && ((SmiOidValue) symbol).getNode() != null)
					symbols.add(set.symbol((SmiOidValue) symbol));
				else
					symbols.add(new MibSymbol(this, symbol.getId()));
			}
		}
		return symbols;
	}

	public String toString() {
		return getName();
	}
}
