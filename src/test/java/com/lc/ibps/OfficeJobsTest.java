/*
 * Exercises the conversion of office documents to PDF and the clean-up of converted files. Sample
 * documents are read from the office/ classpath folder. Previews and /download/office write
 * preview/<id>.pdf under the attachment root, and later previews and /download/pdf serve that
 * file. One test swaps the static connection pool of OfficeConnectionCommonsPool2Factory and its
 * port, restoring both afterwards.
 */
package com.lc.ibps;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.cloud.file.executions.ClearFileExecution;
import com.lc.ibps.cloud.file.pool.OfficeConnectionCommonsPool2Factory;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.pool2.impl.GenericObjectPool;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ClassPathResource;
import org.springframework.test.util.ReflectionTestUtils;

class OfficeJobsTest extends FileServerTest {
    /**
     * The folder where converted PDFs are kept, named preview/<id>.pdf.
     */
    private static final File PREVIEW = new File("target/test-attachments/preview");

    @Autowired
    private OfficeConnectionCommonsPool2Factory officePool;

    @Test
    void previewConvertsOfficeDocumentsOnceAndKeepsThePdf() throws Exception {
        for (String name : new String[] {"sample.doc", "sample.docx"}) {
            String id = uploadId(name, sample(name));
            assertTrue(pdf(download("/download/preview", id).getContentAsByteArray()), name);
            // Overwriting the kept PDF shows that the second preview serves the stored file
            // without converting again.
            File kept = new File(PREVIEW, id + ".pdf");
            Files.write(kept.toPath(), "%PDF-kept".getBytes());
            assertEquals("%PDF-kept", download("/download/preview", id).getContentAsString());
        }
    }

    @Test
    void twoPreviewsOfOneIdAtOnceBothAnswerAPdf() throws Exception {
        String id = uploadId("both.doc", sample("sample.doc"));
        // Two previews of one id run at once, and each must still receive a PDF.
        CompletableFuture<byte[]> first = CompletableFuture.supplyAsync(() -> preview(id));
        CompletableFuture<byte[]> second = CompletableFuture.supplyAsync(() -> preview(id));
        assertTrue(pdf(first.get()));
        assertTrue(pdf(second.get()));
    }

    @Test
    void officeConvertsThenPdfServesTheFile() throws Exception {
        String id = uploadId("conv.xls", sample("sample.xls"));
        download("/download/office", id);
        // /download/office leaves its result at preview/<id>.pdf, and /download/pdf serves exactly
        // those bytes.
        byte[] converted = Files.readAllBytes(new File(PREVIEW, id + ".pdf").toPath());
        assertTrue(pdf(converted));
        assertArrayEquals(converted, download("/download/pdf", id).getContentAsByteArray());
        Files.write(new File(PREVIEW.getParentFile(), "outside.pdf").toPath(), converted);
        // An id of "../outside" would resolve to a PDF next to the preview folder, and it is
        // answered with 404.
        assertEquals(404, download("/download/pdf", "../outside").getStatus());
    }

    @Test
    void previewWithOfficeServerDownGetsNotExists() throws Exception {
        String id = uploadId("down.doc", sample("sample.doc"));
        Object pool = ReflectionTestUtils.getField(OfficeConnectionCommonsPool2Factory.class, "pool");
        // Clearing the static pool makes the next preview build a new one with port 1. That
        // preview answers 404.
        ReflectionTestUtils.setField(OfficeConnectionCommonsPool2Factory.class, "pool", null);
        ReflectionTestUtils.setField(officePool, "port", 1);
        try {
            assertEquals(404, download("/download/preview", id).getStatus());
        } finally {
            ((GenericObjectPool<?>) ReflectionTestUtils.getField(OfficeConnectionCommonsPool2Factory.class, "pool")).close();
            ReflectionTestUtils.setField(OfficeConnectionCommonsPool2Factory.class, "pool", pool);
            ReflectionTestUtils.setField(officePool, "port", 8100);
        }
    }

    @Test
    void documentThatCannotBeConvertedGetsNotExists() throws Exception {
        // A file named .docx whose content cannot be converted gets 404 from both preview and
        // office.
        byte[] broken = "PK\3\4broken".getBytes();
        assertEquals(404, download("/download/preview", uploadId("broken.docx", broken)).getStatus());
        assertEquals(404, download("/download/office", uploadId("broken.docx", broken)).getStatus());
    }

    @Test
    void cleanUpRemovesOnlyOldMarkedFiles() throws Exception {
        PREVIEW.mkdirs();
        // Ages in seconds against a limit of 3600. The 7200-second file marked _timeout is
        // removed, the 10-second marked file is young and stays, and the unmarked 7200-second file
        // stays.
        File old = touch("1.a_timeout.pdf", 7200);
        File young = touch("2.b_timeout.pdf", 10);
        File unmarked = touch("3.pdf", 7200);
        // Called directly with a null argument rather than through a scheduler.
        new ClearFileExecution(3600).apply(null);
        assertTrue(!old.exists() && young.exists() && unmarked.exists());
    }

    private static File touch(String name, long ageSeconds) throws Exception {
        File file = Files.write(new File(PREVIEW, name).toPath(), new byte[1]).toFile();
        // Backdates the modification time by ageSeconds, for example 7200 seconds becomes
        // 7,200,000 ms before now.
        file.setLastModified(System.currentTimeMillis() - ageSeconds * 1000);
        return file;
    }

    private byte[] preview(String id) {
        try {
            return download("/download/preview", id).getContentAsByteArray();
        } catch (Exception e) {
            // Wraps the checked exception so the call fits inside a supplyAsync lambda.
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sample(String name) throws Exception {
        return new ClassPathResource("office/" + name).getInputStream().readAllBytes();
    }

    private static boolean pdf(byte[] bytes) {
        // Math.min keeps a body shorter than five bytes from throwing; such a body never matches.
        return new String(bytes, 0, Math.min(5, bytes.length)).equals("%PDF-");
    }
}
