// Stand-in for the platform's failure to find whom to assign to.
package com.elnovio.pl.system.exception;

public class NoAssignmentFoundException extends Exception {
}
