package com.obmero.ecc.elasticsearchutil;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.elasticsearch.action.search.ClearScrollRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.search.SearchScrollRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.common.unit.TimeValue;
import org.elasticsearch.search.SearchHit;

/**
 * Pages of hits of a search: first the page of the given response, then, when the search opened a
 * scroll, the following pages until an empty one, after which the scroll is cleared. An
 * IOException while scrolling is thrown as UncheckedIOException.
 */
public class SearchHitScrollIterator implements Iterator<SearchHit[]> {
	/**
	 * Each scroll call keeps the context alive one more minute; a caller that waits longer between
	 * next() calls loses the scroll.
	 */
	private static final TimeValue KEEP_ALIVE = TimeValue.timeValueMinutes(1);

	private final RestHighLevelClient client;
	private String scrollId;
	private SearchHit[] page;

	public SearchHitScrollIterator(RestHighLevelClient client, SearchResponse response) {
		this.client = client;
		this.scrollId = response.getScrollId();
		this.page = response.getHits().getHits();
		// An empty first page ends the iteration at once and releases any scroll the search
		// opened.
		if (page.length == 0) {
			clear();
		}
	}

	public boolean hasNext() {
		return page != null && page.length > 0;
	}

	public SearchHit[] next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		SearchHit[] current = page;
		// Cleared before scrolling, so a failing scroll call leaves hasNext false.
		page = null;
		// A null scroll id means the search had only one page.
		if (scrollId != null) {
			try {
				SearchResponse response = client.scroll(new SearchScrollRequest(scrollId).scroll(KEEP_ALIVE), RequestOptions.DEFAULT);
				scrollId = response.getScrollId();
				page = response.getHits().getHits();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			// The empty page ends the iteration, and the scroll is released here, so callers need
			// not close anything.
			if (page.length == 0) {
				clear();
			}
		}
		return current;
	}

	private void clear() {
		if (scrollId == null) {
			return;
		}
		ClearScrollRequest request = new ClearScrollRequest();
		request.addScrollId(scrollId);
		// Nulled before the request, so a failed clear is not retried and each scroll is cleared
		// at most once.
		scrollId = null;
		try {
			client.clearScroll(request, RequestOptions.DEFAULT);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
