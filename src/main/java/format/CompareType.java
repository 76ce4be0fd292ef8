package format;

/**
 * Each constant's name is what FieldDefinition matches against a type string after upper-casing
 * it.
 */
public enum CompareType {
	S,//String compare
	I,//Integer or double compare
	D,//Double compare
	NULL// No such type
}
