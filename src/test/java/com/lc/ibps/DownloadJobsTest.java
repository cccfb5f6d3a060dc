/*
 * Exercises the /download endpoints by uploading through the base class and reading raw servlet
 * responses. It checks bodies, content types, Content-Disposition headers and 404 statuses for ids
 * or paths that resolve to nothing. Two tests swap private fields of the shared DownloadProvider
 * bean, and one swaps the thread's context class loader. Each restores them in finally blocks so
 * the shared context stays usable.
 */
package com.lc.ibps;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;
import com.lc.ibps.cloud.file.provider.DownloadProvider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.util.ReflectionTestUtils;

class DownloadJobsTest extends FileServerTest {
    private static final byte[] TEXT = "download jobs".getBytes(StandardCharsets.UTF_8);
    /**
     * Used as image content for the .png uploads and compared byte for byte.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 0};

    @Autowired
    private DownloadProvider downloadProvider;

    @Test
    void downloadGivesBytesUnderFileNameAndNotExistsForUnknownId() throws Exception {
        // Stored with storeType db, yet served under its full name report.txt.
        MockHttpServletResponse response = download("/download/download", uploadId("report.txt", TEXT, "storeType", "db"));
        assertArrayEquals(TEXT, response.getContentAsByteArray());
        assertEquals("attachment;filename=report.txt", response.getHeader("Content-Disposition"));
        // An unknown id answers status 404 rather than an error body.
        assertEquals(404, download("/download/download", "unknown").getStatus());
    }

    @Test
    void previewAnswersInlineByType() throws Exception {
        // Each case uploads a file with a different extension and checks the content type that
        // preview chooses.
        assertEquals("application/pdf", download("/download/preview", uploadId("a.pdf", "%PDF-1.4".getBytes())).getContentType());
        MockHttpServletResponse png = download("/download/preview", uploadId("a.png", PNG));
        assertEquals("image/png", png.getContentType());
        assertArrayEquals(PNG, png.getContentAsByteArray());
        // The text type may carry a charset, so only the part before ";" is compared.
        assertEquals("text/html", download("/download/preview", uploadId("a.txt", TEXT)).getContentType().split(";")[0]);

        String video = uploadId("clip.mp4", TEXT);
        // With a Range header of bytes=0- the whole clip comes back as video/mp4. The same bytes
        // come back without the header too.
        MockHttpServletResponse ranged = call(get("/download/preview").param("attachmentId", video).header("Range", "bytes=0-"));
        assertEquals("video/mp4", ranged.getContentType());
        assertArrayEquals(TEXT, ranged.getContentAsByteArray());
        assertArrayEquals(TEXT, download("/download/preview", video).getContentAsByteArray());
    }

    @Test
    void deleteRemovesRecordsAndFilesThroughEachStoreType() throws Exception {
        String disk = uploadId("d.txt", TEXT, "storeType", "disk");
        String db = uploadId("d.txt", TEXT, "storeType", "db");
        String diskPath = json(get("/attachment/get").param("attachmentId", disk)).at("/data/filePath").asText();
        // Both ids go in one request. Afterwards the disk file is gone from the attachment root
        // and the db record reads as null.
        assertEquals(200, json(post("/download/delete").param("attachmentIds", disk, db)).get("state").asInt());
        assertTrue(!new File("target/test-attachments", diskPath).exists());
        assertTrue(json(get("/attachment/get").param("attachmentId", db)).get("data").isNull());
    }

    @Test
    void imageFileAndFileByteGiveStoredBytes() throws Exception {
        String id = uploadId("pic.png", PNG);
        assertArrayEquals(PNG, download("/download/getImage", id).getContentAsByteArray());
        assertArrayEquals(PNG, download("/download/getFile", id).getContentAsByteArray());
        // All three endpoints return the same stored bytes.
        assertArrayEquals(PNG, download("/download/getFileByte", id).getContentAsByteArray());
        assertEquals(404, download("/download/getFile", "unknown").getStatus());
    }

    @Test
    void downloadByPathZipsFolderUnderRootOnly() throws Exception {
        // Writes a real folder under the attachment root so the path-based download has something
        // to zip.
        File folder = new File("target/test-attachments/export/batch");
        folder.mkdirs();
        Files.write(new File(folder, "one.txt").toPath(), TEXT);
        MockHttpServletResponse response = call(get("/download/downloadByPath").param("filePath", "export/batch").param("fileName", "batch"));
        assertEquals("attachment;filename=batch.zip", response.getHeader("Content-Disposition"));
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(response.getContentAsByteArray()))) {
            // The zip holds one entry, named by the file's name inside the folder rather than by
            // its full path.
            assertEquals("one.txt", zip.getNextEntry().getName());
            assertArrayEquals(TEXT, zip.readAllBytes());
        }
        // A path that climbs out of the attachment root is answered with 404.
        assertEquals(404, call(get("/download/downloadByPath").param("filePath", "../../pom.xml").param("fileName", "x")).getStatus());
    }

    @Test
    void avatarFallsBackToPlaceholder() throws Exception {
        assertArrayEquals(PNG, download("/download/getAvatar", uploadId("face.png", PNG)).getContentAsByteArray());
        // An unknown id gets the placeholder image from the webapp folder instead of a 404.
        byte[] placeholder = Files.readAllBytes(new File("src/main/webapp/commons/image/default_use_image.jpg").toPath());
        assertArrayEquals(placeholder, download("/download/getAvatar", "unknown").getContentAsByteArray());
    }

    @Test
    void exampleEmployeeTemplateIsAnXlsx() throws Exception {
        MockHttpServletResponse response = call(get("/download/downloadExampleEmployee"));
        assertEquals("attachment;filename=user_example.xlsx", response.getHeader("Content-Disposition"));
        // An xlsx is a zip container, so the body starts with "PK".
        assertEquals("PK", new String(response.getContentAsByteArray(), 0, 2));

        // Builds a jar holding a template entry under another name, to check that the template is
        // looked up through the context class loader.
        File jar = new File("target/template.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new JarEntry("jarred_example.xlsx"));
            out.write(TEXT);
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        ReflectionTestUtils.setField(downloadProvider, "employeeFileName", "jarred_example.xlsx");
        // The jar loader has the previous loader as parent, so other resources still resolve. The
        // finally block puts back the loader and the template name.
        try (URLClassLoader jarLoader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, loader)) {
            Thread.currentThread().setContextClassLoader(jarLoader);
            assertArrayEquals(TEXT, call(get("/download/downloadExampleEmployee")).getContentAsByteArray());
        } finally {
            Thread.currentThread().setContextClassLoader(loader);
            ReflectionTestUtils.setField(downloadProvider, "employeeFileName", "user_example.xlsx");
        }
    }

    @Test
    void ueditorGivesConfigAndServesUploadedImage() throws Exception {
        // The editor's config answer names uploadimage as its image action.
        assertEquals("uploadimage", json(get("/download/ueditor").param("action", "config")).get("imageActionName").asText());
        JsonNode state = json(multipart("/download/ueditorAction").file(new MockMultipartFile("upfile", "e.png", "image/png", PNG)).param("action", "uploadimage"));
        assertEquals("SUCCESS", state.get("state").asText());
        // The url returned by the upload is fetched through the same MockMvc and serves the PNG
        // bytes.
        assertArrayEquals(PNG, call(get(state.get("url").asText())).getContentAsByteArray());
    }
}
