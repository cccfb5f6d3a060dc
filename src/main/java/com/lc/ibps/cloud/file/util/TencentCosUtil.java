/*
 * Builds a Tencent COS client for the configured region and exposes the bucket name. When an
 * endpoint is set, every request goes to that one fixed host. Settings under
 * com.lc.ibps.file.tencent-cos are read each time create or getBucket is called.
 */
package com.lc.ibps.cloud.file.util;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.qcloud.cos.COSClient;
import com.qcloud.cos.ClientConfig;
import com.qcloud.cos.auth.BasicCOSCredentials;
import com.qcloud.cos.endpoint.EndpointBuilder;
import com.qcloud.cos.http.HttpProtocol;
import com.qcloud.cos.region.Region;

/**
 * 腾讯云 COS 客户端，设置 com.lc.ibps.file.tencent-cos.*；设了 endpoint 时所有请求发往该地址，否则按地域
 */
public class TencentCosUtil {
    private static final String PREFIX = "com.lc.ibps.file.tencent-cos.";

    public static COSClient create() {
        ClientConfig config = new ClientConfig(new Region(setting("region")));
        String endpoint = setting("endpoint");
        if (StringUtil.isNotBlank(endpoint)) {
            config.setHttpProtocol(endpoint.startsWith("https://") ? HttpProtocol.https : HttpProtocol.http);
            // Strips a leading http or https scheme, so the builder returns a bare host, with its
            // port if one was given.
            String host = endpoint.replaceFirst("^https?://", "");
            config.setEndpointBuilder(new EndpointBuilder() {
                @Override
                public String buildGeneralApiEndpoint(String bucketName) {
                    return host;
                }

                @Override
                public String buildGetServiceApiEndpoint() {
                    return host;
                }
            });
        }
        return new COSClient(new BasicCOSCredentials(setting("access-key"), setting("secret-key")), config);
    }

    public static String getBucket() {
        return setting("bucket");
    }

    private static String setting(String key) {
        return AppUtil.getProperty(PREFIX + key, String.class, null);
    }
}
