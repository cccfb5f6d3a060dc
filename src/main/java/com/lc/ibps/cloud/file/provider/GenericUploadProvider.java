/*
 * Shared base for file providers that selects the upload and download service for an attachment.
 * It performs store-type-aware upload, download and delete, and holds the creator check used
 * before deletions. A single default IUploadService is built lazily from the
 * UploadStrategySelector and cached in a field, while per-store-type services come from the
 * selector on each call. Upload and download prefer the service for the request's or record's
 * storeType and fall back to the cached default; delete skips records that have no recognised
 * store type.
 */
package com.lc.ibps.cloud.file.provider;

import com.lc.ibps.api.base.file.FileInfo;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.provider.GenericProvider;
import com.lc.ibps.common.file.persistence.entity.AttachmentPo;
import com.lc.ibps.components.upload.UploadStrategySelector;
import com.lc.ibps.components.upload.constants.SaveType;
import com.lc.ibps.components.upload.service.IFileInfoPersistenceService;
import com.lc.ibps.components.upload.service.IUploadService;
import com.lc.ibps.components.upload.util.FileInfoPersistenceFactory;
import com.lc.ibps.components.upload.util.FileUploadUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.multipart.MultipartFile;

/**
 * Subclasses rely on setUploadStrategySelector being injected before any service lookup.
 */
public abstract class GenericUploadProvider extends GenericProvider {
	/**
	 * 上传下载服务
	 */
	private IUploadService<AttachmentPo> uploadService;

	/**
	 * 选择器
	 */
	private UploadStrategySelector<AttachmentPo> uploadStrategySelector;
	
	@Autowired
	public void setUploadStrategySelector(UploadStrategySelector<AttachmentPo> uploadStrategySelector) {
		this.uploadStrategySelector = uploadStrategySelector;
	}

	
	/**
	 * 获取上传下载服务
	 * 
	 * @return
	 * @throws Exception
	 */
	protected IUploadService<AttachmentPo> getUploadService() throws Exception {
		// Passes the default persistence service from FileInfoPersistenceFactory, which only takes
		// effect if the shared service has not been created yet.
		return this.getUploadService(FileInfoPersistenceFactory.getIUploadResultPersistence());
	}

	/**
	 * 获取上传下载服务
	 * 
	 * @param beanId 数据持久层接口实现beanId
	 * @return
	 * @throws Exception
	 */
	protected IUploadService<AttachmentPo> getUploadService(String beanId) throws Exception {
		// Only the first call on this instance creates the service and sets its persistence
		// service; later calls return the cached one and ignore beanId.
		if (null == uploadService) {
			this.uploadService = this.uploadStrategySelector.getIUploadService();
			this.uploadService.setFileInfoPersistenceService(FileInfoPersistenceFactory.getIUploadResultPersistence(beanId));
		}

		return uploadService;
	}

	/**
	 * 获取上传下载服务
	 * 
	 * @param fileInfoPersistenceService 数据持久层接口
	 * @return
	 * @throws Exception
	 */
	protected IUploadService<AttachmentPo> getUploadService(IFileInfoPersistenceService<AttachmentPo> fileInfoPersistenceService) throws Exception {
		// Shares the cache with the beanId overload, so whichever overload runs first decides the
		// persistence service.
		if (null == uploadService) {
			this.uploadService = this.uploadStrategySelector.getIUploadService();
			this.uploadService.setFileInfoPersistenceService(fileInfoPersistenceService);
		}

		return uploadService;
	}

	/**
	 * 根据存储类型获取上传下载服务
	 * 
	 * @param saveType 存储类型
	 * @return
	 * @throws Exception
	 */
	protected IUploadService<AttachmentPo> getUploadServiceByStoreType(String saveType) throws Exception {
		// Not cached: each call asks the selector for the service of that store type.
		return this.uploadStrategySelector.getUploadServiceByStoreType(saveType);
	}

	/**
	 * 获取存储类型集合
	 * 
	 * @return
	 */
	protected Set<String> getIUploadServiceMapKeys() {
		return this.uploadStrategySelector.getUploadStoreTypes();
	}

	/**
	 * 删除文件时兼容指定存储类型
	 *
	 * @param attachmentPos 附件参数
	 */
	protected void deleteFileCompatibleWithSpecifiedStoreType(List<AttachmentPo> attachmentPos) {
		if (BeanUtils.isEmpty(attachmentPos)) {
			return;
		}

		Map<String, List<String>> map = new HashMap<String, List<String>>();
		for (AttachmentPo attachment : attachmentPos) {
			String storeType = attachment.getStoreType();
			// Blank store types and ones SaveType does not recognise are skipped, so those records
			// are not deleted by this method.
			if (StringUtil.isBlank(storeType) || !SaveType.contains(storeType)) {
				continue;
			}

			// Groups ids per store type: a1 and a3 of one type and a2 of another give two
			// deleteFile calls, one with [a1, a3] and one with [a2].
			map.computeIfAbsent(storeType, k -> {
				return new ArrayList<String>();
			}).add(attachment.getId());
		}

		// When nothing could be grouped, no service is looked up at all.
		if (BeanUtils.isEmpty(map)) {
			return;
		}

		map.forEach((storeType, ids) -> {
			try {
				// Checked exceptions cannot leave the lambda, so they are wrapped in
				// BaseException; groups already processed are not undone, and remaining groups are
				// not attempted.
				this.getUploadServiceByStoreType(storeType).deleteFile(ids.toArray(new String[] {}));
			} catch (Exception e) {
				throw new BaseException(e);
			}
		});
	}

	/**
	 * 非管理员只能删除自己创建的附件
	 *
	 * @param attachmentPos 要删除的附件
	 */
	protected void checkCreator(List<AttachmentPo> attachmentPos) {
		// Super users bypass the check entirely.
		if (ContextUtil.isSuper()) {
			return;
		}
		for (AttachmentPo attachment : attachmentPos) {
			// The first record whose creator differs from the current user throws, naming that
			// attachment id, so callers that check first delete nothing.
			if (!ContextUtil.getCurrentUserId().equals(attachment.getCreator())) {
				throw new IllegalArgumentException("无权删除他人的附件：" + attachment.getId());
			}
		}
	}

	/**
	 * 下载文件时兼容指定存储类型
	 *
	 * @param attachmentPo 附件
	 * @return
	 * @throws Exception
	 */
	protected FileInfo downloadFileInfoCompatibleWithSpecifiedStoreType(AttachmentPo attachmentPo) throws Exception {
		FileInfo fileInfo = null;
		String storeType = attachmentPo.getStoreType();
		// A store-type service is used only when the record's type is set and differs from the
		// configured save type; records with no type, or with the current default type, go through
		// the cached default service.
		if (StringUtil.isNotBlank(storeType) && !storeType.equals(FileUploadUtil.getSaveType())) {
			fileInfo = this.getUploadServiceByStoreType(storeType).downloadFile(attachmentPo.getId());
		} else {
			fileInfo = this.getUploadService().downloadFile(attachmentPo.getId());
		}

		return fileInfo;
	}

	/**
	 * 上传文件时兼容指定存储类型
	 *
	 * @param file 附件文件
	 * @param params 附件参数
	 * @return
	 * @throws Exception
	 */
	protected AttachmentPo uploadFileCompatibleWithSpecifiedStoreType(MultipartFile file, Map<String, Object> params) throws Exception {
		AttachmentPo fileInfo = null;
		InputStream is = null;
		try {
			is = file.getInputStream();
			// storeType comes from the request params; when it is blank the cached default service
			// handles the upload.
			String storeType = MapUtil.getString(params, "storeType");
			if (StringUtil.isNotBlank(storeType)) {
				fileInfo = this.getUploadServiceByStoreType(storeType).uploadFile(is, params);
			} else {
				fileInfo = this.getUploadService().uploadFile(is, params);
			}
		} finally {
			// The stream is closed quietly on both success and failure, so a close error never
			// replaces the upload outcome.
			IOUtils.closeQuietly(is);
		}

		return fileInfo;
	}
}
