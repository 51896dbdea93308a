/*
 * Checks that application segments other than EXIF are read from one JPEG and written into
 * another, just before that file's SOS segment.
 */
package com.samsung.android.sume;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;

public class MetaDataUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Lets the test write byte values above 127 as plain ints.
     */
    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    @Test
    public void applicationSegmentsButExifMoveToTheOutputJpeg() throws Exception {
        File input = folder.newFile("in.jpg");
        // SOI, APP1 (exif, skipped), APP2 with 2 bytes, SOS
        Files.write(input.toPath(), bytes(0xFF, 0xD8, 0xFF, 0xE1, 0, 3, 7, 0xFF, 0xE2, 0, 4, 8, 9, 0xFF, 0xDA, 0, 2));
        File output = folder.newFile("out.jpg");
        Files.write(output.toPath(), bytes(0xFF, 0xD8, 0xFF, 0xDA, 0, 2));

        try (FileInputStream in = new FileInputStream(input); RandomAccessFile out = new RandomAccessFile(output, "rw")) {
            // Only the APP2 segment is returned; APP1 is left out.
            ArrayList<byte[]> segments = MetaDataUtil.getAppNMetadata(in);
            assertEquals(1, segments.size());
            MetaDataUtil.setAppNMetadata(segments, out);
        }
        // The APP2 segment sits between the output's SOI and its SOS, and the rest of the output
        // is unchanged.
        assertArrayEquals(bytes(0xFF, 0xD8, 0xFF, 0xE2, 0, 4, 8, 9, 0xFF, 0xDA, 0, 2), Files.readAllBytes(output.toPath()));
    }
}
