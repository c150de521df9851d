/*
 * Checks the static readers of YamlConfigHelper. loadOrCreate writes its default text only when
 * the file is absent; otherwise it parses the existing file into a map, and it fails with an
 * IOException naming the file when the content is not a YAML map. The scalar readers convert text
 * and numbers and return the fallback for wrong kinds. The structure readers return empty
 * collections for wrong kinds.
 */
package com.g2806.soulsteal.config;

import static com.g2806.soulsteal.config.YamlConfigHelper.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

class YamlConfigHelperTest {
    @TempDir
    Path dir;

    @Test
    void loadOrCreateWritesDefaultOnlyWhenMissing() throws IOException {
        Path f = dir.resolve("a.yml");
        // The first call creates the file from the default text. After the file is overwritten,
        // the same call reads the new content and leaves the file as it is.
        assertEquals(Map.of("a", 1), loadOrCreate(f, "a: 1\n"));
        assertEquals("a: 1\n", Files.readString(f));
        Files.writeString(f, "b: x\n");
        assertEquals(Map.of("b", "x"), loadOrCreate(f, "a: 1\n"));
        assertEquals("b: x\n", Files.readString(f));
    }

    @Test
    void loadOrCreateFailsOnNonYamlOrNonMapAndReadsEmptyAsEmptyMap() throws IOException {
        Path f = dir.resolve("b.yml");
        // The three texts are an unclosed flow list, a top-level sequence and a bare scalar. Each
        // must throw, and the message must contain the file name. The empty default never matters
        // here because the file already exists.
        for (String text : List.of("a: [1\n", "- 1\n- 2\n", "just text")) {
            Files.writeString(f, text);
            assertTrue(assertThrows(IOException.class, () -> loadOrCreate(f, "")).getMessage().contains("b.yml"), text);
        }
        // An empty existing file reads as an empty map, not as the default, and the default is not
        // written.
        Files.writeString(f, "");
        assertEquals(Map.of(), loadOrCreate(f, "a: 1\n"));
    }

    @Test
    void scalarReadsConvertTextAndFallBackOnWrongKinds() {
        Map<String, Object> m = new Yaml().load("{n: ' 42 ', d: 2.5, bad: abc, t: ' TRUE ', f: false, l: [1], s: {x: 1}, type: ' item '}");
        // The quoted ' 42 ' is trimmed and parsed. The double 2.5 gives 2 as an int, and text,
        // maps and absent keys fall back to the given default.
        assertEquals(42, intValue(m, "n", 0));
        assertEquals(42L, longValue(m, "n", 0));
        assertEquals(2, intValue(m, "d", 0));
        assertEquals(2.5, doubleValue(m, "d", 0));
        assertEquals(7, intValue(m, "bad", 7));
        assertEquals(7L, longValue(m, "s", 7));
        assertEquals(7.0, doubleValue(m, "none", 7));
        assertTrue(bool(m, "t", false));
        assertFalse(bool(m, "f", true));
        // Unparseable text keeps the fallback true, and ' TRUE ' is trimmed and read
        // case-insensitively.
        assertTrue(bool(m, "bad", true));
        assertFalse(bool(m, "n", false));
        // A double gives its text "2.5", while a list or a map gives the fallback.
        assertEquals("2.5", string(m, "d", "fb"));
        assertEquals("fb", string(m, "l", "fb"));
        assertEquals("fb", string(m, "s", "fb"));
        // The value is trimmed and upper-cased. When the key is absent, the fallback " rank" gets
        // the same treatment and becomes "RANK".
        assertEquals("ITEM", requiredType(m, "type", "x"));
        assertEquals("RANK", requiredType(m, "none", " rank"));
    }

    @Test
    void structureReadsGiveEmptyOnWrongKindsAndScalarAsListOfOne() {
        Map<String, Object> m = new Yaml().load("{l: [1, null, b], s: {1: a}, one: solo}");
        // The integer key 1 becomes the string "1". A scalar is not a section, so "one" gives an
        // empty map.
        assertEquals(Map.of("1", "a"), section(m, "s"));
        assertEquals(Map.of(), section(m, "one"));
        assertEquals(Arrays.asList(1, null, "b"), list(m, "l"));
        assertEquals(List.of(), list(m, "one"));
        // stringList drops the null and turns 1 into "1", wraps a lone scalar as a one-item list,
        // and gives empty for a map or an absent key.
        assertEquals(List.of("1", "b"), stringList(m, "l"));
        assertEquals(List.of("solo"), stringList(m, "one"));
        assertEquals(List.of(), stringList(m, "s"));
        assertEquals(List.of(), stringList(m, "none"));
    }
}
