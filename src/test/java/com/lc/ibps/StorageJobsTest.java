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

import java.io.FileNotFoundException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.csource.fastdfs.ClientGlobal;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Object storage and FastDFS store types, through the stand-ins that stubs/run.sh starts.
 */
class StorageJobsTest extends FileServerTest {
    private static final byte[] BYTES = "stored remotely".getBytes(StandardCharsets.UTF_8);

    @Autowired
    private ConnectionCommonsPool2Factory connPoolFactory;

    /** Each type uploads to the stand-in, reads back from it and deletes from it; the object's URL there is prefix + filePath. */
    @ParameterizedTest
    @CsvSource({"minio, /files/", "aliyunOSS, /files/", "huaweiOBS, /files/", "tencentCOS, /"})
    void objectStoreTypesKeepFilesInTheStandIn(String storeType, String prefix) throws Exception {
        JsonNode data = upload("remote.txt", BYTES, "storeType", storeType).get("data");
        URL object = new URL("http://127.0.0.1:9100" + prefix + data.get("filePath").asText());
        assertArrayEquals(BYTES, object.openStream().readAllBytes());
        assertArrayEquals(BYTES, download("/download/download", data.get("id").asText()).getContentAsByteArray());
        json(post("/download/delete").param("attachmentIds", data.get("id").asText()));
        // HttpURLConnection throws FileNotFoundException when the object answers 404, which shows
        // the delete reached the remote store.
        assertThrows(FileNotFoundException.class, () -> object.openStream());
    }

    @Test
    void fastdfsUploadDownloadDeleteAndHealth() throws Exception {
        JsonNode data = upload("fdfs.txt", BYTES, "storeType", "fastdfs").get("data");
        String fileId = data.get("filePath").asText();
        FastDFSClient client = new FastDFSClient(connPoolFactory);
        assertArrayEquals(BYTES, client.download(fileId));
        assertArrayEquals(BYTES, download("/download/download", data.get("id").asText()).getContentAsByteArray());
        json(post("/download/delete").param("attachmentIds", data.get("id").asText()));
        // Downloading the deleted file id through the client must fail.
        assertThrows(Exception.class, () -> client.download(fileId));
        assertEquals("UP", json(get("/file/fastdfs/health")).get("status").asText());

        ConnectionCommonsPool2Factory deadPool = new ConnectionCommonsPool2Factory();
        ReflectionTestUtils.setField(deadPool, "trackerServers", "127.0.0.1:1");
        FastdfsHealthProvider health = new FastdfsHealthProvider();
        health.setConnPoolFactory(deadPool);
        try {
            assertEquals("DOWN", health.health().get("status"));
        } finally {
            ClientGlobal.initByTrackers("127.0.0.1:22122");
        }
    }
}
