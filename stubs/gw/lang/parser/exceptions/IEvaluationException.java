// Stand-in for the platform's type of failures while running script code (EvaluationException is one).
package gw.lang.parser.exceptions;

public interface IEvaluationException {
}
