/*
 * Names three set operations plus a marker for an invalid one.
 */
package filtering;

public enum SetOP {
	union, difference, intersection,invalidSetOperator;
}
