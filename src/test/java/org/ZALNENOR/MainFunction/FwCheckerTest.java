/*
 * Builds a firmware zip holding StaticInformation.json with firmwareVersion 00002 and a
 * bin/app.txt file, then has FwChecker.Update unpack it into a device directory. With 1 as the
 * integer argument, the call returns true and app.txt is extracted. With 2, which equals the
 * archive's version once its leading zeros are dropped, it returns false.
 */
package org.ZALNENOR.MainFunction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FwCheckerTest {
    @TempDir
    Path dir;

    @Test
    void updateExtractsTheArchiveAndComparesTheNewVersion() throws Exception {
        Path zip = dir.resolve("fw.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip.toFile()))) {
            out.putNextEntry(new ZipEntry("StaticInformation.json"));
            out.write("{\"firmwareVersion\":\"00002\"}".getBytes(StandardCharsets.UTF_8));
            // The explicit bin/ directory entry checks that Update copes with directory entries as
            // well as file entries.
            out.putNextEntry(new ZipEntry("bin/"));
            out.putNextEntry(new ZipEntry("bin/app.txt"));
            out.write("app".getBytes(StandardCharsets.UTF_8));
        }
        Path device = Files.createDirectory(dir.resolve("device"));
        String info = device.resolve("StaticInformation.json").toString();
        assertTrue(FwChecker.Update(zip.toString(), device.toString(), 1, info));
        assertEquals("app", new String(Files.readAllBytes(device.resolve("bin/app.txt")), StandardCharsets.UTF_8));
        assertFalse(FwChecker.Update(zip.toString(), device.toString(), 2, info));
    }
}
