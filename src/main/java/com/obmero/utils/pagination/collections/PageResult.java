package com.obmero.utils.pagination.collections;

import java.util.List;

/** One page of rows and the number of rows of all pages. */
public class PageResult<T> {

	private final List<T> content;
	/**
	 * The count of all pages, not the content size; PageableTable takes its page count from it.
	 */
	private final long totalElements;

	public PageResult(List<T> content, long totalElements) {
		this.content = content;
		this.totalElements = totalElements;
	}

	public List<T> getContent() {
		return content;
	}

	public long getTotalElements() {
		return totalElements;
	}
}
