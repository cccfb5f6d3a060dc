package com.lc.ibps;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;
import com.lc.ibps.cloud.fastdfs.client.FastDFSClient;
import com.lc.ibps.cloud.fastdfs.factory.ConnectionCommonsPool2Factory;
import com.lc.ibps.cloud.file.provider.FastdfsHealthProvider;
import com.lc.ibps.cloud.file.provider.UploadProvider;

import java.io.FileNotFoundException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.csource.fastdfs.ClientGlobal;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Object storage and FastDFS store types, through the stand-ins that stubs/run.sh starts.
 */
class StorageJobsTest extends FileServerTest {
    private static final byte[] BYTES = "stored remotely".getBytes(StandardCharsets.UTF_8);

    @Autowired
    private ConnectionCommonsPool2Factory connPoolFactory;
    @Autowired
    private UploadProvider uploadProvider;
    @Autowired
    private ConfigurableEnvironment environment;

    /** Each type uploads to the stand-in, reads back from it and deletes from it; the object's URL there is prefix + filePath. */
    @ParameterizedTest
    @CsvSource({"minio, /ibps/", "aliyunOSS, /ibps/", "huaweiOBS, /ibps/", "tencentCOS, /"})
    void objectStoreTypesKeepFilesInTheStandIn(String storeType, String prefix) throws Exception {
        JsonNode data = upload("remote.txt", BYTES, "storeType", storeType).get("data");
        URL object = new URL("http://127.0.0.1:9100" + prefix + data.get("filePath").asText());
        assertArrayEquals(BYTES, object.openStream().readAllBytes());
        assertArrayEquals(BYTES, download("/download/download", data.get("id").asText()).getContentAsByteArray());
        json(post("/download/delete").param("attachmentIds", data.get("id").asText()));
        assertThrows(FileNotFoundException.class, () -> object.openStream());
    }

    /** With minio as the default store type (the setting), chunks merge into MinIO. */
    @Test
    void chunkedUploadMergesIntoAnObjectStore() throws Exception {
        byte[] whole = Arrays.copyOf(BYTES, 40);
        String md5 = DigestUtils.md5Hex(whole);
        upload("part", Arrays.copyOfRange(whole, 0, 20), "isChunk", "true", "fileMd5", md5, "chunk", "0");
        upload("part", Arrays.copyOfRange(whole, 20, 40), "isChunk", "true", "fileMd5", md5, "chunk", "1");
        environment.getPropertySources().addFirst(new MapPropertySource("minioDefault", Map.of("com.lc.ibps.upload.save-type", "minio")));
        ReflectionTestUtils.setField(uploadProvider, "uploadService", null);
        try {
            JsonNode data = postJson("/upload/saveFile", "{\"fileMd5\":\"" + md5 + "\",\"fileName\":\"whole.bin\"}").get("data");
            assertEquals("minio", data.get("storeType").asText());
            assertArrayEquals(whole, new URL("http://127.0.0.1:9100/ibps/" + data.get("filePath").asText()).openStream().readAllBytes());
        } finally {
            environment.getPropertySources().remove("minioDefault");
            ReflectionTestUtils.setField(uploadProvider, "uploadService", null);
        }
    }

    @Test
    void fastdfsUploadDownloadDeleteAndHealth() throws Exception {
        JsonNode data = upload("fdfs.txt", BYTES, "storeType", "fastdfs").get("data");
        String fileId = data.get("filePath").asText();
        FastDFSClient client = new FastDFSClient(connPoolFactory);
        assertArrayEquals(BYTES, client.download(fileId));
        assertArrayEquals(BYTES, download("/download/download", data.get("id").asText()).getContentAsByteArray());
        json(post("/download/delete").param("attachmentIds", data.get("id").asText()));
        assertThrows(Exception.class, () -> client.download(fileId));
        assertEquals("UP", json(get("/file/fastdfs/health")).get("status").asText());

        ConnectionCommonsPool2Factory deadPool = new ConnectionCommonsPool2Factory();
        ReflectionTestUtils.setField(deadPool, "trackerServers", "127.0.0.1:1");
        ReflectionTestUtils.setField(deadPool, "maxTotal", 1);
        FastdfsHealthProvider health = new FastdfsHealthProvider();
        health.setConnPoolFactory(deadPool);
        try {
            assertEquals("DOWN", health.health().get("status"));
        } finally {
            ClientGlobal.initByTrackers("127.0.0.1:22122");
        }
    }
}
