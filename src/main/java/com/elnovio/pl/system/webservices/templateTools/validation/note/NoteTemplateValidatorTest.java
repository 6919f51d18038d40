/*
 * Checks that NoteTemplateValidator returns what its note template source gives back, as the very
 * same objects. Setup mocks a provider that returns a mocked note source. It stubs that source
 * with a one-element array for a listing and one descriptor for a random id, and the two tests
 * compare results by identity.
 */
package com.elnovio.pl.system.webservices.templateTools.validation.note;

import com.elnovio.pl.system.webservices.templateTools.TemplateSourceProvider;
import com.elnovio.pl.system.webservices.templateTools.validation.AbstractTemplateValidator;
import com.elnovio.pl.system.webservices.templateTools.validation.DefaultTemplateSetupBlock;

import gw.i18n.ILocale;
import gw.plugin.note.INoteTemplateDescriptor;
import gw.plugin.note.INoteTemplateSource;

import java.util.HashMap;

import org.apache.commons.lang.RandomStringUtils;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.MockitoAnnotations;

public class NoteTemplateValidatorTest {
  private NoteTemplateValidator templateValidator;
  @Mock
  private TemplateSourceProvider templateSourceProvider;
  @Mock
  private INoteTemplateSource noteTemplateSource;
  @Mock
  private ILocale locale;
  @Mock
  private AbstractTemplateValidator singleTemplateValidator;
  @Mock
  private DefaultTemplateSetupBlock templateSetupBlock;
  @Mock
  private INoteTemplateDescriptor templateDescriptor;
  private INoteTemplateDescriptor[] templateDescriptors;
  private String templateId;

  @Before
  public void beforeMethod() throws Exception {
    MockitoAnnotations.initMocks(this);
    templateValidator = new NoteTemplateValidator(templateSetupBlock);
    templateId = RandomStringUtils.randomAlphabetic(6);
    // The provider field is set directly after construction so the validator reaches the mocked
    // note source through it.
    templateValidator.templateSourceProvider = templateSourceProvider;
    Mockito.when(templateSourceProvider.getNoteTemplateSource()).thenReturn(noteTemplateSource);
    templateDescriptors = new INoteTemplateDescriptor[]{templateDescriptor};
    // The stub matches by equals on its arguments, so only this locale with an empty map returns
    // the array; any other map leaves the listing test without its stubbed result.
    Mockito.when(noteTemplateSource.getNoteTemplates(locale, new HashMap<>())).thenReturn(templateDescriptors);
    Mockito.when(noteTemplateSource.getNoteTemplate(locale, templateId)).thenReturn(templateDescriptor);
  }

  @Test
  public void getTemplateDescriptor() {
    Assert.assertSame(templateDescriptors, templateValidator.getTemplateDescriptors(locale));
  }

  @Test
  public void getTemplateDescriptorsByName() {
    Assert.assertSame(templateDescriptor, templateValidator.doGetTemplateByName(locale, templateId));
  }
}
