/*
 * Exercises the upload endpoints. It covers the default store, refusal of blacklisted files, where
 * the store type and uploader come from, MD5 lookups and chunked uploads merged by saveFile.
 * Stored bytes are read back through /download/getFileByte to check what was saved. Files uploaded
 * by earlier tests stay in the shared database, so MD5 checks use content unique to each test.
 */
package com.lc.ibps;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;

class UploadJobsTest extends FileServerTest {
    private static final byte[] TEXT = "upload jobs".getBytes(StandardCharsets.UTF_8);

    @Test
    void uploadStoresInDefaultTypeAndAnswersWithoutBytes() throws Exception {
        JsonNode data = json(multipart("/upload/uploadFile").file(new MockMultipartFile("file", "note.txt", null, TEXT))).get("data");
        // With no store type given, the file goes to disk and fileName loses its extension, so
        // note.txt becomes "note".
        assertEquals("disk", data.get("storeType").asText());
        assertEquals("note", data.get("fileName").asText());
        // The answer leaves fileBytes null, but the stored bytes still come back from getFileByte.
        assertTrue(data.get("fileBytes").isNull());
        assertArrayEquals(TEXT, download("/download/getFileByte", data.get("id").asText()).getContentAsByteArray());
    }

    @Test
    void blackListedFileIsRefusedByExtensionAndByContent() throws Exception {
        // Refused by its .exe extension.
        assertEquals(6010001, upload("tool.exe", TEXT).get("state").asInt());
        // Named .txt, but refused by its leading bytes.
        assertEquals(6010001, upload("tool.txt", new byte[] {'M', 'Z', 0, 0, 1, 2}).get("state").asInt());
    }

    @Test
    void storeTypeComesFromParameterOrUploadFileVo() throws Exception {
        assertEquals("db", upload("a.txt", TEXT, "storeType", "db").at("/data/storeType").asText());
        assertEquals("disk", upload("a.txt", TEXT, "storeType", "disk").at("/data/storeType").asText());
        // A uploadFileVo JSON parameter also sets the store type on this endpoint.
        assertEquals("db", upload("a.txt", TEXT, "uploadFileVo", "{\"storeType\":\"db\"}").at("/data/storeType").asText());
        JsonNode byVo = json(multipart("/upload/uploadFileByVo").file(new MockMultipartFile("file", "x.bin", null, TEXT))
                .param("uploadFileVo", "{\"fileName\":\"named.txt\"}")).get("data");
        // The name inside uploadFileVo wins over the part's name x.bin, and its extension is
        // dropped.
        assertEquals("named", byVo.get("fileName").asText());
        assertEquals(6010001, upload("a.txt", TEXT, "storeType", "nowhere").get("state").asInt());
    }

    @Test
    void paramJsonDoesNotSetTheUploader() throws Exception {
        // A curUserId inside paramJson must not change the creator, which comes from the X-User-Id
        // header.
        String spoof = "{\"curUserId\":\"alice\"}";
        JsonNode plain = json(multipart("/upload/uploadFile").file(new MockMultipartFile("file", "p.txt", null, TEXT))
                .header("X-User-Id", "bob").param("paramJson", spoof));
        JsonNode byVo = json(multipart("/upload/uploadFileByVo").file(new MockMultipartFile("file", "v.txt", null, TEXT))
                .header("X-User-Id", "bob").param("uploadFileVo", JSON.writeValueAsString(Map.of("fileName", "v.txt", "paramJson", spoof))));
        assertEquals("bob", plain.at("/data/creator").asText());
        assertEquals("bob", byVo.at("/data/creator").asText());
    }

    @Test
    void checkMd5AnswersYOnlyForStoredFile() throws Exception {
        byte[] bytes = "md5 check".getBytes(StandardCharsets.UTF_8);
        upload("m.txt", bytes);
        // Y for the MD5 hex of stored bytes, N for an MD5 no upload has matched.
        assertEquals("Y", json(get("/upload/checkMd5").param("fileMd5", DigestUtils.md5Hex(bytes))).get("data").asText());
        assertEquals("N", json(get("/upload/checkMd5").param("fileMd5", DigestUtils.md5Hex("other"))).get("data").asText());
    }

    @Test
    void chunksAreCheckedMergedAndSavedAgainForAStoredFile() throws Exception {
        // 2500 bytes, the first 1000 zero and the rest 7, so the parts differ and a misordered
        // merge would fail.
        byte[] whole = new byte[2500];
        Arrays.fill(whole, 1000, 2500, (byte) 7);
        String md5 = DigestUtils.md5Hex(whole);
        for (int chunk = 0; chunk < 3; chunk++) {
            // Chunk 0 takes bytes 0 to 1000, chunk 1 takes 1000 to 2000, and chunk 2 takes 2000 to
            // 2500, so only 500 bytes.
            byte[] part = Arrays.copyOfRange(whole, chunk * 1000, Math.min(whole.length, chunk * 1000 + 1000));
            upload("blob", part, "isChunk", "true", "fileMd5", md5, "chunk", String.valueOf(chunk), "chunkSize", "1000");
        }
        // Y for chunk 1 at 1000 bytes. N for chunk 2, whose stored part is 500 bytes while 1000 is
        // asked. N for chunk 3, never uploaded and asked without a size.
        assertEquals("Y", postJson("/upload/checkChunk", "{\"fileMd5\":\"" + md5 + "\",\"chunk\":\"1\",\"chunkSize\":1000}").get("data").asText());
        assertEquals("N", postJson("/upload/checkChunk", "{\"fileMd5\":\"" + md5 + "\",\"chunk\":\"2\",\"chunkSize\":1000}").get("data").asText());
        assertEquals("N", postJson("/upload/checkChunk", "{\"fileMd5\":\"" + md5 + "\",\"chunk\":\"3\"}").get("data").asText());

        // saveFile merges the chunks under the MD5, and the result equals the whole array.
        JsonNode merged = postJson("/upload/saveFile", "{\"fileMd5\":\"" + md5 + "\",\"fileName\":\"blob.bin\"}").get("data");
        assertArrayEquals(whole, download("/download/getFileByte", merged.get("id").asText()).getContentAsByteArray());

        // With fileExists true a new record is made with a new id. It points at the same filePath
        // as the merged file.
        JsonNode again = postJson("/upload/saveFile", "{\"fileMd5\":\"" + md5 + "\",\"fileName\":\"copy.bin\",\"fileExists\":true}").get("data");
        assertTrue(!again.get("id").equals(merged.get("id")));
        assertEquals(merged.get("filePath"), again.get("filePath"));
        // fileExists with an MD5 that nothing is stored under answers state 6010001.
        assertEquals(6010001, postJson("/upload/saveFile", "{\"fileMd5\":\"" + DigestUtils.md5Hex("none") + "\",\"fileExists\":true}").get("state").asInt());
    }
}
