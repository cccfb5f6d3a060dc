/*
 * Declares the endpoints that serve stored attachments back out: whole downloads, typed previews,
 * converted office files and avatars. It also holds batch delete, an editor hook and a template
 * download. Callers of the void methods read status, headers and body from the servlet response.
 */
package com.lc.ibps.file.server.api;

import com.lc.ibps.cloud.entity.APIResult;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 文件下载接口；无返回值的方法直接写响应
 */
@RequestMapping("/download")
@ResponseBody
public interface IDownloadService {
	@RequestMapping("/download")
	void download(@RequestParam(name = "attachmentId") String attachmentId);

	@RequestMapping("/preview")
	void preview(@RequestParam(name = "attachmentId") String attachmentId, @RequestParam(name = "charset", required = false) String charset);

	/**
	 * Only POST reaches it, and it takes many ids at once. The tests delete a disk and a db
	 * attachment in one call, and a different user's id gets state 6010001.
	 */
	@PostMapping("/delete")
	APIResult<Void> delete(@RequestParam(name = "attachmentIds") String[] attachmentIds);

	@RequestMapping("/getImage")
	void getImage(@RequestParam(name = "attachmentId") String attachmentId);

	@RequestMapping("/getFile")
	void getFile(@RequestParam(name = "attachmentId") String attachmentId);

	@RequestMapping("/getFileByte")
	byte[] getFileByte(@RequestParam(name = "attachmentId") String attachmentId);

	/**
	 * delete defaults to false. The tests see a folder under the attachment root served as a zip
	 * named fileName.zip, and a path climbing out of the root answered with 404.
	 */
	@RequestMapping("/downloadByPath")
	void downloadByPath(@RequestParam(name = "filePath") String filePath, @RequestParam(name = "fileName") String fileName,
			@RequestParam(name = "delete", defaultValue = "false") boolean delete);

	@RequestMapping("/getAvatar")
	void getAvatar(@RequestParam(name = "attachmentId") String attachmentId);

	@RequestMapping("/office")
	void office(@RequestParam(name = "attachmentId") String attachmentId);

	@RequestMapping("/pdf")
	void pdf(@RequestParam(name = "attachmentId") String attachmentId);

	/**
	 * Takes the raw HttpServletRequest, so the action is read from request parameters. The tests
	 * ask it with action=config.
	 */
	@RequestMapping("/ueditor")
	String ueditor(HttpServletRequest request);

	/**
	 * The tests post a multipart upfile with action=uploadimage here and get back a state and a
	 * url that serves the bytes.
	 */
	@RequestMapping("/ueditorAction")
	String ueditorAction(HttpServletRequest request);

	@RequestMapping("/downloadExampleEmployee")
	void downloadExampleEmployee();
}
