/*
 * Registers the upload services that store attachments. The disk and database services are always
 * defined. The FastDFS, MinIO, Aliyun OSS, Huawei OBS and Tencent COS services each live in a
 * nested configuration that Spring processes only when that back end's client class can be loaded.
 * Every upload service is built with new and given a file-info persistence service from
 * FileInfoPersistenceFactory before it is returned. For MinIO, OSS, OBS and COS, a utility builds
 * a client bean after envUtil, and the upload service names that client in @DependsOn, so the
 * start order is envUtil, then client, then upload service.
 */
package com.lc.ibps.cloud.file.config;

import com.aliyun.oss.OSS;
import com.lc.ibps.cloud.config.AbstractInitialConfigure;
import com.lc.ibps.cloud.fastdfs.client.FastDFSClient;
import com.lc.ibps.cloud.file.service.impl.UploadServiceAliyunOSSImpl;
import com.lc.ibps.cloud.file.service.impl.UploadServiceFastDFSImpl;
import com.lc.ibps.cloud.file.service.impl.UploadServiceHuaweiOBSImpl;
import com.lc.ibps.cloud.file.service.impl.UploadServiceMinioImpl;
import com.lc.ibps.cloud.file.service.impl.UploadServiceTencentCOSImpl;
import com.lc.ibps.cloud.file.util.AliyunOssUtil;
import com.lc.ibps.cloud.file.util.HuaweiObsUtil;
import com.lc.ibps.cloud.file.util.MinioClient7Util;
import com.lc.ibps.cloud.file.util.TencentCosUtil;
import com.lc.ibps.common.file.persistence.entity.AttachmentPo;
import com.lc.ibps.components.upload.impl.UploadServiceDbImpl;
import com.lc.ibps.components.upload.impl.UploadServiceDiskImpl;
import com.lc.ibps.components.upload.service.IUploadService;
import com.lc.ibps.components.upload.util.FileInfoPersistenceFactory;
import com.obs.services.ObsClient;
import com.qcloud.cos.COSClient;

import io.minio.MinioClient;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;

@Configuration("fileServerInitialConfigure")
public class InitialConfigure extends AbstractInitialConfigure {

    @Bean(name = "uploadServiceDiskImpl")
    public IUploadService<AttachmentPo> uploadServiceDisk() {
        IUploadService<AttachmentPo> uploadService = new UploadServiceDiskImpl();
        // Every upload service bean in this class repeats this step, so a back end added here
        // needs the same call or it has no persistence service attached.
        uploadService.setFileInfoPersistenceService(FileInfoPersistenceFactory.<AttachmentPo>getIUploadResultPersistence());
        return uploadService;
    }

    @Bean(name = "uploadServiceDbImpl")
    public IUploadService<AttachmentPo> uploadServiceDb() {
        IUploadService<AttachmentPo> uploadService = new UploadServiceDbImpl();
        uploadService.setFileInfoPersistenceService(FileInfoPersistenceFactory.<AttachmentPo>getIUploadResultPersistence());
        return uploadService;
    }

    @Configuration
    @ConditionalOnClass(FastDFSClient.class)
    public static class FastDFSConfiguration {
        @Bean(name = "uploadServiceFastdfsImpl")
        public IUploadService<AttachmentPo> uploadServiceFastdfs() {
            IUploadService<AttachmentPo> uploadService = new UploadServiceFastDFSImpl<>();
            uploadService.setFileInfoPersistenceService(FileInfoPersistenceFactory.<AttachmentPo>getIUploadResultPersistence());
            return uploadService;
        }
    }

    @Configuration
    @ConditionalOnClass(MinioClient.class)
    public static class MinioConfiguration {
        @Bean(name = "uploadServiceMinioImpl")
        @DependsOn("minioClient")
        public IUploadService<AttachmentPo> uploadServiceMinio() {
            IUploadService<AttachmentPo> uploadService = new UploadServiceMinioImpl<>();
            uploadService.setFileInfoPersistenceService(FileInfoPersistenceFactory.<AttachmentPo>getIUploadResultPersistence());
            return uploadService;
        }

        @Bean
        @DependsOn("envUtil")
        public MinioClient minioClient() {
            return MinioClient7Util.createMinioClient();
        }
    }

    @Configuration
    @ConditionalOnClass(OSS.class)
    public static class AliyunOSSConfiguration {
        @Bean(name = "uploadServiceAliyunOSSImpl")
        @DependsOn("aliyunOSSClient")
        public IUploadService<AttachmentPo> uploadServiceAliyunOSSImpl() {
            IUploadService<AttachmentPo> uploadService = new UploadServiceAliyunOSSImpl<>();
            uploadService.setFileInfoPersistenceService(FileInfoPersistenceFactory.<AttachmentPo>getIUploadResultPersistence());
            return uploadService;
        }

        @Bean
        @DependsOn("envUtil")
        public OSS aliyunOSSClient() {
            return AliyunOssUtil.create();
        }

    }

    @Configuration
    @ConditionalOnClass(ObsClient.class)
    public static class HuaweiOBSConfiguration {
        @Bean(name = "uploadServiceHuaweiOBSImpl")
        @DependsOn("huaweiOBSClient")
        public IUploadService<AttachmentPo> uploadServiceHuaweiOBSImpl() {
            IUploadService<AttachmentPo> uploadService = new UploadServiceHuaweiOBSImpl<>();
            uploadService.setFileInfoPersistenceService(FileInfoPersistenceFactory.<AttachmentPo>getIUploadResultPersistence());
            return uploadService;
        }

        /**
         * The method name huaweiOBSClient is the bean name that the OBS upload service waits for.
         */
        @Bean
        @DependsOn("envUtil")
        public ObsClient huaweiOBSClient() {
            return HuaweiObsUtil.create();
        }
    }

    @Configuration
    @ConditionalOnClass(COSClient.class)
    public static class TencentCOSConfiguration {
        @Bean(name = "uploadServiceTencentCOSImpl")
        @DependsOn("tencentCOSClient")
        public IUploadService<AttachmentPo> uploadServiceTencentCOSImpl() {
            IUploadService<AttachmentPo> uploadService = new UploadServiceTencentCOSImpl<>();
            uploadService.setFileInfoPersistenceService(FileInfoPersistenceFactory.<AttachmentPo>getIUploadResultPersistence());
            return uploadService;
        }

        /**
         * The method name tencentCOSClient is the bean name that the COS upload service waits for.
         * Without the COS client class on the classpath, neither bean exists.
         */
        @Bean
        @DependsOn("envUtil")
        public COSClient tencentCOSClient() {
            return TencentCosUtil.create();
        }
    }
}
