package filtering;

/**
 * Only the string comparison reads Contains and NotContains; numeric comparisons treat both and
 * NULL as always true.
 */
public enum ComparisonOP {
	Equal, NotEqual, Lessthan, LessthanOREqual, Greaterthan, GreaterthanOREqual, Contains,NotContains
,NULL
}
