/*
 * Stand-in for net.percederberg.mibble.MibLoaderLog of the mibble library (not on Maven Central):
 * only what the SNMP MIB monitor calls, over org.jsmiparser:jsmiparser-api.
 */
package net.percederberg.mibble;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.jsmiparser.util.problem.ProblemEvent;
import org.jsmiparser.util.problem.annotations.ProblemSeverity;

/** The errors and warnings of loading a MIB, one line each (jsmiparser's handler counts them by severity). */
public class MibLoaderLog extends org.jsmiparser.util.problem.AbstractProblemEventHandler {

	private final List<String> lines = new ArrayList<String>();
	private int errors;

	void add(String where, String message) {
		errors++;
		lines.add("Error: in " + where + ": " + message);
	}

	public int errorCount() {
		return errors;
	}

	public void handle(ProblemEvent event) {
		super.handle(event);
		ProblemSeverity severity = event.getSeverity();
		if (severity == ProblemSeverity.ERROR || severity == ProblemSeverity.FATAL) {
			errors++;
			lines.add("Error: " + event.getLocation() + ": " + event.getLocalizedMessage());
		} else if (severity == ProblemSeverity.WARNING) {
			lines.add("Warning: " + event.getLocation() + ": " + event.getLocalizedMessage());
		}
	}

	/** Writes the log, one problem a line. */
	public void printTo(PrintStream output) {
		for (String line : lines)
			output.println(line);
		output.flush();
	}
}
