package com.g2806.soulsteal.service;

import com.g2806.soulsteal.config.SoulStealConfig;
import com.g2806.soulsteal.data.SoulStealDataStore;

import java.io.IOException;
import java.nio.file.Path;

import org.yaml.snakeyaml.Yaml;

/** Config and data for services built directly, without the mod. */
final class Fixtures {
    private Fixtures() {
    }

    /** The default config.yml with each (old, new) pair replaced; each old text must occur exactly once. */
    static SoulStealConfig config(String... edits) {
        String yaml = SoulStealConfig.defaultYaml();
        // edits must hold old and new texts in pairs; each edit applies to the text as left by the
        // previous ones.
        for (int i = 0; i < edits.length; i += 2) {
            // An old text that is missing or repeated throws, so a change to the default file
            // cannot leave a test silently on the default value.
            if (yaml.indexOf(edits[i]) < 0 || yaml.indexOf(edits[i]) != yaml.lastIndexOf(edits[i])) {
                throw new IllegalArgumentException("Not once in config.yml: " + edits[i]);
            }
            yaml = yaml.replace(edits[i], edits[i + 1]);
        }
        return SoulStealConfig.fromMap(new Yaml().load(yaml));
    }

    static SoulStealDataStore store(Path folder) throws IOException {
        // load() runs here so each service starts on the data read from the folder.
        SoulStealDataStore store = new SoulStealDataStore(folder);
        store.load();
        return store;
    }
}
