/*
 * Gives service providers access to the current servlet request and response, a shared way to fill
 * an error result, and conversion of query results into paged API lists. The request and response
 * come from Spring's thread-bound request context. These helpers therefore work only on a thread
 * that is handling a web request.
 */
package com.lc.ibps.cloud.provider;

import com.lc.ibps.api.base.query.PageList;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 服务提供者基类
 */
public abstract class GenericProvider {
	protected Logger logger = LoggerFactory.getLogger(getClass());

	protected HttpServletRequest getRequest() {
		return getAttributes().getRequest();
	}

	protected HttpServletResponse getResponse() {
		return getAttributes().getResponse();
	}

	private ServletRequestAttributes getAttributes() {
		// currentRequestAttributes throws IllegalStateException when no request is bound to the
		// current thread.
		return (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
	}

	/**
	 * 设置异常结果
	 */
	protected void setExceptionResult(APIResult<?> result, int code, String text, Exception e) {
		logger.error(text, e);
		result.setState(code);
		result.setMessage(text);
		// e must not be null, since its message is copied into the cause.
		result.setCause(e.getMessage());
	}

	protected QueryFilter getQueryFilter(APIRequest request) {
		return new QueryFilter(request.getPageNo(), request.getLimit());
	}

	protected <T> APIPageList<T> getAPIPageList(List<T> list) {
		if (list instanceof PageList) {
			PageList<T> pageList = (PageList<T>) list;
			return new APIPageList<T>(list, pageList.getPage(), pageList.getLimit(), pageList.getTotalCount());
		}
		// A plain list becomes one page that holds everything. For example, three items give page
		// 1, limit 3 and total 3, and an empty list gives limit 0.
		return new APIPageList<T>(list, 1, list.size(), list.size());
	}
}
