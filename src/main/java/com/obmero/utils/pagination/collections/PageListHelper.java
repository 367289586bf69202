package com.obmero.utils.pagination.collections;

import java.util.List;

import com.obmero.utils.pagination.PageableController;

/** Builds the page a loader returns. */
public class PageListHelper {

	private PageListHelper() {
	}

	/**
	 * The page of a loader's rows: when the rows are the whole result (as many as the total and
	 * more than a page), the controller's page is cut out of them; otherwise they are the page.
	 */
	public static <T> PageResult<T> createPage(List<T> list, int totalCount, PageableController controller) {
		// A list exactly as long as the total and longer than one page is taken as the full
		// result. With a page size of 10, 25 rows with a total of 25 are cut; 10 rows with a total
		// of 25 are not.
		return createPage(list, totalCount, controller, list.size() == totalCount && totalCount > controller.getPageSize());
	}

	/**
	 * @param cut true if the rows are the whole result and the page is to be cut out of them;
	 *            false if they are already the page (the query did the paging)
	 */
	public static <T> PageResult<T> createPage(List<T> list, int totalCount, PageableController controller, boolean cut) {
		if (!cut) {
			return new PageResult<T>(list, totalCount);
		}
		// Both ends are clamped to the list size, so a page past the end gives an empty list
		// rather than an exception.
		int from = Math.min(controller.getPageOffset(), list.size());
		int to = Math.min(from + controller.getPageSize(), list.size());
		// subList is a view of the loader's list, so the page reflects later changes to that list.
		return new PageResult<T>(list.subList(from, to), totalCount);
	}
}
