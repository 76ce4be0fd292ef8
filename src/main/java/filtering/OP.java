/*
 * Lists three operator kinds: comparison operators, set operators, and none.
 */
package filtering;

public enum OP {
	ComparisionOperator, SetOperator, NONE;
}
