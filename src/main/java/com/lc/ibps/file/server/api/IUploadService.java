/*
 * Declares the pre-upload checks that share the /upload prefix with IUploadMgrService.
 */
package com.lc.ibps.file.server.api;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.file.server.model.UploadFileVo;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 文件上传查询接口
 */
@RequestMapping("/upload")
@ResponseBody
public interface IUploadService {
	/**
	 * The tests get "Y" in data only when a stored file has this MD5 hex, otherwise "N".
	 */
	@RequestMapping("/checkMd5")
	APIResult<String> checkMd5(@RequestParam(name = "fileMd5") String fileMd5);

	/**
	 * Reads fileMd5, chunk and chunkSize from the body, answering "Y" or "N" in data.
	 */
	@PostMapping("/checkChunk")
	APIResult<String> checkChunk(@RequestBody UploadFileVo uploadFileVo);
}
