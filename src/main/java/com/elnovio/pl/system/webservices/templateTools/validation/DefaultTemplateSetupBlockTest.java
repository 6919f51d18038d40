/*
 * Checks that DefaultTemplateSetupBlock registers its name/type pairs with a script host and
 * reports their names. The protected fields and the overridable createTemplateSetupBlock,
 * verifyAdditionalSymbols and createSymbol hooks let a subclass rerun these tests against a setup
 * block that defines extra symbols. beforeMethod is final, so the shared setup always builds two
 * random pairs first.
 */
package com.elnovio.pl.system.webservices.templateTools.validation;

import com.elnovio.pl.system.expression.ISymbolSet;

import gw.api.webservice.templateTools.validation.NameTypePair;
import gw.lang.parser.ISymbol;
import gw.lang.reflect.IType;
import gw.plugin.script.IScriptHost;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.RandomStringUtils;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.MockitoAnnotations;

public class DefaultTemplateSetupBlockTest {

  @Mock
  protected IScriptHost scriptHost;
  @Mock
  protected ISymbolSet symbolSet;

  protected String symbolName1;
  private String symbolName2;
  protected String symbolType1;
  private String symbolType2;
  private DefaultTemplateSetupBlock setupBlock;


  @Before
  public final void  beforeMethod() throws Exception {
    MockitoAnnotations.initMocks(this);

    symbolName1 = RandomStringUtils.randomAlphabetic(6);
    symbolName2 = RandomStringUtils.randomAlphabetic(6);

    symbolType1 = RandomStringUtils.randomAlphabetic(6);
    symbolType2 = RandomStringUtils.randomAlphabetic(6);

    // The factory method is called here, so a subclass's override decides which setup block class
    // is tested.
    setupBlock = createTemplateSetupBlock(Arrays.asList(
        new NameTypePair(symbolName1, symbolType1),
        new NameTypePair(symbolName2, symbolType2)));
  }

  protected DefaultTemplateSetupBlock createTemplateSetupBlock(List<NameTypePair> initialValues) {
    return new DefaultTemplateSetupBlock(initialValues);
  }

  @Test
  public void initializeScriptHost() {
    setupBlock.execute(scriptHost);

    // Each pair is expected to be passed to putSymbol as its name, its type and a null third
    // argument.
    Mockito.verify(scriptHost).putSymbol(symbolName1, symbolType1, null);
    Mockito.verify(scriptHost).putSymbol(symbolName2, symbolType2, null);

    // The last check is delegated so a subclass can verify its own extra symbols instead of
    // asserting that no further calls were made.
    verifyAdditionalSymbols();
  }

  @Test
  public void getDefinedSymbolNames() {
    Set<String> definedSymbols = setupBlock.getDefinedSymbolNames();
    // Names are expected to be stored in lower case, so the lookups compare against toLowerCase.
    Assert.assertTrue(definedSymbols.contains(symbolName1.toLowerCase()));
    Assert.assertTrue(definedSymbols.contains(symbolName2.toLowerCase()));
  }

  /**
   * The returned set must be read-only, so adding to it is expected to throw.
   */
  @Test(expected = UnsupportedOperationException.class)
  public void modifyDefinedSymbolNamesSet() {
    Set<String> definedSymbols = setupBlock.getDefinedSymbolNames();
    definedSymbols.add(RandomStringUtils.randomAlphabetic(6));
  }

  protected void verifyAdditionalSymbols() {
    Mockito.verifyNoMoreInteractions(scriptHost);
  }

  /**
   * Builds a mock ISymbol whose getName returns the given name and whose getType().getName()
   * returns the given type name.
   */
  protected ISymbol createSymbol(String symbolName, String symbolType) {
    ISymbol symbol = Mockito.mock(ISymbol.class);

    Mockito.when(symbol.getName()).thenReturn(symbolName);
    IType type = Mockito.mock(IType.class);
    Mockito.when(symbol.getType()).thenReturn(type);
    Mockito.when(type.getName()).thenReturn(symbolType);

    return symbol;
  }
}
