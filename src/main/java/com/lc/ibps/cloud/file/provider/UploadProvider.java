/*
 * Exposes the file-upload endpoints: a direct multipart upload (optionally with a forced store
 * type), an upload described by an UploadFileVo, an MD5 existence check, a chunk existence check,
 * and the final save or merge of a chunked upload. Each endpoint first builds a parameter map.
 * That map comes from the value object, from the servlet request, or from both merged, and the
 * endpoint then hands it to the inherited upload service. Multipart uploads first pass a
 * configurable content and extension check. Every endpoint turns any exception into an
 * ERROR_ATTACHMENT result instead of throwing. Returned attachments always have their file bytes
 * cleared.
 */
package com.lc.ibps.cloud.file.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.file.utils.FileCheckUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.request.signature.annotation.Signature;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.base.web.util.RequestUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.common.file.persistence.entity.AttachmentPo;
import com.lc.ibps.file.server.api.IUploadMgrService;
import com.lc.ibps.file.server.api.IUploadService;
import com.lc.ibps.file.server.model.UploadFileVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.multipart.MultipartFile;

/**
 * 文件上传
 */
@Api(tags = "文件上传",value = "文件上传")
@Service
public class UploadProvider extends GenericUploadProvider implements IUploadService,IUploadMgrService{

	/**
	 * 根据上传参数上传文件
	 * @param file 必填,需上传文件
	 * @return
	 */
	@ApiOperation(value = "文件上传", notes = "根据上传参数上传文件，请在网关地址后添加“/zuul”否则中文文件会出现乱码；\r\n"
			+"request可选（暂时这样吧）参数1，uploadFileVo：{\r\n"
			+"  \"chunk\": \"string\",\r\n"
			+"  \"chunkSize\": 0,\r\n"
			+"  \"fileMd5\": \"string\",\r\n"
			+"  \"isChunk\": true,\r\n"
			+"  \"paramJson\": \"string\",\r\n"
			+"  \"uploadType\": \"string\"\r\n"
			+"}\r\n"
			+"request可选（暂时这样吧）参数uploadType：string\r\n"
			+"request可选（暂时这样吧）参数paramJson：json string\r\n"
			+"request可选（暂时这样吧）参数fileMd5：string\r\n"
			+"request可选（暂时这样吧）参数chunkSize：long\r\n"
			+"request可选（暂时这样吧）参数chunk：string\r\n"
			+"request可选（暂时这样吧）参数isChunk：boolean\r\n", extensions = {
			@Extension(properties={
					@ExtensionProperty(name="submitCtrl", value="Y")
			})
	})
	@Signature
	public APIResult<AttachmentPo> uploadFile(@ApiParam(name = "file", value = "需上传文件", required = true) @RequestPart(name="file",required = true) MultipartFile file) {
		APIResult<AttachmentPo> result = new APIResult<AttachmentPo>();
		// Passing null makes the merge parse the "uploadFileVo" request parameter as JSON instead.
		Map<String, Object> paramsVo = this.mergeUploadParamsFromVoAndRequest(null);
		return upload(file, result, paramsVo);
	}

	/**
	 * 指定存储类型上传文件
	 * @param file 必填,需上传文件
	 * @param storeType 可选,文件存储类型
	 * @return
	 */
	@ApiOperation(value = "指定存储类型上传文件", notes = "可通过参数指定存储类型上传文件，也可在request添加参数uploadFileVo里添加storeType属性，传入参数优先", extensions = {
			@Extension(properties={
					@ExtensionProperty(name="submitCtrl", value="Y")
			})
	})
	@Signature
	public APIResult<AttachmentPo> uploadFileSpecifiedStoreType(@ApiParam(name = "file", value = "需上传文件", required = true) @RequestPart(name="file",required = true) MultipartFile file,
														@ApiParam(name="storeType", value="文件存储类型", required = false) @RequestParam(name ="storeType", required=false) String storeType) {
		APIResult<AttachmentPo> result = new APIResult<AttachmentPo>();
		Map<String, Object> paramsVo = this.mergeUploadParamsFromVoAndRequest(null);
		// The argument is applied after the merge, so a non-blank storeType here overrides one
		// supplied in uploadFileVo, paramJson or plain request parameters.
		if(StringUtil.isNotBlank(storeType)){
			paramsVo.put("storeType", storeType);
		}
		return upload(file, result, paramsVo);
	}

	/**
	 * 根据上传参数上传文件
	 * @param file 必填,需上传文件
	 * @param uploadFileVo
	 * @return
	 */
	@ApiOperation(value = "文件上传", notes = "根据上传参数上传文件", extensions = {
			@Extension(properties={
					@ExtensionProperty(name="submitCtrl", value="Y")
			})
	})
	@Signature
	@Override
	public APIResult<AttachmentPo> uploadFile(@ApiParam(name = "file", value = "需上传文件", required = true) @RequestPart(name="file",required = true) MultipartFile file,
											  @RequestParam(name = "uploadFileVo") UploadFileVo uploadFileVo) {
		APIResult<AttachmentPo> result = new APIResult<AttachmentPo>();
		try {
			//校验文件、文件类型及对应的黑白名单
			if(AppUtil.getProperty("com.lc.ibps.upload.check.enabled", Boolean.class, true)){
				boolean isCheckWhiteEnabled = AppUtil.getProperty("com.lc.ibps.upload.check.white.enabled", Boolean.class, false);
				boolean isCheckBlankEnabled = AppUtil.getProperty("com.lc.ibps.upload.check.blank.enabled", Boolean.class, true);
				try (InputStream is = file.getInputStream()) {
					FileCheckUtil.check(file.getOriginalFilename(), is, isCheckWhiteEnabled, isCheckBlankEnabled);
				}
			}
			// Values from the given value object override same-named request parameters, because
			// the merge drops the object's null values before copying it over the request map.
			Map<String, Object> paramsVo = this.mergeUploadParamsFromVoAndRequest(uploadFileVo);
			// A file name and size taken from the value object win over the multipart file's own
			// name. Unlike upload(), the size is never taken from the multipart file itself.
			paramsVo.put("originalFilename", StringUtil.isNotBlank(uploadFileVo.getFileName()) ? uploadFileVo.getFileName() : file.getOriginalFilename());
			paramsVo.put("fileSize", uploadFileVo.getFileSize());

			AttachmentPo fileInfo;
			try (InputStream is = file.getInputStream()) {
				// Calls the upload service directly with a stream, whereas upload() goes through
				// the inherited store-type-aware method with the MultipartFile.
				fileInfo = getUploadService().uploadFile(is, paramsVo);
			}
			if(fileInfo != null){
				//上传完成后不需要返回文件bytes
				fileInfo.setFileBytes(null);
				result.setData(fileInfo);
			}
		} catch (Exception e) {
			// Check failures, I/O errors and service errors all end here, leaving result without
			// data.
			this.setExceptionResult(result, StateEnum.ERROR_ATTACHMENT.getCode(), StateEnum.ERROR_ATTACHMENT.getText(), e);
		}
		return result;
	}

	//通用上传处理，供各上传方法共用
	private APIResult<AttachmentPo> upload(MultipartFile file, APIResult<AttachmentPo> result, Map<String, Object> params) {
		AttachmentPo fileInfo = null;
		try {
			//校验文件、文件类型及对应的黑白名单
			if(AppUtil.getProperty("com.lc.ibps.upload.check.enabled", Boolean.class, true)){
				boolean isCheckWhiteEnabled = AppUtil.getProperty("com.lc.ibps.upload.check.white.enabled", Boolean.class, false);
				boolean isCheckBlankEnabled = AppUtil.getProperty("com.lc.ibps.upload.check.blank.enabled", Boolean.class, true);
				try (InputStream is = file.getInputStream()) {
					FileCheckUtil.check(file.getOriginalFilename(), is, isCheckWhiteEnabled, isCheckBlankEnabled);
				}
			}

			String fileName = file.getOriginalFilename();
			// "[object Object]" is what JavaScript yields when a plain object is turned into a
			// string; it and an empty name are both replaced by "file_" plus a new unique id.
			if(BeanUtils.isEmpty(fileName) || "[object Object]".equals(fileName)){
				fileName = StringUtil.build("file_", UniqueIdUtil.getId());
			}
			params.put("originalFilename", fileName);
			// Size comes from the multipart part itself, not from any client-supplied value.
			params.put("fileSize", file.getSize());

			// Receives the MultipartFile together with params, so a storeType present in params
			// can steer where the file is stored.
			fileInfo = uploadFileCompatibleWithSpecifiedStoreType(file, params);
			if(fileInfo != null){
				//上传完成后不需要返回文件bytes
				fileInfo.setFileBytes(null);
				result.setData(fileInfo);
			}
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_ATTACHMENT.getCode(), StateEnum.ERROR_ATTACHMENT.getText(), e);
		}
		return result;
	}

	/**
	 * 检查文件
	 * @param  fileMd5 必填，文件唯一标识
	 * @return
	 */
	@ApiOperation(value = "检查文件是否存在", notes = "检查文件是否存在")
	public APIResult<String> checkMd5(@ApiParam(name = "fileMd5", value = "文件唯一标识", required = true) @RequestParam(name = "fileMd5", required = true) String fileMd5) {
		APIResult<String> result = new APIResult<String>();
		try {
			boolean isExists = getUploadService().checkMd5(fileMd5);
			// Existence is reported as the strings "Y"/"N", not as a boolean.
			result.setData(isExists?"Y":"N");
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_ATTACHMENT.getCode(), StateEnum.ERROR_ATTACHMENT.getText(), e);
		}
		return result;
	}

	/**
	 * 检查分块文件
	 * @param uploadFileVo
	 * @return
	 */
	@ApiOperation(value = "检查分块文件", notes = "检查分块文件")
	public APIResult<String> checkChunk(@ApiParam(name = "uploadFileVo", value = "文件上传对象", required = true) @RequestBody(required = true) final UploadFileVo uploadFileVo) {
		APIResult<String> result = new APIResult<String>();
		try {
			// Uses only the request-body object; plain request parameters are not merged in here.
			boolean isExists = getUploadService().checkChunk(getUploadParams(uploadFileVo));
			result.setData(isExists?"Y":"N");
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_ATTACHMENT.getCode(), StateEnum.ERROR_ATTACHMENT.getText(), e);
		}
		return result;
	}

	/**
	 * 合并分块
	 * 当uploadFileVo.fileExists为true是表示文件之前已经上传过（可续传）或已经指定存储位置（存储在分布式服务器上再不用实际上传），无需合并分块直接保存即可
	 * @param uploadFileVo
	 * @return
	 */
	@ApiOperation(value = "合并分块", notes = "合并分块", extensions = {
			@Extension(properties={
					@ExtensionProperty(name="submitCtrl", value="Y")
			})
	})
	@Signature
	@Override
	public APIResult<AttachmentPo> saveFile(@ApiParam(name = "uploadFileVo", value = "文件上传对象", required = true) @RequestBody(required = true) final UploadFileVo uploadFileVo) {
		APIResult<AttachmentPo> result = new APIResult<AttachmentPo>();
		// True means no chunks need merging, so the record is saved directly; false sends the
		// request to chunk merging.
		boolean fileExists = uploadFileVo.isFileExists();//是否是可续传的文件或是指定了存储类型的文件
		Map<String, Object> params = getUploadParams(uploadFileVo);
		// The name and size come only from the body, because no multipart file exists at this
		// stage.
		params.put("originalFilename", uploadFileVo.getFileName());
		params.put("fileSize", uploadFileVo.getFileSize());
		AttachmentPo fileInfo = null;
		try {
			if(fileExists){
				fileInfo = getUploadService().saveFile(params);
			}else{
				fileInfo = getUploadService().mergeChunks(params);
			}
			if(fileInfo != null){
				//上传完成后不需要返回文件bytes
				fileInfo.setFileBytes(null);
				result.setData(fileInfo);
			}
		} catch (Exception e) {
			this.setExceptionResult(result, StateEnum.ERROR_ATTACHMENT.getCode(), StateEnum.ERROR_ATTACHMENT.getText(), e);
		}
		return result;
	}

	/**
	 * 获取上传参数
	 * @param uploadFileVo
	 * @return
	 */
	private Map<String, Object> getUploadParams(final UploadFileVo uploadFileVo){
		// A null object yields an empty map, without even the current-user keys. The merge then
		// relies on the request map to supply those keys.
		Map<String, Object> params = new HashMap<String, Object>();
		if(null == uploadFileVo){
			return params;
		}

		// These six keys are always present, possibly with null values. paramJson entries are
		// added after them and can replace any of them, for example {"storeType":"x"}.
		params.put("uploadType", uploadFileVo.getUploadType());
		params.put("fileMd5", uploadFileVo.getFileMd5());
		params.put("isChunk", uploadFileVo.isChunk());
		params.put("chunk", uploadFileVo.getChunk());
		params.put("chunkSize", uploadFileVo.getChunkSize());
		params.put("storeType", uploadFileVo.getStoreType());

		if(StringUtil.isNotBlank(uploadFileVo.getParamJson())){
			try {
				Map<String, Object> m = JacksonUtil.toMap(uploadFileVo.getParamJson());
				if(BeanUtils.isNotEmpty(m)){
					params.putAll(m);
				}
			} catch (Exception e) {
				//转换失败
				//do nothing
			}
		}
		// The user keys are written last, so paramJson can never override the caller's identity.
		params.put("curUserId", ContextUtil.getCurrentUser().getUserId());
		params.put("curAccount", ContextUtil.getCurrentUser().getAccount());
		params.put("curUserName", ContextUtil.getCurrentUser().getFullname());
		return params;
	}

	/**
	 * 获取上传参数
	 * @param request
	 * @return
	 */
	private Map<String, Object> getUploadParams(final HttpServletRequest request){
		// Missing parameters default to uploadType "file" and isChunk true. typeId is read only on
		// this request path, never from the value object.
		String uploadType = RequestUtil.getString(request, "uploadType", "file");
		String paramJson = RequestUtil.getString(request, "paramJson");
		String fileMd5 = RequestUtil.getString(request, "fileMd5");
		Boolean isChunk = RequestUtil.getBoolean(request, "isChunk", true);
		String storeType = RequestUtil.getString(request, "storeType");
		String typeId = RequestUtil.getString(request, "typeId");
		String chunk = RequestUtil.getString(request, "chunk");
		// chunkSize stays a raw string here, while the value-object path stores whatever
		// getChunkSize returns.
		String chunkSize = RequestUtil.getString(request, "chunkSize");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uploadType", uploadType);
		params.put("fileMd5", fileMd5);
		params.put("isChunk", isChunk);
		params.put("chunk", chunk);
		params.put("chunkSize", chunkSize);
		params.put("storeType", storeType);
		params.put("typeId", typeId);

		if(StringUtil.isNotBlank(paramJson)){
			try {
				Map<String, Object> paramMap = JacksonUtil.toMap(paramJson);
				if(BeanUtils.isNotEmpty(paramMap)){
					params.putAll(paramMap);
				}
			} catch (Exception e) {
				//转换失败
				//do nothing
			}
		}
		params.put("curUserId", ContextUtil.getCurrentUser().getUserId());
		params.put("curAccount", ContextUtil.getCurrentUser().getAccount());
		params.put("curUserName", ContextUtil.getCurrentUser().getFullname());
		return params;
	}

	/**
	 * 获取上传对象及HttpServletRequest所有参数
	 * 优先传入uploadFileVo参数，为空时再从request里获取
	 * @param uploadFileVo
	 * @return
	 */
	private Map<String, Object> mergeUploadParamsFromVoAndRequest(UploadFileVo uploadFileVo){
		// With no object given, the object is rebuilt from the JSON in the "uploadFileVo" request
		// parameter.
		if(BeanUtils.isEmpty(uploadFileVo)){
			String uploadFileVoStr = this.getRequest().getParameter("uploadFileVo");
			uploadFileVo = JacksonUtil.getDTO(uploadFileVoStr, UploadFileVo.class);
		}
		Map<String, Object> paramsVo = this.getUploadParams(uploadFileVo);
		Map<String, Object> paramsRequest = this.getUploadParams(this.getRequest());
		// Removing nulls stops absent object fields from erasing request values. For example,
		// request storeType "a" with object storeType null stays "a", while object storeType "b"
		// becomes "b".
		paramsVo.values().removeIf(Objects::isNull);
		paramsRequest.putAll(paramsVo);
		// The request-derived map, now overlaid with the object's non-null values, is what callers
		// receive and may keep modifying.
		return paramsRequest;
	}
}
