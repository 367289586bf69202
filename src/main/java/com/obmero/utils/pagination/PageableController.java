package com.obmero.utils.pagination;

import org.eclipse.swt.SWT;

/**
 * State of a paged table: page size, current page, total count and sort (the query property
 * name of the sorted column and SWT.UP / SWT.DOWN).
 */
public class PageableController {

	public static final int DEFAULT_PAGE_SIZE = 10;

	private int pageSize = DEFAULT_PAGE_SIZE;
	/**
	 * Zero-based. The setters are package-private, so only classes of this package such as
	 * PageableTable move it.
	 */
	private int currentPage;
	private long totalElements;
	private String querySortPropertyName;
	private int sortDirection = SWT.NONE;

	public int getPageSize() {
		return pageSize;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	void setCurrentPage(int currentPage) {
		// A negative page becomes 0, so "<" on the first page stays there.
		this.currentPage = currentPage < 0 ? 0 : currentPage;
	}

	/** Index of the first row of the current page. */
	public int getPageOffset() {
		return currentPage * pageSize;
	}

	public long getTotalElements() {
		return totalElements;
	}

	void setTotalElements(long totalElements) {
		this.totalElements = totalElements;
	}

	/** Number of pages, at least 1. */
	public int getTotalPages() {
		// An empty result still has one page, so page 0 is always valid.
		if (totalElements <= 0) {
			return 1;
		}
		// Rounds up: 25 rows at 10 per page give (25 + 9) / 10 = 3 pages.
		return (int) ((totalElements + pageSize - 1) / pageSize);
	}

	/** The query property of the sorted column, null before any sort. */
	public String getQuerySortPropertyName() {
		return querySortPropertyName;
	}

	/** SWT.UP, SWT.DOWN, or SWT.NONE before any sort. */
	public int getSortDirection() {
		return sortDirection;
	}

	void setSort(String querySortPropertyName, int sortDirection) {
		this.querySortPropertyName = querySortPropertyName;
		this.sortDirection = sortDirection;
	}
}
