/*
 * Picks the upload service for a storage type from all IUploadService beans, which Spring injects
 * as a map keyed by bean name. A type is supported only if a bean with the derived name exists.
 */
package com.lc.ibps.components.upload;

import cn.hutool.core.util.StrUtil;

import com.lc.ibps.api.base.file.FileInfo;
import com.lc.ibps.components.upload.constants.SaveType;
import com.lc.ibps.components.upload.service.IUploadService;
import com.lc.ibps.components.upload.util.FileUploadUtil;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 按存储类型选择上传服务：类型 xxx 对应 Bean uploadServiceXxxImpl
 */
@Component
public class UploadStrategySelector<T extends FileInfo> {
	private Map<String, IUploadService<T>> uploadServices;

	@Autowired
	public void setUploadServices(Map<String, IUploadService<T>> uploadServices) {
		this.uploadServices = uploadServices;
	}

	/**
	 * 默认存储类型的服务
	 */
	public IUploadService<T> getIUploadService() {
		return getUploadServiceByStoreType(FileUploadUtil.getSaveType());
	}

	public IUploadService<T> getUploadServiceByStoreType(String storeType) {
		IUploadService<T> uploadService = uploadServices.get(beanName(storeType));
		if (uploadService == null) {
			// An unknown or unregistered type fails here instead of returning null.
			throw new IllegalArgumentException("不支持的存储类型：" + storeType);
		}
		return uploadService;
	}

	public Set<String> getUploadStoreTypes() {
		// Lists only the SaveType values that have a matching bean.
		return Stream.of(SaveType.values()).map(SaveType::getValue).filter(type -> uploadServices.containsKey(beanName(type))).collect(Collectors.toSet());
	}

	private static String beanName(String storeType) {
		// Capitalizes only the first letter. For example, "minio" gives uploadServiceMinioImpl and
		// "aliyunOSS" gives uploadServiceAliyunOSSImpl.
		return "uploadService" + StrUtil.upperFirst(storeType) + "Impl";
	}
}
