// Stand-in for the platform's list of documentation books that doc examples belong to (no example names one here).
package com.elnovio.pl.docexamples;

public enum DocumentationBook {
}
