package com.obmero.utils.pagination;

import java.util.List;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

import com.obmero.utils.pagination.collections.PageResult;

/**
 * A table with a page navigator below it. The rows of the current page come from the page
 * loader; the caller sets the viewer's content and label providers. A click on a column header
 * whose query property name is not empty sorts by it (again: the other direction) and reloads.
 */
public class PageableTable extends Composite {

	private final TableViewer viewer;
	private final PageableController controller = new PageableController();
	private final String[] queryPropertyNames;
	private IPageLoader<?> pageLoader;
	/**
	 * false by default: the loader's rows are taken as the whole result and the current page is
	 * cut out here.
	 */
	private boolean pagingQuery;

	private final Button firstButton;
	private final Button previousButton;
	private final Button nextButton;
	private final Button lastButton;
	private final Label pageLabel;

	/**
	 * @param propertyNames      display property of each column (kept as the column's data)
	 * @param queryPropertyNames sort property the loader gets for each column; empty or missing:
	 *                           the column does not sort
	 */
	public PageableTable(Composite parent, int style, int tableStyle, String[] columnNames, int[] widths, String[] propertyNames,
			String[] queryPropertyNames) {
		super(parent, style);
		// A null array means that no column sorts.
		this.queryPropertyNames = queryPropertyNames == null ? new String[0] : queryPropertyNames;
		setLayout(new GridLayout(1, false));

		viewer = new TableViewer(this, SWT.BORDER | SWT.FULL_SELECTION | tableStyle);
		final Table table = viewer.getTable();
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		for (int i = 0; i < columnNames.length; i++) {
			final TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(columnNames[i]);
			// A column without a width in the array gets 100 pixels.
			column.setWidth(widths != null && i < widths.length ? widths[i] : 100);
			if (propertyNames != null && i < propertyNames.length) {
				column.setData(propertyNames[i]);
			}
			// Captured for each column, so each header listener sorts by its own property.
			final String query = i < this.queryPropertyNames.length ? this.queryPropertyNames[i] : null;
			if (query != null && query.length() > 0) {
				column.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// A newly clicked column starts ascending; clicking the ascending column
						// turns it descending, and the next click makes it ascending again.
						int direction = SWT.UP;
						if (query.equals(controller.getQuerySortPropertyName()) && controller.getSortDirection() == SWT.UP) {
							direction = SWT.DOWN;
						}
						controller.setSort(query, direction);
						table.setSortColumn(column);
						table.setSortDirection(direction);
						// A new sort goes back to the first page and reloads.
						setCurrentPage(0);
					}
				});
			}
		}

		Composite navigator = new Composite(this, SWT.NONE);
		navigator.setLayout(new GridLayout(5, false));
		navigator.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
		firstButton = createNavigatorButton(navigator, "<<");
		previousButton = createNavigatorButton(navigator, "<");
		pageLabel = new Label(navigator, SWT.NONE);
		pageLabel.setLayoutData(new GridData(160, SWT.DEFAULT));
		nextButton = createNavigatorButton(navigator, ">");
		lastButton = createNavigatorButton(navigator, ">>");
		// Until the first load this shows page 1 of 1 with 0 rows, and all buttons are disabled.
		updateNavigator();
	}

	private Button createNavigatorButton(Composite navigator, String text) {
		Button button = new Button(navigator, SWT.PUSH);
		button.setText(text);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// One listener serves all four buttons and tells them apart by the widget; the
				// last branch is for ">>".
				int page = controller.getCurrentPage();
				if (e.widget == firstButton) {
					page = 0;
				} else if (e.widget == previousButton) {
					page = page - 1;
				} else if (e.widget == nextButton) {
					page = page + 1;
				} else {
					// The last page comes from the total of the previous load.
					page = controller.getTotalPages() - 1;
				}
				setCurrentPage(page);
			}
		});
		return button;
	}

	public TableViewer getViewer() {
		return viewer;
	}

	public void setPageLoader(IPageLoader<?> pageLoader) {
		this.pageLoader = pageLoader;
	}

	/**
	 * @param pagingQuery true: the loader queries one page at a time; false: the loader returns
	 *                    every row and the table shows the current page of them
	 */
	public void setPagingQuery(boolean pagingQuery) {
		this.pagingQuery = pagingQuery;
	}

	/** Goes to that page (the last one if beyond) and loads it. */
	public void setCurrentPage(int page) {
		// This clamp uses the page count of the previous load; load() clamps again once the new
		// total is known, and the controller turns a negative page into 0.
		controller.setCurrentPage(Math.min(page, controller.getTotalPages() - 1));
		load();
	}

	/** Loads the current page again. */
	public void refresh() {
		load();
	}

	private void load() {
		if (pageLoader == null) {
			return;
		}
		Object result = pageLoader.loadPage(controller);
		List<?> rows;
		if (result instanceof PageResult) {
			PageResult<?> page = (PageResult<?>) result;
			rows = page.getContent();
			// The PageResult's total sets the page count, even though its content may be only one
			// page.
			controller.setTotalElements(page.getTotalElements());
		} else if (result instanceof List) {
			rows = (List<?>) result;
			controller.setTotalElements(rows.size());
		} else {
			rows = java.util.Collections.emptyList();
			controller.setTotalElements(0);
		}
		// When the total shrank, this reloads with the page moved to the last page of the new
		// total.
		if (controller.getCurrentPage() > controller.getTotalPages() - 1) {
			// the rows went down to fewer pages: show the last one
			controller.setCurrentPage(controller.getTotalPages() - 1);
			load();
			return;
		}
		// A page is cut here only if there are more rows than fit on one page; with 25 rows and
		// page index 2, rows 20 to 24 are shown.
		if (!pagingQuery && rows.size() > controller.getPageSize()) {
			int from = Math.min(controller.getPageOffset(), rows.size());
			rows = rows.subList(from, Math.min(from + controller.getPageSize(), rows.size()));
		}
		viewer.setInput(rows);
		updateNavigator();
	}

	private void updateNavigator() {
		int page = controller.getCurrentPage();
		int pages = controller.getTotalPages();
		// The page is shown one-based: index 0 of 3 pages reads 第 1/3 页.
		pageLabel.setText("第 " + (page + 1) + "/" + pages + " 页, 共 " + controller.getTotalElements() + " 条");
		// The buttons are disabled at either end, so navigation cannot move before the first page
		// or past the last.
		firstButton.setEnabled(page > 0);
		previousButton.setEnabled(page > 0);
		nextButton.setEnabled(page < pages - 1);
		lastButton.setEnabled(page < pages - 1);
	}
}
