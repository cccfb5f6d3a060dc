/*
 * Lists the storage types. Each value is stored in STORE_TYPE_, and the same value with its first
 * letter capitalized names the upload service bean.
 */
package com.lc.ibps.components.upload.constants;

/**
 * 存储类型
 */
public enum SaveType {
	DISK("disk"), DB("db"), FASTDFS("fastdfs"), MINIO("minio"), ALIYUN_OSS("aliyunOSS"), HUAWEI_OBS("huaweiOBS"), TENCENT_COS("tencentCOS");

	private final String value;

	SaveType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public static boolean contains(String value) {
		for (SaveType type : values()) {
			// The match is exact and case-sensitive, and null matches nothing.
			if (type.value.equals(value)) {
				return true;
			}
		}
		return false;
	}
}
