/*
 * Immutable page of results for API output: the rows plus page number, page size and total
 * matches; 45 total at limit 20 gives three pages, with five rows on the last.
 */
package com.lc.ibps.cloud.entity;

import java.util.List;

/**
 * 分页数据
 */
public class APIPageList<T> {
	private final List<T> dataResult;
	private final int page;
	private final int limit;
	private final long totalCount;

	public APIPageList(List<T> dataResult, int page, int limit, long totalCount) {
		this.dataResult = dataResult;
		this.page = page;
		this.limit = limit;
		this.totalCount = totalCount;
	}

	public List<T> getDataResult() {
		return dataResult;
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
