/*
 * Shows a held Calendar as a date label plus year and month combo boxes, with a Today button that
 * resets it to the Calendar given at construction. Picking a year or month parses the chosen item
 * back through STRING_TO_YEAR or STRING_TO_MONTH, writes that one field into the held calendar and
 * calls showMe. showMe refreshes every widget and passes a clone to the abstract onChange. The
 * showing flag mutes the combo listeners while code selects items, so a refresh never feeds back
 * into another change, and the year list is fixed at construction.
 */
package com.obmero.ecc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public abstract class YearMonthSelect extends JPanel {

	private static final long serialVersionUID = -1675668107267409070L;

	private JPanel jPanelYear = new JPanel();

	private JPanel jPanelMonth = new JPanel();

	private JComboBox Year = new JComboBox();

	private JComboBox Month = new JComboBox();

	private JButton ToDay = new JButton();

	private JLabel dateLabel = new JLabel();

	private JPanel main = new JPanel();

	private JLabel space = new JLabel();

	/**
	 * The value all widgets display; the listeners and the up/down methods change it in place.
	 */
	private Calendar calendar = null;

	/**
	 * Target of the Today button; kept by reference, so later changes to the caller's Calendar
	 * move where Today goes.
	 */
	private Calendar now = null;

	// Set while showYear and showMonth select the items, so the combo boxes' listeners skip it.
	private boolean showing = false;

	public YearMonthSelect(Calendar now) {
		super();
		this.now = now;
		// Cloned so that combo edits never alter now; this must happen before initGUI, because
		// getYears reads the held calendar to build the year list.
		this.calendar = (Calendar) now.clone();
		initGUI();
	}

	private void initGUI() {
		this.setLayout(new BorderLayout());
		main.setLayout(new BorderLayout());
		main.add(getMonthPanel(), BorderLayout.CENTER);
		main.add(getYearPanel(), BorderLayout.WEST);
		ToDay.setText("今天");
		ToDay.addActionListener(new YearMonthSelect.ToDayActionListenner());
		main.add(ToDay, BorderLayout.EAST);
		add(main, BorderLayout.WEST);
		add(space, BorderLayout.EAST);
		initValue();
	}

	class ToDayActionListenner implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			try {
				// Copies now's time into the held calendar and fires onChange through showMe.
				setCalendar(now, true);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	private JPanel getMonthPanel() {
		jPanelMonth.setBackground(SystemColor.info);
		jPanelMonth.setLayout(new BorderLayout());
		jPanelMonth.setBorder(BorderFactory.createEtchedBorder());

		for (String s : getMonths()) {
			Month.addItem(s);
		}

		Month.setMaximumSize(new Dimension(60, 19));
		Month.setMinimumSize(new Dimension(60, 19));
		Month.setPreferredSize(new Dimension(60, 19));
		Month.setEditable(false);

		jPanelMonth.add(Month, BorderLayout.CENTER);
		Month.addActionListener(new YearMonthSelect.MonthActionListenner());
		return jPanelMonth;
	}

	class MonthActionListenner implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			if (showing)
				return;
			try {
				Calendar cal = Calendar.getInstance(Locale.CHINESE);
				// Only MONTH is taken from the parsed date: for "3月" that is index 2, set on the
				// held calendar with its year and day left as they were.
				cal.setTime(STRING_TO_MONTH.parse((String) Month
						.getSelectedItem()));
 
				getCalendar().set(Calendar.MONTH, cal.get(Calendar.MONTH));
				showMe();
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		}
	}

	private String[] getMonths() {
		return new String[] { "1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月",
				"9月", "10月", "11月", "12月" };
	}

	private JPanel getYearPanel() {
		jPanelYear.setBackground(SystemColor.info);
		jPanelYear.setLayout(new BorderLayout());
		jPanelYear.setBorder(BorderFactory.createEtchedBorder());
		for (String s : getYears()) {
			Year.addItem(s);
		}

		Year.setMaximumSize(new Dimension(100, 19));
		Year.setMinimumSize(new Dimension(100, 19));
		Year.setPreferredSize(new Dimension(100, 19));
		Year.setEditable(false);

		jPanelYear.add(Year, BorderLayout.CENTER);

		dateLabel.setBackground(Color.lightGray);
		dateLabel.setHorizontalAlignment(SwingConstants.CENTER);
		dateLabel.setMaximumSize(new Dimension(100, 19));
		dateLabel.setMinimumSize(new Dimension(100, 19));
		dateLabel.setPreferredSize(new Dimension(100, 19));
		jPanelYear.add(dateLabel, BorderLayout.WEST);
		// A component has one place in a container, so adding Year again moves it from CENTER to
		// EAST, beside the label on WEST.
		jPanelYear.add(Year, BorderLayout.EAST);
		Year.addActionListener(new YearActionListenner());
		return jPanelYear;
	}

	// Two years back up to the current year; the calendar ends where it started.
	private String[] getYears() {
		Calendar cal = getCalendar();
		List<String> retlist = new ArrayList<String>();
		cal.add(Calendar.YEAR, -2);
		retlist.add(STRING_TO_YEAR.format(cal.getTime()));
		cal.add(Calendar.YEAR, 1);
		retlist.add(STRING_TO_YEAR.format(cal.getTime()));
		cal.add(Calendar.YEAR, 1);
		retlist.add(STRING_TO_YEAR.format(cal.getTime()));
		return retlist.toArray(new String[retlist.size()]);
	}

	class YearActionListenner implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			if (showing)
				return;
			try {
				Calendar cal = Calendar.getInstance(Locale.CHINESE);
				cal.setTime(STRING_TO_YEAR.parse((String) Year
						.getSelectedItem()));
				getCalendar().set(Calendar.YEAR, cal.get(Calendar.YEAR));
				showMe();
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		}

	}

	/**
	 * Copies the time into the held calendar rather than keeping cal. With trigger false only the
	 * date label changes; the combo boxes keep their selection and onChange is not called.
	 */
	public void setCalendar(Calendar cal,boolean trigger) {
		this.calendar.setTime(cal.getTime());
		if(trigger){
			showMe();
		}
		else{
			showDate();
		}
	}

	public Calendar getCalendar() {
		return this.calendar;
	}

	/**
	 * Fills the widgets without calling onChange.
	 */
	private void initValue() {
		showDate();
		showYear();
		showMonth();
	}

	public void showMe() {
		showDate();
		showYear();
		showMonth();
		// The subscriber gets a copy, so changing it cannot alter what the panel holds.
		onChange((Calendar) getCalendar().clone());
	}

	/**
	 * Formats March as "3月", the same text as the getMonths items, so showMonth can select it by
	 * equality.
	 */
	public static SimpleDateFormat STRING_TO_MONTH = new SimpleDateFormat(
			"M月");

	void showMonth() {
		String value = STRING_TO_MONTH.format(getCalendar().getTime());
		showing = true;
		// Selecting an item fires the combo's action listeners, which is why showing is set around
		// this call.
		Month.setSelectedItem(value);
		showing = false;
	}

	public static SimpleDateFormat STRING_TO_YEAR = new SimpleDateFormat(
			"yyyy年");

	void showYear() {
		String value = STRING_TO_YEAR.format(getCalendar().getTime());
		showing = true;
		// An uneditable JComboBox ignores an item not in its list, so a year outside the three
		// built ones leaves the old year selected.
		Year.setSelectedItem(value);
		showing = false;
	}

	public static SimpleDateFormat STRING_TO_DATE = new SimpleDateFormat(
			"yyyy-MM-dd");

	void showDate() {
		dateLabel.setText(STRING_TO_DATE.format(getCalendar().getTime()));
	}

	void monthUp(ActionEvent e) {
		// Calendar.add carries into the year: December plus one month becomes January of the next
		// year.
		getCalendar().add(Calendar.MONTH, 1);
		showMe();
	}

	void monthDown(ActionEvent e) {
		getCalendar().add(Calendar.MONTH, -1);
		showMe();
	}

	void yearUp(ActionEvent e) {
		getCalendar().add(Calendar.YEAR, 1);
		showMe();
	}

	void yearDown(ActionEvent e) {
		getCalendar().add(Calendar.YEAR, -1);
		showMe();
	}

	/**
	 * Called from showMe after a combo change, Today, setCalendar with trigger true or the up and
	 * down methods; initValue never calls it.
	 */
	public abstract void onChange(Calendar cal);
}
