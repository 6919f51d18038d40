/*
 * Builds a SchemaVersion for tests, starting from an empty one, from the parameters read from the
 * current database, or from those computed by the metadata checksum calculator. Each with...
 * method writes one named key into the wrapped version's parameter map, replacing any value
 * already there, and returns the builder so calls can be chained. getSchemaVersion then fills
 * every listed key that is still absent with a fixed default and returns the same wrapped
 * instance, not a copy.
 */
package com.elnovio.pl.system.database.schema.version;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.system.ParameterKey;

import java.util.Map;

public class SchemaVersionBuilder {
  /**
   * The one SchemaVersion that every with... call and getSchemaVersion act on; the returned object
   * is this instance, so a with... call made after getSchemaVersion still changes what the caller
   * holds.
   */
  private final SchemaVersion _schemaVersion;

  public SchemaVersionBuilder() {
    this(new SchemaVersion());
  }

  private SchemaVersionBuilder(SchemaVersion schemaVersion) {
    _schemaVersion = schemaVersion;
  }

  /**
   * Defaults are applied only here, so a value set earlier through a with... method always wins
   * over the default for the same key. Calling this more than once is harmless because fill skips
   * keys that are already present.
   */
  public SchemaVersion getSchemaVersion() {
    filInMissingParameters();

    return _schemaVersion;
  }

  /**
   * Keys such as datamodelschemachecksum, customschemachecksum and the chksum_ and config_param_
   * families get no default, so they exist only if a with... method set them or the starting
   * source supplied them.
   */
  private void filInMissingParameters() {
    Map<String, Object> map = _schemaVersion.getParametersMap();

    fill(map, "customschemaversion", 1);
    fill(map, "typelistchecksum", "1234");
    fill(map, "customtypelistschecksum", "1234");
    fill(map, "typelistlocalizationchecksum", "1234");
    fill(map, "typelistsortorderchecsum", "1234");
    fill(map, "localizationchecksum", "en-us?");
    fill(map, "DatabaseSearchFunction", "lower");
    fill(map, "ConfigOraSearchSourceChksum", "4321");
    fill(map, "LinguisticSearchCollation", "Latin1_General_CI_AS");
    fill(map, "LinguisticSearchStrength", "secondary");
    fill(map, "encryptionid", "");

    // Version numbers default to the Integer 1, while checksums and flags default to strings;
    // ArchiveEnabled is stored as text, the same form withArchiveEnabled writes.
    fill(map, "schemamajorversion", 1);
    fill(map, "datamodelschemaversion", 1);
    fill(map, "platformmajorschemaversion", 1);
    fill(map, "platformdatamodelschemaversion", 1);
    fill(map, "ArchiveEnabled", "false");
  }

  /**
   * Uses containsKey rather than a null test, so a key explicitly set to null stays null and is
   * not replaced by the default.
   */
  private void fill(Map<String, Object> map, String parameterName, Object value) {
    if (!map.containsKey(parameterName)) {
      map.put(parameterName, value);
    }
  }

  /**
   * Application major version goes to schemamajorversion and minor version to
   * datamodelschemaversion, while the platform pair below uses the platform-prefixed keys.
   */
  public SchemaVersionBuilder withApplicationMajorVersion(Integer version) {
    _schemaVersion.getParametersMap().put("schemamajorversion", version);
    return this;
  }

  public SchemaVersionBuilder withApplicationMinorVersion(Integer version) {
    _schemaVersion.getParametersMap().put("datamodelschemaversion", version);
    return this;
  }

  public SchemaVersionBuilder withPlatformMajorVersion(Integer version) {
    _schemaVersion.getParametersMap().put("platformmajorschemaversion", version);
    return this;
  }

  public SchemaVersionBuilder withPlatformMinorVersion(Integer version) {
    _schemaVersion.getParametersMap().put("platformdatamodelschemaversion", version);
    return this;
  }

  public SchemaVersionBuilder withExtensionsVersion(Integer version) {
    _schemaVersion.getParametersMap().put("customschemaversion", version);
    return this;
  }

  public SchemaVersionBuilder withDatamodelChecksum(String checksum) {
    _schemaVersion.getParametersMap().put("datamodelschemachecksum", checksum);
    return this;
  }

  public SchemaVersionBuilder withDatamodelExtensionsChecksum(String checksum) {
    _schemaVersion.getParametersMap().put("customschemachecksum", checksum);
    return this;
  }

  /**
   * The key is the file name prefixed with chksum_dm_, so each data model file gets its own entry.
   */
  public SchemaVersionBuilder withDatamodelFileChecksum(String fileName, String checksum) {
    _schemaVersion.getParametersMap().put("chksum_dm_" + fileName, checksum);
    return this;
  }

  public SchemaVersionBuilder withTypelistsChecksum(String checksum) {
    _schemaVersion.getParametersMap().put("typelistchecksum", checksum);
    return this;
  }

  public SchemaVersionBuilder withTypelistExtensionsChecksum(String checksum) {
    _schemaVersion.getParametersMap().put("customtypelistschecksum", checksum);
    return this;
  }

  public SchemaVersionBuilder withTypelistLocalizationsChecksum(String checksum) {
    _schemaVersion.getParametersMap().put("typelistlocalizationchecksum", checksum);
    return this;
  }

  /**
   * Writes the same key string that filInMissingParameters defaults, so the two refer to one
   * entry.
   */
  public SchemaVersionBuilder withTypeListSortOrderChecksum(String checksum) {
    _schemaVersion.getParametersMap().put("typelistsortorderchecsum", checksum);
    return this;
  }

  public SchemaVersionBuilder withLocalizationChecksum(String checksum) {
    _schemaVersion.getParametersMap().put("localizationchecksum", checksum);
    return this;
  }

  public SchemaVersionBuilder withDatabaseSearchFunction(String databaseSearchFunction) {
    _schemaVersion.getParametersMap().put("DatabaseSearchFunction", databaseSearchFunction);
    return this;
  }

  public SchemaVersionBuilder withOraDenormJavaChecksum(String oraDenormJavaChecksum) {
    _schemaVersion.getParametersMap().put("ConfigOraSearchSourceChksum", oraDenormJavaChecksum);
    return this;
  }

  public SchemaVersionBuilder withLinguisticSearchCollation(String linguisticSerachCollation) {
    _schemaVersion.getParametersMap().put("LinguisticSearchCollation", linguisticSerachCollation);
    return this;
  }

  public SchemaVersionBuilder withLinguisticSearchStrengh(String linguisticSearchStrengh) {
    _schemaVersion.getParametersMap().put("LinguisticSearchStrength", linguisticSearchStrengh);
    return this;
  }

  public SchemaVersionBuilder withEncryptionCheck(String encryptionId) {
    _schemaVersion.getParametersMap().put("encryptionid", encryptionId);
    return this;
  }

  /**
   * The key wraps the name, so typelistName Foo yields chksum_tl_module:Foo.tti.
   */
  public SchemaVersionBuilder withTypelistChecksum(String typelistName, String checksum) {
    _schemaVersion.getParametersMap().put("chksum_tl_module:" + typelistName + ".tti", checksum);
    return this;
  }

  /**
   * archiveEnabled must not be null, since toString is called on it; the map receives the text
   * true or false.
   */
  public SchemaVersionBuilder withArchiveEnabled(Boolean archiveEnabled) {
    _schemaVersion.getParametersMap().put("ArchiveEnabled", archiveEnabled.toString());
    return this;
  }

  /**
   * The assert only runs when Java assertions are enabled; with them off, any key is written under
   * the config_param_ prefix. The value is stored as the typed object, not converted to text.
   */
  public <T> SchemaVersionBuilder withPermanentParameterValue(ParameterKey<T> parameterKey, T parameterValue) {
    assert parameterKey.isPermanent();
    _schemaVersion.getParametersMap().put("config_param_" + parameterKey.getName(), parameterValue);
    return this;
  }

  /**
   * Same as the permanent variant, but checked with isSemiPermanent and stored under the
   * sp_config_param_ prefix.
   */
  public <T> SchemaVersionBuilder withSemiPermanentParameterValue(ParameterKey<T> parameterKey, T parameterValue) {
    assert parameterKey.isSemiPermanent();
    _schemaVersion.getParametersMap().put("sp_config_param_" + parameterKey.getName(), parameterValue);
    return this;
  }

  /**
   * Keys the database already holds are kept by getSchemaVersion, which only fills the ones
   * missing from that set.
   */
  public static SchemaVersionBuilder fromDatabase() {
    return new SchemaVersionBuilder(SchemaVersion.readFromDatabase(DatabaseDependencies.getDatabase()));
  }

  public static SchemaVersionBuilder fromMetadata() {
    return new SchemaVersionBuilder(SchemaVersion.readFromMetadataChecksum(PLDependencies.getMetadataChecksumCalculator()));
  }
}
