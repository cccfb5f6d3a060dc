/*
 * Declares the upload endpoints under /upload, which turn a multipart file or a JSON description
 * into a stored AttachmentPo. They differ in where the store type and other upload parameters come
 * from. saveFile finishes a chunked upload or records a file that is already stored.
 */
package com.lc.ibps.file.server.api;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.common.file.persistence.entity.AttachmentPo;
import com.lc.ibps.file.server.model.UploadFileVo;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * 文件上传接口；uploadFile 也从请求参数 uploadFileVo 取上传参数，uploadFileByVo 须带该参数
 */
@RequestMapping("/upload")
@ResponseBody
public interface IUploadMgrService {
	@PostMapping("/uploadFile")
	APIResult<AttachmentPo> uploadFile(@RequestPart(name = "file") MultipartFile file);

	/**
	 * Overloads uploadFile and is told apart only by its path. UploadFileVo is bound from a
	 * request parameter, which the tests send as a JSON string.
	 */
	@PostMapping("/uploadFileByVo")
	APIResult<AttachmentPo> uploadFile(@RequestPart(name = "file") MultipartFile file, @RequestParam(name = "uploadFileVo") UploadFileVo uploadFileVo);

	/**
	 * The tests see an unknown value such as "nowhere" refused with state 6010001.
	 */
	@PostMapping("/uploadFileSpecifiedStoreType")
	APIResult<AttachmentPo> uploadFileSpecifiedStoreType(@RequestPart(name = "file") MultipartFile file, @RequestParam(name = "storeType", required = false) String storeType);

	/**
	 * Takes a JSON body. Given a fileMd5 it merges the chunks uploaded under that hash. With
	 * fileExists true it records a new attachment over an already stored file.
	 */
	@PostMapping("/saveFile")
	APIResult<AttachmentPo> saveFile(@RequestBody UploadFileVo uploadFileVo);
}
