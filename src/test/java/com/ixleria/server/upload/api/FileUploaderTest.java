/*
 * Runs FileUploader against an upload server started as a separate JVM on the source file
 * stubs/UploadServer.java, which stores into a new temporary directory. startServer reads the
 * server's first output line to learn its base URL. Both tests address paths under that URL, and
 * stopServer kills the process after the last test.
 */
package com.ixleria.server.upload.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * FileUploader against the stand-in upload server (stubs/UploadServer.java) on a free loopback port.
 */
public class FileUploaderTest {

    static Process server;
    static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        // Merging stderr into stdout means the announcement line is read whichever stream the
        // server writes it to; readLine below blocks until that line arrives.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/UploadServer.java", "0",
                Files.createTempDirectory("upload-test").toString()).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        base = line.replaceAll(".* on (http://\\S+).*", "$1");
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Test
    public void uploadAnswersTheStoredFilesUrl() throws Exception {
        byte[] bytes = "a file\nwith two lines".getBytes("UTF-8");
        FileUploader uploader = new FileUploader(base + "/upload", new ByteArrayInputStream(bytes), bytes.length);
        uploader.upload();

        assertTrue(uploader.getResponseString(), uploader.getResponseString().startsWith(base + "/files/"));
        InputStream in = uploader.getDeferredStream();
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        // Reads the deferred stream byte by byte until -1, so the bytes stored on the server can
        // be compared with the ones sent.
        for (int b; (b = in.read()) != -1;) {
            read.write(b);
        }
        in.close();
        assertArrayEquals(bytes, read.toByteArray());
    }

    @Test
    public void refusedUploadEndsInUploadExceptionWithTheStatus() throws Exception {
        // A path the server does not serve must end in an UploadException that carries status 404.
        FileUploader uploader = new FileUploader(base + "/elsewhere", new ByteArrayInputStream(new byte[1]), 1);
        try {
            uploader.upload();
            fail();
        } catch (UploadException e) {
            assertEquals(404, e.getStatus());
        }
    }
}
