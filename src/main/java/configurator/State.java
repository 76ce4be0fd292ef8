/*
 * Status values that configuration assigns to each optional processing stage.
 */
package configurator;

public enum State {
	UPDATE,
	DEFAULT,
	EXECUTE,
	NOEXECUTE,
	SKIP,
	EMPTY,
	EXIST
}
