/*
 * Exercises the attachment record endpoints through MockMvc on the shared application context. It
 * covers who sees and removes which records, renaming, categorising and summarising, and whether
 * removal also deletes the stored file. The user comes from the X-User-Id header and super access
 * from X-User-Super. The database persists across tests, so counts are checked as lower bounds
 * where other tests add rows.
 */
package com.lc.ibps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;
import com.lc.ibps.cloud.file.provider.AttachmentProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.util.ReflectionTestUtils;

class AttachmentJobsTest extends FileServerTest {
    @Autowired
    private AttachmentProvider attachmentProvider;

    @Test
    void queryShowsOnlyOwnRecordsToNonSuperUsers() throws Exception {
        // The body has no creator, so the record's creator comes from the alice header.
        String own = json(post("/attachment/save").header("X-User-Id", "alice").contentType(MediaType.APPLICATION_JSON)
                .content("{\"fileName\":\"plan\",\"ext\":\"txt\"}")).at("/variables/id").asText();
        // Posted with no user header, the record's creator is set to bob from the body.
        postJson("/attachment/save", "{\"fileName\":\"other\",\"ext\":\"txt\",\"creator\":\"bob\"}");

        JsonNode page = json(post("/attachment/query").header("X-User-Id", "alice").contentType(MediaType.APPLICATION_JSON).content("{\"pageNo\":1,\"limit\":10}")).get("data");
        // Alice sees only her own record, although bob's is also stored.
        assertEquals(1, page.get("totalCount").asInt());
        assertEquals(own, page.at("/dataResult/0/id").asText());

        // A super user sees every row, so totalCount is at least 2. limit 1 still caps dataResult
        // at one row.
        JsonNode all = json(post("/attachment/query").header("X-User-Super", "true").contentType(MediaType.APPLICATION_JSON).content("{\"pageNo\":1,\"limit\":1}")).get("data");
        assertTrue(all.get("totalCount").asInt() >= 2);
        assertEquals(1, all.get("dataResult").size());
    }

    @Test
    void removeAndDeleteRefuseOtherUsersAttachments() throws Exception {
        String id = postJson("/attachment/save", "{\"fileName\":\"mine\",\"creator\":\"alice\"}").at("/variables/id").asText();
        // Both removal paths refuse bob with state 6010001, and the record still belongs to alice
        // afterwards.
        assertEquals(6010001, json(post("/attachment/remove").header("X-User-Id", "bob").param("attachmentIds", id)).get("state").asInt());
        assertEquals(6010001, json(post("/download/delete").header("X-User-Id", "bob").param("attachmentIds", id)).get("state").asInt());
        assertEquals("alice", json(get("/attachment/get").param("attachmentId", id)).at("/data/creator").asText());
        assertEquals(200, json(post("/attachment/remove").header("X-User-Id", "alice").param("attachmentIds", id)).get("state").asInt());
    }

    @Test
    void getModifyNameSetCategoryAndTransfer() throws Exception {
        String id = postJson("/attachment/save", "{\"fileName\":\"draft\",\"ext\":\"doc\",\"totalBytes\":12}").at("/variables/id").asText();
        // The success message text is compared exactly, so changing it breaks this test.
        assertEquals("修改附件名成功", json(post("/attachment/modifyName").param("attachmentId", id).param("fileName", "final")).get("message").asText());
        json(post("/attachment/setCategory").param("attachmentIds", id).param("typeId", "contracts"));

        JsonNode po = json(get("/attachment/get").param("attachmentId", id)).get("data");
        assertEquals("final", po.get("fileName").asText());
        assertEquals("contracts", po.get("typeId").asText());

        // The summary for the id reflects the rename and gives totalBytes 12 as the text "12".
        JsonNode summary = postJson("/attachment/transfer", "{\"ids\":[\"" + id + "\"]}").at("/data/" + id);
        assertEquals("final", summary.get("fileName").asText());
        assertEquals("12", summary.get("totalBytes").asText());
        // Renaming an unknown id answers state 6010001.
        assertEquals(6010001, json(post("/attachment/modifyName").param("attachmentId", "missing").param("fileName", "x")).get("state").asInt());
    }

    @Test
    void removeKeepsStoredFileUnlessPhysicalRemovalIsSet() throws Exception {
        byte[] bytes = "kept".getBytes(StandardCharsets.UTF_8);
        String first = uploadId("kept.txt", bytes);
        String path = json(get("/attachment/get").param("attachmentId", first)).at("/data/filePath").asText();
        // With the default setting, removing drops the record but the stored file stays under the
        // attachment root.
        json(post("/attachment/remove").param("attachmentIds", first));
        assertTrue(json(get("/attachment/get").param("attachmentId", first)).get("data").isNull());
        assertTrue(new File("target/test-attachments", path).isFile());

        String second = uploadId("gone.txt", bytes);
        String secondPath = json(get("/attachment/get").param("attachmentId", second)).at("/data/filePath").asText();
        // Flips a private field of the shared provider bean. The finally block restores it so
        // later tests in the same context keep the default.
        ReflectionTestUtils.setField(attachmentProvider, "isRemoveAttachmentOfPhysical", true);
        try {
            assertEquals("删除附件成功", json(post("/attachment/remove").param("attachmentIds", second)).get("message").asText());
        } finally {
            ReflectionTestUtils.setField(attachmentProvider, "isRemoveAttachmentOfPhysical", false);
        }
        assertTrue(json(get("/attachment/get").param("attachmentId", second)).get("data").isNull());
        // With physical removal on, the file at the record's filePath is gone too.
        assertTrue(!new File("target/test-attachments", secondPath).exists());
    }
}
