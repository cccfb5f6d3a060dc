/*
 * Accumulates conditions as SQL fragments with '?' placeholders, plus their bind values in
 * matching order, for rendering a WHERE clause alongside paging.
 */
package com.lc.ibps.api.base.query;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询过滤器：分页及条件，条件值以参数传给 SQL
 */
public class QueryFilter {
	private final int page;
	private final int limit;
	private final List<String> conditions = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();

	public QueryFilter(int page, int limit) {
		this.page = page;
		this.limit = limit;
	}

	/**
	 * 添加条件，value 为显示值，realValue 为查询时的实际值
	 */
	public void addFilterWithRealValue(String column, Object value, Object realValue, QueryOP op) {
		// Only realValue is bound and value is not stored; conditions and values grow together, so
		// the nth '?' matches the nth value.
		conditions.add(column + " " + op.getOp() + " ?");
		values.add(realValue);
	}

	public String getWhereSql() {
		// An empty filter gives an empty string; two conditions on A and B give ' WHERE A = ? AND
		// B = ?'.
		return conditions.isEmpty() ? "" : " WHERE " + String.join(" AND ", conditions);
	}

	public List<Object> getValues() {
		return values;
	}

	public int getPage() {
		return page;
	}

	public int getLimit() {
		return limit;
	}
}
