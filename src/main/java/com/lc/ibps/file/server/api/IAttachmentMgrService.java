/*
 * Declares the HTTP endpoints under /attachment for saving, renaming, removing and categorizing
 * attachment records. Every call is a POST that returns an APIResult with no data.
 */
package com.lc.ibps.file.server.api;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.common.file.persistence.entity.AttachmentPo;

import java.util.List;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 附件管理接口
 */
@RequestMapping("/attachment")
@ResponseBody
public interface IAttachmentMgrService {
	@PostMapping("/save")
	APIResult<Void> save(@RequestBody AttachmentPo attachmentPo);

	@PostMapping("/modifyName")
	APIResult<Void> modifyName(@RequestParam(name = "attachmentId") String attachmentId, @RequestParam(name = "fileName") String fileName);

	/**
	 * The ids arrive as repeated or comma-separated attachmentIds request parameters.
	 */
	@PostMapping("/remove")
	APIResult<Void> remove(@RequestParam(name = "attachmentIds") String[] attachmentIds);

	@PostMapping("/setCategory")
	APIResult<Void> setCategory(@RequestParam(name = "attachmentIds") List<String> attachmentIds, @RequestParam(name = "typeId") String typeId);
}
