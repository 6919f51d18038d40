// Stand-in for the platform's answer of the assignment plugin.
package gw.plugin.assignment;

public interface AssignmentResponse {
}
