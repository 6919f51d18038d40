/*
 * Checks that EmailTemplateValidator hands back the descriptors its email template source returns,
 * as the very same instances. Setup builds the mocks and makes the provider return the mocked
 * source. It stubs that source to return a one-element descriptor array for a listing and the
 * single descriptor for a random id, and each test then asserts identity with assertSame.
 */
package com.elnovio.pl.system.webservices.templateTools.validation.email;

import com.elnovio.pl.system.webservices.templateTools.TemplateSourceProvider;
import com.elnovio.pl.system.webservices.templateTools.validation.AbstractTemplateValidator;
import com.elnovio.pl.system.webservices.templateTools.validation.DefaultTemplateSetupBlock;

import gw.i18n.ILocale;
import gw.plugin.email.IEmailTemplateDescriptor;
import gw.plugin.email.IEmailTemplateSource;

import java.util.HashMap;

import org.apache.commons.lang.RandomStringUtils;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.MockitoAnnotations;

public class EmailTemplateValidatorTest {
  private EmailTemplateValidator templateValidator;
  @Mock
  private TemplateSourceProvider templateSourceProvider;
  @Mock
  private IEmailTemplateSource emailTemplateSource;
  @Mock
  private ILocale locale;
  @Mock
  private AbstractTemplateValidator singleTemplateValidator;
  @Mock
  private DefaultTemplateSetupBlock templateSetupBlock;
  @Mock
  private IEmailTemplateDescriptor templateDescriptor;
  private IEmailTemplateDescriptor[] templateDescriptors;
  private String templateId;

  @Before
  public void beforeMethod() throws Exception {
    MockitoAnnotations.initMocks(this);
    templateValidator = new EmailTemplateValidator(templateSetupBlock);
    // A random six-letter id means the by-name stub answers only the id this test passes on.
    templateId = RandomStringUtils.randomAlphabetic(6);
    templateValidator.templateSourceProvider = templateSourceProvider;
    Mockito.when(templateSourceProvider.getEmailTemplateSource()).thenReturn(emailTemplateSource);
    templateDescriptors = new IEmailTemplateDescriptor[]{templateDescriptor};
    // Mockito matches these plain arguments with equals, so the listing stub answers only for this
    // locale and an empty map; a call with any non-empty filter map gets no stubbed array and the
    // assertion fails.
    Mockito.when(emailTemplateSource.getEmailTemplates(locale, new HashMap<>())).thenReturn(templateDescriptors);
    Mockito.when(emailTemplateSource.getEmailTemplate(locale, templateId)).thenReturn(templateDescriptor);
  }

  @Test
  public void getTemplateDescriptors() {
    Assert.assertSame(templateDescriptors, templateValidator.getTemplateDescriptors(locale));
  }

  @Test
  public void getTemplateDescriptorsByName() {
    Assert.assertSame(templateDescriptor, templateValidator.doGetTemplateByName(locale, templateId));
  }
}
