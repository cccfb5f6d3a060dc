/*
 * Runs one document conversion from inputFile to outputFile on a connection already borrowed from
 * OfficeConnectionCommonsPool2Factory. It then gives that connection back to the same factory's
 * pool, whether the conversion succeeds or throws. The converter picks source and target formats
 * from the file extensions, using a shared registry that adds docx, xlsx and pptx to the library
 * defaults.
 */
package com.lc.ibps.cloud.file.pool;

import com.artofsolving.jodconverter.BasicDocumentFormatRegistry;
import com.artofsolving.jodconverter.DefaultDocumentFormatRegistry;
import com.artofsolving.jodconverter.DocumentConverter;
import com.artofsolving.jodconverter.DocumentFamily;
import com.artofsolving.jodconverter.DocumentFormat;
import com.artofsolving.jodconverter.DocumentFormatRegistry;
import com.artofsolving.jodconverter.openoffice.connection.OpenOfficeConnection;
import com.artofsolving.jodconverter.openoffice.converter.StreamOpenOfficeDocumentConverter;

import java.io.File;
import java.util.concurrent.Callable;

public class OfficeCallable implements Callable<Void> {

    /** jodconverter 2.2.1's default formats, with docx, xlsx and pptx added: built once. */
    private static final DocumentFormatRegistry REGISTRY = createRegistry();

    private OfficeConnectionCommonsPool2Factory officeConnectionCommonsPool2Factory;
    /**
     * Ownership of the connection passes to this task because call() releases it. Each instance
     * should therefore run once, and the caller must not release the connection again.
     */
    private OpenOfficeConnection connection;
    private File inputFile;
    private File outputFile;

    public OfficeCallable(OfficeConnectionCommonsPool2Factory officeConnectionCommonsPool2Factory,
                          OpenOfficeConnection connection, File inputFile, File outputFile) {
        this.officeConnectionCommonsPool2Factory = officeConnectionCommonsPool2Factory;
        this.connection = connection;
        this.inputFile = inputFile;
        this.outputFile = outputFile;
    }

    @Override
    public Void call() throws Exception {
        try {
            // The stream-based converter sends file contents over the connection rather than file
            // paths, so the office process does not need to see this machine's file system.
            DocumentConverter converter = new StreamOpenOfficeDocumentConverter(connection, REGISTRY);
            converter.convert(inputFile, outputFile);
        } finally {
            officeConnectionCommonsPool2Factory.releaseConnection(connection);// 释放连接到池中
        }
        return null;
    }

    /**
     * Starts from the library's default format registry and adds the three OOXML formats keyed by
     * extension. Without them, docx, xlsx and pptx files would have no matching format.
     */
    private static DocumentFormatRegistry createRegistry() {
        BasicDocumentFormatRegistry registry = new DefaultDocumentFormatRegistry();
        registry.addDocumentFormat(new DocumentFormat("Microsoft Word 2007 XML", DocumentFamily.TEXT,
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx"));
        registry.addDocumentFormat(new DocumentFormat("Microsoft Excel 2007 XML", DocumentFamily.SPREADSHEET,
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx"));
        registry.addDocumentFormat(new DocumentFormat("Microsoft PowerPoint 2007 XML", DocumentFamily.PRESENTATION,
                "application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx"));
        return registry;
    }
}
