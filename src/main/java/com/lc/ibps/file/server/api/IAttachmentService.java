/*
 * Declares the read-side endpoints for attachment records under /attachment, each answering inside
 * an APIResult. Callers page through records, fetch one by id, or turn a set of ids into a compact
 * summary per attachment.
 */
package com.lc.ibps.file.server.api;

import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.vo.IdKeyVo;
import com.lc.ibps.common.file.persistence.entity.AttachmentPo;

import java.util.Map;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 附件查询接口
 */
@RequestMapping("/attachment")
@ResponseBody
public interface IAttachmentService {
	@PostMapping("/query")
	APIResult<APIPageList<AttachmentPo>> query(@RequestBody APIRequest request);

	@RequestMapping("/get")
	APIResult<AttachmentPo> get(@RequestParam(name = "attachmentId") String attachmentId);

	/**
	 * Answers a map keyed by attachment id whose values map field names to text. The tests read
	 * fileName and totalBytes from it, with totalBytes 12 coming back as "12".
	 */
	@PostMapping("/transfer")
	APIResult<Map<String, Map<String, String>>> transfer(@RequestBody IdKeyVo idKeyVo);
}
