/*
 * An ArrayList holding one page of rows that also carries the page number, page size and total
 * match count; page 2 at limit 20 with totalCount 45 means 3 pages in all.
 */
package com.lc.ibps.api.base.query;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 带分页信息的查询结果
 */
public class PageList<E> extends ArrayList<E> {
	private static final long serialVersionUID = 1L;

	private final int page;
	private final int limit;
	private final long totalCount;

	public PageList(Collection<E> data, int page, int limit, long totalCount) {
		// Copies the given rows into this list, so data must not be null.
		super(data);
		this.page = page;
		this.limit = limit;
		this.totalCount = totalCount;
	}

	public int getPage() {
		return page;
	}

	public int getLimit() {
		return limit;
	}

	public long getTotalCount() {
		return totalCount;
	}
}
