/*
 * Stand-in for jgl.Array of ObjectSpace JGL (the Generic Collection Library for Java), which is
 * not on Maven Central. Only the members the monitors call are here (disk error, directory, proxy ping): an ordered
 * list of command-output lines.
 */
package jgl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

public class Array {

	private final ArrayList<Object> items = new ArrayList<Object>();

	public Array() {
	}

	public void add(Object object) {
		items.add(object);
	}

	/** Throws IndexOutOfBoundsException for a bad index, as JGL does. */
	public Object at(int index) {
		return items.get(index);
	}

	public int size() {
		return items.size();
	}

	public Enumeration<Object> elements() {
		return Collections.enumeration(items);
	}
}
