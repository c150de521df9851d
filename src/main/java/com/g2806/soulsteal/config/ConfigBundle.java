/*
 * Reads the main config, the shop catalog and the contract catalog from three YAML files in one
 * directory and returns them together as one immutable record. The main config is parsed first
 * because both catalogs are built from sections of it. A failed directory creation or file load
 * ends the call with an IOException, so no partly filled bundle is returned.
 */
package com.g2806.soulsteal.config;

import com.g2806.soulsteal.contract.ContractCatalog;
import com.g2806.soulsteal.shop.ShopCatalog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

public record ConfigBundle(SoulStealConfig config, ShopCatalog shopCatalog, ContractCatalog contractCatalog) {

    public static ConfigBundle load(Path configDirectory) throws IOException {
        // Files.createDirectories succeeds without change when the directory already exists, so
        // this is harmless on every load after the first.
        Files.createDirectories(configDirectory);
        Map<String, Object> configMap = YamlConfigHelper.loadOrCreate(configDirectory.resolve("config.yml"), SoulStealConfig.defaultYaml());
        SoulStealConfig config = SoulStealConfig.fromMap(configMap);

        Map<String, Object> shopMap = YamlConfigHelper.loadOrCreate(configDirectory.resolve("shop.yml"), ShopCatalog.defaultYaml());
        // This must come after SoulStealConfig.fromMap, since the shop catalog receives that
        // config's shop UI and permission sections.
        ShopCatalog shopCatalog = ShopCatalog.fromMap(shopMap, config.shop(), config.permissions());

        Map<String, Object> contractMap = YamlConfigHelper.loadOrCreate(configDirectory.resolve("catalog.yml"), ContractCatalog.defaultYaml());
        // The contract catalog likewise takes the contracts section, so its settings follow
        // config.yml.
        ContractCatalog contractCatalog = ContractCatalog.fromMap(contractMap, config.contracts());

        return new ConfigBundle(config, shopCatalog, contractCatalog);
    }
}
