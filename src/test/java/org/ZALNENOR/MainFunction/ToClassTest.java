/*
 * Checks that ToClass.Json2Class, given a JSON file path, returns compact JSON holding only idTag,
 * with the extra field and the input's spacing gone.
 */
package org.ZALNENOR.MainFunction;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ToClassTest {
    @Test
    void json2ClassDropsFieldsAuthorizeRequestLacks(@TempDir Path dir) throws Exception {
        Path file = Files.write(dir.resolve("a.json"), "{ \"idTag\": \"T1\", \"extra\": 5 }".getBytes(StandardCharsets.UTF_8));
        assertEquals("{\"idTag\":\"T1\"}", ToClass.Json2Class(file.toString()));
    }
}
