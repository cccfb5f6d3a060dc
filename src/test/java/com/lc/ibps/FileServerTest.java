/*
 * Gives the web tests one shared Spring Boot context, an H2 in-memory database in MySQL mode and
 * helpers over MockMvc. Files on disk and office output go to target/test-attachments, so tests
 * resolve stored filePath values against that folder. upload and uploadId go through the
 * store-type upload endpoint. json, postJson, call and download return either the parsed body or
 * the raw response for assertions.
 */
package com.lc.ibps;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.request.MockMultipartHttpServletRequestBuilder;

/**
 * Base of the web tests: the whole application over an in-memory database, with the stand-ins of stubs/ and
 * LibreOffice started by stubs/run.sh.
 */
@SpringBootTest(properties = {"spring.datasource.url=jdbc:h2:mem:file-server;MODE=MySQL;DB_CLOSE_DELAY=-1",
        "com.lc.ibps.upload.attach-path=target/test-attachments", "office.output-dir=target/test-attachments"})
@AutoConfigureMockMvc
public abstract class FileServerTest {
    // One mapper shared by every test for parsing bodies and writing JSON parameters.
    protected static final ObjectMapper JSON = new ObjectMapper();

    @Autowired
    protected MockMvc mvc;

    /** Uploads through /upload/uploadFileSpecifiedStoreType; params are name, value pairs. Answers the whole result. */
    protected JsonNode upload(String name, byte[] bytes, String... params) throws Exception {
        // The part is named "file" as the upload endpoints expect, and its content type is left
        // null.
        MockMultipartHttpServletRequestBuilder request = multipart("/upload/uploadFileSpecifiedStoreType").file(new MockMultipartFile("file", name, null, bytes));
        // params are read in name and value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return json(request);
    }

    protected String uploadId(String name, byte[] bytes, String... params) throws Exception {
        // path() rather than get() is used, so a refused upload with no data yields an empty
        // string instead of a NullPointerException.
        return upload(name, bytes, params).path("data").path("id").asText();
    }

    protected JsonNode json(RequestBuilder request) throws Exception {
        // Decoded as UTF-8 because some messages are in Chinese.
        return JSON.readTree(call(request).getContentAsString(StandardCharsets.UTF_8));
    }

    protected JsonNode postJson(String url, String body) throws Exception {
        return json(post(url).contentType(MediaType.APPLICATION_JSON).content(body));
    }

    protected MockHttpServletResponse call(RequestBuilder request) throws Exception {
        // No status is checked here, so callers assert 404 and other statuses themselves.
        return mvc.perform(request).andReturn().getResponse();
    }

    protected MockHttpServletResponse download(String path, String attachmentId) throws Exception {
        return call(get(path).param("attachmentId", attachmentId));
    }
}
