/*
 * Checks how EncryptionUpgrader.determineAlgorithm picks one of four upgrade algorithms from an
 * old and a new encryption identifier, and what column operator each picked algorithm returns for
 * a given table and column. Every case builds its algorithm through a small helper that fixes the
 * identifier pair and passes the map from createDefaultMapOfEncryptedColumnNamesByTableName. The
 * case then either checks the operator for null or runs it through verifyOperation.
 * verifyOperation feeds a starting value to the operator and turns the output back to plain text
 * with an ITransformToPlainText, and the result must equal "value". OldEncryptionPlugin and
 * NewEncryptionPlugin supply the two ciphertext formats the checks expect.
 */
package com.elnovio.pl.system.database.registry;

import gw.api.system.server.Runlevel;
import gw.testharness.IncludeModules;
import gw.testharness.RunLevel;
import gw.testharness.TestBase;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@IncludeModules({"encryptionupgrade"})
@RunLevel(Runlevel.SHUTDOWN)
public class EncryptionUpgraderTest extends TestBase {

  // Identifiers that OldEncryptionPlugin and NewEncryptionPlugin return, which those plugins also
  // use to build their prefix and suffix markers.
  static final String OLD_ENCRYPTION_ID = "old";
  static final String NEW_ENCRYPTION_ID = "new";

  // Only table1 is a key of the default map; table2 has no entry, so lookups for table2 find no
  // listed columns.
  static final String TABLE_WITH_ENCRYPTED_COLUMNS_NAME = "table1";
  static final String TABLE_WITHOUT_ENCRYPTED_COLUMNS_NAME = "table2";

  // Roles follow from how the tests use them: col1 is neither in the map nor flagged, col2 is in
  // the map and flagged, col3 is flagged but not in the map, and col4 is in the map but not
  // flagged; the flag is the third argument of getColumnOperator.
  static final String NON_ENCRYPTED_COLUMN_NAME = "col1";
  static final String PRESERVED_ENCRYPTED_COLUMN_NAME = "col2";
  static final String NEWLY_ADDED_ENCRYPTED_COLUMN_NAME = "col3";
  static final String NEWLY_REMOVED_ENCRYPTED_COLUMN_NAME = "col4";

  // Plain text that every verified operation must round-trip back to.
  private static final String VALUE = "value";

  public void testIdentifyCaseThrowsForNoEncryption() {
    try {
      // The tests pass the literal string "null" for a side without an encryption identifier; with
      // it on both sides, determineAlgorithm is expected to raise AssertionError.
      EncryptionUpgrader.determineAlgorithm("null", "null", Collections.emptyMap());
      fail();
    } catch (AssertionError e) {
      // Expected.
    }
  }

  /*
   * Newly added encryption:
   */

  public void testIdentifyCaseForNewlyAddedEncryption() {
    // An empty map is enough here, since these four tests check only which class comes back and no
    // column operator.
    IEncryptionUpgradeAlgorithm algorithm = getNewlyAddedEncryptionAlgorithm(Collections.emptyMap());
    assertEquals(NewlyAddedEncryption.class, algorithm.getClass());
  }

  private IEncryptionUpgradeAlgorithm getNewlyAddedEncryptionAlgorithm(Map<String, Set<String>> encryptedColumnNamesByTableName) {
    // Old side "null", new side "new": the pair expected to yield NewlyAddedEncryption.
    return EncryptionUpgrader.determineAlgorithm("null", NEW_ENCRYPTION_ID, encryptedColumnNamesByTableName);
  }

  /*
   * Newly removed encryption:
   */

  public void testIdentifyCaseForNewlyRemovedEncryption() {
    IEncryptionUpgradeAlgorithm algorithm = getNewlyRemovedEncryptionAlgorithm(Collections.emptyMap());
    assertEquals(NewlyRemovedEncryption.class, algorithm.getClass());
  }

  private IEncryptionUpgradeAlgorithm getNewlyRemovedEncryptionAlgorithm(Map<String, Set<String>> encryptedColumnNamesByTableName) {
    // Old side "old", new side "null": the pair expected to yield NewlyRemovedEncryption.
    return EncryptionUpgrader.determineAlgorithm(OLD_ENCRYPTION_ID, "null", encryptedColumnNamesByTableName);
  }

  /*
   * Same encryption:
   */

  public void testIdentifyCaseForSameEncryption() {
    IEncryptionUpgradeAlgorithm algorithm = getSameEncryptionAlgorithm(Collections.emptyMap());
    assertEquals(SameEncryption.class, algorithm.getClass());
  }

  private IEncryptionUpgradeAlgorithm getSameEncryptionAlgorithm(Map<String, Set<String>> encryptedColumnNamesByTableName) {
    // Identical identifiers on both sides are expected to select SameEncryption.
    return EncryptionUpgrader.determineAlgorithm(OLD_ENCRYPTION_ID, OLD_ENCRYPTION_ID, encryptedColumnNamesByTableName);
  }

  /*
   * Different encryption:
   */

  public void testIdentifyCaseForDifferentEncryption() {
    IEncryptionUpgradeAlgorithm algorithm = getDifferentEncryptionAlgorithm(Collections.emptyMap());
    assertEquals(DifferentEncryption.class, algorithm.getClass());
  }

  private IEncryptionUpgradeAlgorithm getDifferentEncryptionAlgorithm(Map<String, Set<String>> encryptedColumnNamesByTableName) {
    // Two distinct identifiers, neither "null", are expected to select DifferentEncryption.
    return EncryptionUpgrader.determineAlgorithm(OLD_ENCRYPTION_ID, NEW_ENCRYPTION_ID, encryptedColumnNamesByTableName);
  }

  /*
   * Encrypt with current.
   */

  public void testEncryptWithCurrentPluginColumnOperatorReturnsEncryptedValue() {
    // Passes only if the plugin EncryptWithCurrentPluginColumnOperator uses under this harness
    // writes the new format, so "value" must become "new-new-value-new-new".
    assertEquals(NewEncryptionPlugin.encryptImpl(VALUE), EncryptWithCurrentPluginColumnOperator.INSTANCE.operate(VALUE));
  }

  /*
   * Newly added encryption happy paths:
   */

  public void testNewlyAddedEncryptionAlgorithmGetColumnOperatorReturnsNullForNonEncryptedColumn() {
    // col1 is neither listed nor flagged; each of the four algorithms is checked to return null
    // for it.
    IEncryptionUpgradeAlgorithm algorithm = getNewlyAddedEncryptionAlgorithm(createDefaultMapOfEncryptedColumnNamesByTableName());
    assertNull(algorithm.getColumnOperator(TABLE_WITH_ENCRYPTED_COLUMNS_NAME, NON_ENCRYPTED_COLUMN_NAME, false));
  }

  public void testNewlyAddedEncryptionAlgorithmGetColumnOperatorReturnsNotNullForPreservedEncryptedColumn() {
    IEncryptionUpgradeAlgorithm algorithm = getNewlyAddedEncryptionAlgorithm(createDefaultMapOfEncryptedColumnNamesByTableName());
    IColumnOperator operator = algorithm.getColumnOperator(TABLE_WITH_ENCRYPTED_COLUMNS_NAME, PRESERVED_ENCRYPTED_COLUMN_NAME, true);
    assertNotNull(operator);
  }

  public void testNewlyAddedEncryptionColumnOperatorOperateEncryptsPreservedEncryptedColumnWithNewAlgorithm() {
    IEncryptionUpgradeAlgorithm algorithm = getNewlyAddedEncryptionAlgorithm(createDefaultMapOfEncryptedColumnNamesByTableName());
    IColumnOperator operator = algorithm.getColumnOperator(TABLE_WITH_ENCRYPTED_COLUMNS_NAME, PRESERVED_ENCRYPTED_COLUMN_NAME, true);
    // The starting value is plain text, and the output must decrypt with the new plugin back to
    // "value", so it has to be exactly "new-new-value-new-new".
    verifyOperation(operator, VALUE, DecryptWithNewEncryptionPluginTransformer.INSTANCE);
  }

  public void testNewlyAddedEncryptionAlgorithmGetColumnOperatorReturnsNotNullForNewlyAddedEncryptedColumn() {
    IEncryptionUpgradeAlgorithm algorithm = getNewlyAddedEncryptionAlgorithm(createDefaultMapOfEncryptedColumnNamesByTableName());
    IColumnOperator operator = algorithm.getColumnOperator(TABLE_WITH_ENCRYPTED_COLUMNS_NAME, NEWLY_ADDED_ENCRYPTED_COLUMN_NAME, true);
    assertNotNull(operator);
  }

  // col3 is not in the map yet gets the same encrypting operator as col2, so here being listed
  // makes no difference for a flagged column.
  public void testNewlyAddedEncryptionColumnOperatorOperateEncryptsNewlyAddedEncryptedColumnWithNewAlgorithm() {
    IEncryptionUpgradeAlgorithm algorithm = getNewlyAddedEncryptionAlgorithm(createDefaultMapOfEncryptedColumnNamesByTableName());
    IColumnOperator operator = algorithm.getColumnOperator(TABLE_WITH_ENCRYPTED_COLUMNS_NAME, NEWLY_ADDED_ENCRYPTED_COLUMN_NAME, true);
    verifyOperation(operator, VALUE, DecryptWithNewEncryptionPluginTransformer.INSTANCE);
  }

  // col4 is in the map but unflagged, and under newly added encryption it still gets null.
  public void testNewlyAddedEncryptionAlgorithmGetColumnOperatorReturnsNullForNewlyRemovedEncryptedColumn() {
    IEncryptionUpgradeAlgorithm algorithm = getNewlyAddedEncryptionAlgorithm(createDefaultMapOfEncryptedColumnNamesByTableName());
    IColumnOperator operator = algorithm.getColumnOperator(TABLE_WITH_ENCRYPTED_COLUMNS_NAME, NEWLY_REMOVED_ENCRYPTED_COLUMN_NAME, false);
    assertNull(operator);
  }

  public void testNewlyAddedEncryptionAlgorithmGetColumnOperatorReturnsNullForNonEncryptedColumnOnTablePrevWOEncr() {
    IEncryptionUpgradeAlgorithm algorithm = getNewlyAddedEncryptionAlgorithm(createDefaultMapOfEncryptedColumnNamesByTableName());
    assertNull(algorithm.getColumnOperator(TABLE_WITHOUT_ENCRYPTED_COLUMNS_NAME, NON_ENCRYPTED_COLUMN_NAME, false));
  }

  public void testNewlyAddedEncryptionAlgorithmGetColumnOperatorReturnsNotNullForEncryptedColumnOnTablePrevWOEncr() {
    IEncryptionUpgradeAlgorithm algorithm = getNewlyAddedEncryptionAlgorithm(createDefaultMapOfEncryptedColumnNamesByTableName());
    // table2 has no map entry, yet a flagged column on it still gets an encrypting operator.
    IColumnOperator operator = algorithm.getColumnOperator(TABLE_WITHOUT_ENCRYPTED_COLUMNS_NAME, NEWLY_ADDED_ENCRYPTED_COLUMN_NAME, true);
    assertNotNull(operator);
  }

  public void testNewlyAddedEncryptionColumnOperatorOperateEncryptsEncryptedColumnOnTablePrevWOEncr() {
    IEncryptionUpgradeAlgorithm algorithm = getNewlyAddedEncryptionAlgorithm(createDefaultMapOfEncryptedColumnNamesByTableName());
    IColumnOperator operator = algorithm.getColumnOperator(TABLE_WITHOUT_ENCRYPTED_COLUMNS_NAME, NEWLY_ADDED_ENCRYPTED_COLUMN_NAME, true);
    verifyOperation(operator, VALUE, DecryptWithNewEncryptionPluginTransformer.INSTANCE);
  }

  /*
   * Newly removed encryption happy paths:
   */

  public void testNewlyRemovedEncryptionAlgorithmGetColumnOperatorReturnsNullForNonEncryptedColumn() {
    IEncryptionUpgradeAlgorithm algorithm = getNewlyRemovedEncryptionAlgorithm(createDefaultMapOfEncryptedColumnNamesByTableName());
    assertNull(algorithm.getColumnOperator(TABLE_WITH_ENCRYPTED_COLUMNS_NAME, NON_ENCRYPTED_COLUMN_NAME, false));
  }

  public void testNewlyRemovedEncryptionAlgorithmGetColumnOperatorReturnsNotNullForPreservedEncryptedColumn() {
    IEncryptionUpgradeAlgorithm algorithm = getNewlyRemovedEncryptionAlgorithm(createDefaultMapOfEncryptedColumnNamesByTableName());
    IColumnOperator operator = algorithm.getColumnOperator(TABLE_WITH_ENCRYPTED_COLUMNS_NAME, PRESERVED_ENCRYPTED_COLUMN_NAME, true);
    assertNotNull(operator);
  }

  public void testNewlyRemovedEncryptionColumnOperatorOperateDecryptsPreservedEncryptedColumn() {
    IEncryptionUpgradeAlgorithm algorithm = getNewlyRemovedEncryptionAlgorithm(createDefaultMapOfEncryptedColumnNamesByTableName());
    IColumnOperator operator = algorithm.getColumnOperator(TABLE_WITH_ENCRYPTED_COLUMNS_NAME, PRESERVED_ENCRYPTED_COLUMN_NAME, true);
    // The starting value is in the old format, "old-value-old"; with the identity transformer the
    // operator must return plain "value".
    verifyOperation(operator, OldEncryptionPlugin.encryptImpl(VALUE), AlreadyPlainTextValue.INSTANCE);
  }

  public void testNewlyRemovedEncryptionAlgorithmGetColumnOperatorReturnsNullForNewlyAddedEncryptedColumn() {
    IEncryptionUpgradeAlgorithm algorithm = getNewlyRemovedEncryptionAlgorithm(createDefaultMapOfEncryptedColumnNamesByTableName());
    // Under newly removed encryption a flagged column outside the map gets null, while col4,
    // listed but unflagged, gets a decrypting operator.
    assertNull(algorithm.getColumnOperator(TABLE_WITH_ENCRYPTED_COLUMNS_NAME, NEWLY_ADDED_ENCRYPTED_COLUMN_NAME, true));
  }

  public void testNewlyRemovedEncryptionAlgorithmGetColumnOperatorReturnsNotNullForNewlyRemovedEncryptedColumn() {
    IEncryptionUpgradeAlgorithm algorithm = getNewlyRemovedEncryptionAlgorithm(createDefaultMapOfEncryptedColumnNamesByTableName());
    IColumnOperator operator = algorithm.getColumnOperator(TABLE_WITH_ENCRYPTED_COLUMNS_NAME, NEWLY_REMOVED_ENCRYPTED_COLUMN_NAME, false);
    assertNotNull(operator);
  }

  public void testNewlyRemovedEncryptionColumnOperatorOperateDecryptsNewlyRemovedEncryptedColumn() {
    IEncryptionUpgradeAlgorithm algorithm = getNewlyRemovedEncryptionAlgorithm(createDefaultMapOfEncryptedColumnNamesByTableName());
    IColumnOperator operator = algorithm.getColumnOperator(TABLE_WITH_ENCRYPTED_COLUMNS_NAME, NEWLY_REMOVED_ENCRYPTED_COLUMN_NAME, false);
    verifyOperation(operator, OldEncryptionPlugin.encryptImpl(VALUE), AlreadyPlainTextValue.INSTANCE);
  }

  public void testNewlyRemovedEncryptionAlgorithmGetColumnOperatorReturnsNullForNonEncryptedColumnOnTablePrevWOEncr() {
    IEncryptionUpgradeAlgorithm algorithm = getNewlyRemovedEncryptionAlgorithm(createDefaultMapOfEncryptedColumnNamesByTableName());
    assertNull(algorithm.getColumnOperator(TABLE_WITHOUT_ENCRYPTED_COLUMNS_NAME, NON_ENCRYPTED_COLUMN_NAME, false));
  }

  public void testNewlyRemovedEncryptionAlgorithmGetColumnOperatorReturnsNullForEncryptedColumnOnTablePrevWOEncr() {
    IEncryptionUpgradeAlgorithm algorithm = getNewlyRemovedEncryptionAlgorithm(createDefaultMapOfEncryptedColumnNamesByTableName());
    // table2 has no map entry, so both tested columns of table2 get null here.
    assertNull(algorithm.getColumnOperator(TABLE_WITHOUT_ENCRYPTED_COLUMNS_NAME, NEWLY_ADDED_ENCRYPTED_COLUMN_NAME, true));
  }

  /*
   * Same encryption algorithm happy paths:
   */

  public void testSameEncryptionAlgorithmGetColumnOperatorReturnsNullForNonEncryptedColumn() {
    IEncryptionUpgradeAlgorithm algorithm = getSameEncryptionAlgorithm(createDefaultMapOfEncryptedColumnNamesByTableName());
    assertNull(algorithm.getColumnOperator(TABLE_WITH_ENCRYPTED_COLUMNS_NAME, NON_ENCRYPTED_COLUMN_NAME, false));
  }

  public void testSameEncryptionAlgorithmGetColumnOperatorReturnsNullForPreservedEncryptedColumn() {
    IEncryptionUpgradeAlgorithm algorithm = getSameEncryptionAlgorithm(createDefaultMapOfEncryptedColumnNamesByTableName());
    // col2 is listed and flagged, and with unchanged identifiers no operator is returned for it.
    assertNull(algorithm.getColumnOperator(TABLE_WITH_ENCRYPTED_COLUMNS_NAME, PRESERVED_ENCRYPTED_COLUMN_NAME, true));
  }

  public void testSameEncryptionAlgorithmGetColumnOperatorReturnsNotNullForNewlyAddedEncryptedColumn() {
    IEncryptionUpgradeAlgorithm algorithm = getSameEncryptionAlgorithm(createDefaultMapOfEncryptedColumnNamesByTableName());
    IColumnOperator operator = algorithm.getColumnOperator(TABLE_WITH_ENCRYPTED_COLUMNS_NAME, NEWLY_ADDED_ENCRYPTED_COLUMN_NAME, true);
    assertNotNull(operator);
  }

  public void testSameEncryptionColumnOperatorOperateEncryptsNewlyAddedEncryptedColumn() {
    IEncryptionUpgradeAlgorithm algorithm = getSameEncryptionAlgorithm(createDefaultMapOfEncryptedColumnNamesByTableName());
    IColumnOperator operator = algorithm.getColumnOperator(TABLE_WITH_ENCRYPTED_COLUMNS_NAME, NEWLY_ADDED_ENCRYPTED_COLUMN_NAME, true);
    // The output is checked with the new plugin's decrypt even though both identifiers are "old",
    // matching what testEncryptWithCurrentPluginColumnOperatorReturnsEncryptedValue shows the
    // current plugin writes.
    verifyOperation(operator, VALUE, DecryptWithNewEncryptionPluginTransformer.INSTANCE);
  }

  public void testSameEncryptionAlgorithmGetColumnOperatorReturnsNotNullForNewlyRemovedEncryptedColumn() {
    IEncryptionUpgradeAlgorithm algorithm = getSameEncryptionAlgorithm(createDefaultMapOfEncryptedColumnNamesByTableName());
    IColumnOperator operator = algorithm.getColumnOperator(TABLE_WITH_ENCRYPTED_COLUMNS_NAME, NEWLY_REMOVED_ENCRYPTED_COLUMN_NAME, false);
    assertNotNull(operator);
  }

  public void testSameEncryptionColumnOperatorOperateDecryptsNewlyRemovedEncryptedColumn() {
    IEncryptionUpgradeAlgorithm algorithm = getSameEncryptionAlgorithm(createDefaultMapOfEncryptedColumnNamesByTableName());
    IColumnOperator operator = algorithm.getColumnOperator(TABLE_WITH_ENCRYPTED_COLUMNS_NAME, NEWLY_REMOVED_ENCRYPTED_COLUMN_NAME, false);
    try {
      // Old plugin instances delegate to the new plugin while the override is set
      OldEncryptionPlugin.override(new NewEncryptionPlugin());
      // The starting value is in the new format, which OldEncryptionPlugin.decryptImpl's assertion
      // would reject, hence the override; the operator must return plain "value".
      verifyOperation(operator, NewEncryptionPlugin.encryptImpl(VALUE), AlreadyPlainTextValue.INSTANCE);
    } finally {
      // Cleared in finally because OVERRIDE is static and would otherwise keep redirecting
      // OldEncryptionPlugin in every later test, even after a failed assertion.
      OldEncryptionPlugin.override(null);
    }
  }

  public void testSameEncryptionAlgorithmGetColumnOperatorReturnsNullForNonEncryptedColumnOnTablePrevWOEncr() {
    IEncryptionUpgradeAlgorithm algorithm = getSameEncryptionAlgorithm(createDefaultMapOfEncryptedColumnNamesByTableName());
    assertNull(algorithm.getColumnOperator(TABLE_WITHOUT_ENCRYPTED_COLUMNS_NAME, NON_ENCRYPTED_COLUMN_NAME, false));
  }

  public void testSameEncryptionAlgorithmGetColumnOperatorReturnsNotNullForEncryptedColumnOnTablePrevWOEncr() {
    IEncryptionUpgradeAlgorithm algorithm = getSameEncryptionAlgorithm(createDefaultMapOfEncryptedColumnNamesByTableName());
    IColumnOperator operator = algorithm.getColumnOperator(TABLE_WITHOUT_ENCRYPTED_COLUMNS_NAME, NEWLY_ADDED_ENCRYPTED_COLUMN_NAME, true);
    assertNotNull(operator);
  }

  public void testSameEncryptionColumnOperatorOperateEncryptsEncryptedColumnOnTablePrevWOEncr() {
    IEncryptionUpgradeAlgorithm algorithm = getSameEncryptionAlgorithm(createDefaultMapOfEncryptedColumnNamesByTableName());
    IColumnOperator operator = algorithm.getColumnOperator(TABLE_WITHOUT_ENCRYPTED_COLUMNS_NAME, NEWLY_ADDED_ENCRYPTED_COLUMN_NAME, true);
    verifyOperation(operator, VALUE, DecryptWithNewEncryptionPluginTransformer.INSTANCE);
  }

  /*
   * Different encryption algorithms happy paths:
   */

  public void testDifferentEncryptionAlgorithmGetColumnOperatorReturnsNullForNonEncryptedColumn() {
    IEncryptionUpgradeAlgorithm algorithm = getDifferentEncryptionAlgorithm(createDefaultMapOfEncryptedColumnNamesByTableName());
    assertNull(algorithm.getColumnOperator(TABLE_WITH_ENCRYPTED_COLUMNS_NAME, NON_ENCRYPTED_COLUMN_NAME, false));
  }

  public void testDifferentEncryptionAlgorithmGetColumnOperatorReturnsNotNullForPreservedEncryptedColumn() {
    IEncryptionUpgradeAlgorithm algorithm = getDifferentEncryptionAlgorithm(createDefaultMapOfEncryptedColumnNamesByTableName());
    IColumnOperator operator = algorithm.getColumnOperator(TABLE_WITH_ENCRYPTED_COLUMNS_NAME, PRESERVED_ENCRYPTED_COLUMN_NAME, true);
    assertNotNull(operator);
  }

  public void testDifferentEncryptionColumnOperatorOperateDecryptsAndEncryptsPreservedEncryptedColumn() {
    IEncryptionUpgradeAlgorithm algorithm = getDifferentEncryptionAlgorithm(createDefaultMapOfEncryptedColumnNamesByTableName());
    IColumnOperator operator = algorithm.getColumnOperator(TABLE_WITH_ENCRYPTED_COLUMNS_NAME, PRESERVED_ENCRYPTED_COLUMN_NAME, true);
    // Old-format "old-value-old" goes in and new-format text must come out, so the operator has to
    // read the old format and rewrite it so that new decryption gives "value".
    verifyOperation(operator, OldEncryptionPlugin.encryptImpl(VALUE), DecryptWithNewEncryptionPluginTransformer.INSTANCE);
  }

  public void testDifferentEncryptionAlgorithmGetColumnOperatorReturnsNotNullForNewlyAddedEncryptedColumn() {
    IEncryptionUpgradeAlgorithm algorithm = getDifferentEncryptionAlgorithm(createDefaultMapOfEncryptedColumnNamesByTableName());
    IColumnOperator operator = algorithm.getColumnOperator(TABLE_WITH_ENCRYPTED_COLUMNS_NAME, NEWLY_ADDED_ENCRYPTED_COLUMN_NAME, true);
    assertNotNull(operator);
  }

  public void testDifferentEncryptionColumnOperatorOperateEncryptsNewlyAddedEncryptedColumn() {
    IEncryptionUpgradeAlgorithm algorithm = getDifferentEncryptionAlgorithm(createDefaultMapOfEncryptedColumnNamesByTableName());
    IColumnOperator operator = algorithm.getColumnOperator(TABLE_WITH_ENCRYPTED_COLUMNS_NAME, NEWLY_ADDED_ENCRYPTED_COLUMN_NAME, true);
    verifyOperation(operator, VALUE, DecryptWithNewEncryptionPluginTransformer.INSTANCE);
  }

  public void testDifferentEncryptionAlgorithmGetColumnOperatorReturnsNotNullForNewlyRemovedEncryptedColumn() {
    IEncryptionUpgradeAlgorithm algorithm = getDifferentEncryptionAlgorithm(createDefaultMapOfEncryptedColumnNamesByTableName());
    IColumnOperator operator = algorithm.getColumnOperator(TABLE_WITH_ENCRYPTED_COLUMNS_NAME, NEWLY_REMOVED_ENCRYPTED_COLUMN_NAME, false);
    assertNotNull(operator);
  }

  public void testDifferentEncryptionColumnOperatorOperateDecryptsRemovedEncryptedColumn() {
    IEncryptionUpgradeAlgorithm algorithm = getDifferentEncryptionAlgorithm(createDefaultMapOfEncryptedColumnNamesByTableName());
    IColumnOperator operator = algorithm.getColumnOperator(TABLE_WITH_ENCRYPTED_COLUMNS_NAME, NEWLY_REMOVED_ENCRYPTED_COLUMN_NAME, false);
    // col4, listed but unflagged, is only decrypted: "old-value-old" must come back as plain
    // "value".
    verifyOperation(operator, OldEncryptionPlugin.encryptImpl(VALUE), AlreadyPlainTextValue.INSTANCE);
  }

  public void testDifferentEncryptionAlgorithmGetColumnOperatorReturnsNullForNonEncryptedColumnOnTablePrevWOEncr() {
    IEncryptionUpgradeAlgorithm algorithm = getDifferentEncryptionAlgorithm(createDefaultMapOfEncryptedColumnNamesByTableName());
    assertNull(algorithm.getColumnOperator(TABLE_WITHOUT_ENCRYPTED_COLUMNS_NAME, NON_ENCRYPTED_COLUMN_NAME, false));
  }

  public void testDifferentEncryptionAlgorithmGetColumnOperatorReturnsNotNullForEncryptedColumnOnTablePrevWOEncr() {
    IEncryptionUpgradeAlgorithm algorithm = getDifferentEncryptionAlgorithm(createDefaultMapOfEncryptedColumnNamesByTableName());
    IColumnOperator operator = algorithm.getColumnOperator(TABLE_WITHOUT_ENCRYPTED_COLUMNS_NAME, NEWLY_ADDED_ENCRYPTED_COLUMN_NAME, true);
    assertNotNull(operator);
  }

  public void testDifferentEncryptionColumnOperatorOperateEncryptsEncryptedColumnOnTablePrevWOEncr() {
    IEncryptionUpgradeAlgorithm algorithm = getDifferentEncryptionAlgorithm(createDefaultMapOfEncryptedColumnNamesByTableName());
    IColumnOperator operator = algorithm.getColumnOperator(TABLE_WITHOUT_ENCRYPTED_COLUMNS_NAME, NEWLY_ADDED_ENCRYPTED_COLUMN_NAME, true);
    verifyOperation(operator, VALUE, DecryptWithNewEncryptionPluginTransformer.INSTANCE);
  }

  /*
   * Utilities:
   */

  static Map<String, Set<String>> createDefaultMapOfEncryptedColumnNamesByTableName() {
    // Builds {table1: {col2, col4}} with both the set and the map wrapped unmodifiable, so any
    // code that tried to change them would throw UnsupportedOperationException; each call returns
    // a fresh map.
    Map<String, Set<String>> map = new HashMap<String, Set<String>>();
    Set<String> columns = new HashSet<String>();
    columns.add(PRESERVED_ENCRYPTED_COLUMN_NAME);
    columns.add(NEWLY_REMOVED_ENCRYPTED_COLUMN_NAME);
    map.put(TABLE_WITH_ENCRYPTED_COLUMNS_NAME, Collections.unmodifiableSet(columns));
    return Collections.unmodifiableMap(map);
  }

  // Runs the operator once on startingValue and asserts that the transformer turns the result into
  // "value"; the chosen transformer decides whether the result is expected as plain text or as
  // new-format ciphertext.
  private void verifyOperation(IColumnOperator operator, String startingValue, ITransformToPlainText transformer) {
    String returnValue = operator.operate(startingValue);
    assertEquals(VALUE, transformer.transformToPlainText(returnValue));
  }

  // Maps an operator's output back to plain text, so one assertion covers both decrypting and
  // encrypting operators.
  private interface ITransformToPlainText {
    String transformToPlainText(String input);
  }

  // Identity transform, used where the operator is expected to output plain text already.
  private static class AlreadyPlainTextValue implements ITransformToPlainText {
    public static final AlreadyPlainTextValue INSTANCE = new AlreadyPlainTextValue();

    public String transformToPlainText(String input) {
      return input;
    }
  }

  // Undoes the new plugin's wrapping, turning "new-new-value-new-new" into "value"; with
  // assertions enabled it fails if the output lacks the new markers.
  private static class DecryptWithNewEncryptionPluginTransformer implements ITransformToPlainText {
    public static final DecryptWithNewEncryptionPluginTransformer INSTANCE = new DecryptWithNewEncryptionPluginTransformer();

    public String transformToPlainText(String input) {
      return NewEncryptionPlugin.decryptImpl(input);
    }
  }

}
