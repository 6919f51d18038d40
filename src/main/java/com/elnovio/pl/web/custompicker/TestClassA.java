package com.elnovio.pl.web.custompicker;

/**
 * Test class
 */
public class TestClassA
{
}
