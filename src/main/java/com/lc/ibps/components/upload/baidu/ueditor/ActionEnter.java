/*
 * Exposes the UEditor server entry point in this package and passes the request and root path
 * through unchanged.
 */
package com.lc.ibps.components.upload.baidu.ueditor;

import javax.servlet.http.HttpServletRequest;

/**
 * UEditor 后端入口，交由 UEditor 的服务端实现；config.json 在请求路径所在目录（Web 根目录下）
 */
public class ActionEnter extends com.baidu.ueditor.ActionEnter {
	public ActionEnter(HttpServletRequest request, String rootPath) {
		super(request, rootPath);
	}
}
