/*
 * Tests YearMonthSelect through its own combo boxes and buttons, found by walking its component
 * tree, with onChange overridden to record each calendar it receives. JUnit builds a new instance
 * for each test, so each test starts with a select set to 15 June 2024 and an empty change list.
 */
package com.obmero.ecc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;

import org.junit.Test;

public class YearMonthSelectTest {

	private final List<Calendar> changes = new ArrayList<Calendar>();

	private final YearMonthSelect select = new YearMonthSelect(new GregorianCalendar(2024, Calendar.JUNE, 15)) {
		private static final long serialVersionUID = 1L;

		public void onChange(Calendar cal) {
			changes.add(cal);
		}
	};

	// Filling the combo boxes calls no onChange, at construction or after a pick.
	@Test
	public void pickingAMonthCallsOnChangeOnceWithThatMonth() {
		assertTrue(changes.isEmpty());
		// Selecting the item by its text fires the combo's listener as a user's pick would, so
		// exactly one change is expected.
		combos().get(0).setSelectedItem("9月");

		assertEquals(1, changes.size());
		for (Calendar picked : changes) {
			assertEquals(2024, picked.get(Calendar.YEAR));
			assertEquals(Calendar.SEPTEMBER, picked.get(Calendar.MONTH));
			assertEquals(15, picked.get(Calendar.DAY_OF_MONTH));
			// The calendar passed to onChange must be a separate object from the one the select
			// keeps, so a recorded calendar does not move with later picks.
			assertNotSame(select.getCalendar(), picked);
		}
		assertEquals(Calendar.SEPTEMBER, select.getCalendar().get(Calendar.MONTH));
	}

	@Test
	public void todayReturnsToNowAfterPickingAYear() {
		combos().get(1).setSelectedItem("2022年");
		assertEquals(2022, changes.get(changes.size() - 1).get(Calendar.YEAR));

		// Clicks each button whose text is 今天; the last recorded change must then be June 2024 and
		// the year combo must show 2024年 again.
		for (JButton button : find(select, JButton.class)) {
			if ("今天".equals(button.getText()))
				button.doClick();
		}

		Calendar last = changes.get(changes.size() - 1);
		assertEquals(2024, last.get(Calendar.YEAR));
		assertEquals(Calendar.JUNE, last.get(Calendar.MONTH));
		assertEquals("2024年", combos().get(1).getSelectedItem());
	}

	// month combo first (centre of the inner panel), then the year combo
	@SuppressWarnings("rawtypes")
	private List<JComboBox> combos() {
		List<JComboBox> combos = find(select, JComboBox.class);
		assertEquals(2, combos.size());
		return combos;
	}

	/**
	 * Depth first: a matching component is collected and not searched further, and any other
	 * container is searched recursively, so the list follows the layout order.
	 */
	private static <T> List<T> find(Container parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : parent.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			else if (child instanceof Container)
				found.addAll(find((Container) child, type));
		}
		return found;
	}
}
