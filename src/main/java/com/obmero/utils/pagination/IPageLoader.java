package com.obmero.utils.pagination;

/**
 * Loads one page of a {@link PageableTable}: the controller gives the page's offset and size and
 * the column to sort by.
 */
public interface IPageLoader<T> {

	/**
	 * May return a PageResult, a List of all rows, or anything else, which PageableTable treats as
	 * no rows.
	 */
	T loadPage(PageableController controller);
}
