/*
 * Stand-in for net.percederberg.mibble.MibLoaderLog of the mibble library (not on Maven Central):
 * only what 013_monitor calls, over org.jsmiparser:jsmiparser-api.
 */
package net.percederberg.mibble;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.jsmiparser.util.problem.ProblemEvent;
import org.jsmiparser.util.problem.annotations.ProblemSeverity;

/** The errors and warnings of loading a MIB, one line each. */
public class MibLoaderLog implements org.jsmiparser.util.problem.ProblemEventHandler {

	private final List<String> lines = new ArrayList<String>();
	private int errors;
	private int warnings;

	void add(String where, String message) {
		errors++;
		lines.add("Error: in " + where + ": " + message);
	}

	public int errorCount() {
		return errors;
	}

	public void handle(ProblemEvent event) {
		ProblemSeverity severity = event.getSeverity();
		if (severity == ProblemSeverity.ERROR || severity == ProblemSeverity.FATAL) {
			errors++;
			lines.add("Error: " + event.getLocation() + ": " + event.getLocalizedMessage());
		} else if (severity == ProblemSeverity.WARNING) {
			warnings++;
			lines.add("Warning: " + event.getLocation() + ": " + event.getLocalizedMessage());
		}
	}

	public boolean isOk() {
		return errors == 0;
	}

	public boolean isNotOk() {
		return errors > 0;
	}

	public int getSeverityCount(ProblemSeverity severity) {
		if (severity == ProblemSeverity.ERROR || severity == ProblemSeverity.FATAL)
			return errors;
		return severity == ProblemSeverity.WARNING ? warnings : 0;
	}

	public int getTotalCount() {
		return errors + warnings;
	}

	/** Writes the log, one problem a line. */
	public void printTo(PrintStream output) {
		for (String line : lines)
			output.println(line);
		output.flush();
	}
}
