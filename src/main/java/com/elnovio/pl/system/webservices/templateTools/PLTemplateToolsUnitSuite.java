/*
 * Empty class JUnit runs with the DynamicSuite runner; declares no tests.
 */
package com.elnovio.pl.system.webservices.templateTools;

import com.elnovio.test.DynamicSuite;

import org.junit.runner.RunWith;

@RunWith(DynamicSuite.class)
public class PLTemplateToolsUnitSuite {
}
