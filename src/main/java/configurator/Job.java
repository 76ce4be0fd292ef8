/*
 * Which pipeline stages to run; the header helpers treat All like Annotation.
 */
package configurator;

public enum Job {
	NOEXECUTION,
	Annotation,
	Filtration,
	All
}
