// Stand-in for the platform's failure of an assignment that is not allowed.
package com.elnovio.pl.system.exception;

public class IllegalAssignmentException extends Exception {
}
