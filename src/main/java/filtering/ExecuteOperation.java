package filtering;

import configurator.configuration;

import format.CompareType;

public class ExecuteOperation {

	/**
	 * True when either argument exactly equals a trimmed NAStrings entry. The arguments themselves
	 * are not trimmed, so spaces around an NA value stop it from matching.
	 */
	public static boolean ISNaString(String comparedValue, String Value) {
		for (String s : configuration.NAStrings) {
			if (s.trim().equals(comparedValue) 
					|| s.trim().equals(Value)) {
				
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns false for an NA value or condition and for any other CompareType. Only the condition
	 * is trimmed before parsing. A value that is padded or not a number makes parseInt or
	 * parseDouble throw NumberFormatException out of this method.
	 */
	public static boolean ExecuteComparisonOperation(CompareType ctype,
			String value, String ConditionValue, ComparisonOP ComparisonOperators) {
		boolean result = false;
		if (ctype.equals(CompareType.S)) {
			result = doOperationS(value, ConditionValue, ComparisonOperators);

		} else if (ctype.equals(CompareType.I)) {

			if (!ISNaString(value, ConditionValue)) {
				result = doOperationI(Integer.parseInt(value),
						Integer.parseInt(ConditionValue.trim()),
						ComparisonOperators);
			}

		} else if (ctype.equals(CompareType.D)) {
			if (!ISNaString(value, ConditionValue)) {

				result = doOperationD(Double.parseDouble(value),
						Double.parseDouble(ConditionValue.trim()),
						ComparisonOperators);
			}

		}

		return result;
	}

	/**
	 * Case and outer spaces are ignored, so "Abc " Equal "abc" is true. Any operator other than
	 * Equal, NotEqual and Contains falls through to the NotContains test, ordered ones included.
	 * An empty condition is contained in every string, so Contains gives true and NotContains
	 * gives false.
	 */
	public static boolean doOperationS(String comparedValue, String ConditionValue,
			ComparisonOP ComparisonOperators) {
		boolean result = false;
		String conditionV = ConditionValue.trim().toLowerCase();
		String comparedV = comparedValue.trim().toLowerCase();
		if (ComparisonOperators.equals(ComparisonOP.Equal)) {
			if (comparedV.equals(conditionV)) {
				result = true;
			} else {
				result = false;
			}
		} else if (ComparisonOperators.equals(ComparisonOP.NotEqual)) {
			if (!comparedV.equals(conditionV)) {
				result = true;
			} else {
				result = false;
			}
		} else if (ComparisonOperators.equals(ComparisonOP.Contains)) {
			if (comparedV.contains(conditionV)) {
				result = true;
			} else {
				result = false;
			}
		} else {
			if (comparedV.contains(conditionV)) {
				result = false;
			} else {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Uses plain int operators on operands already parsed by ExecuteComparisonOperation, so no
	 * rounding or overflow handling happens here.
	 */
	public static boolean doOperationI(int comparedValue, int targetedValue,
			ComparisonOP ComparisonOperators) {
		boolean result = false;

		if (ComparisonOperators.equals(ComparisonOP.Equal)) {
			if (comparedValue == targetedValue) {
				result = true;
			} else {
				result = false;
			}
		} else if (ComparisonOperators.equals(ComparisonOP.NotEqual)) {
			if (comparedValue != targetedValue) {
				result = true;
			} else {
				result = false;
			}
		} else if (ComparisonOperators.equals(ComparisonOP.Greaterthan)) {
			if (comparedValue > targetedValue) {
				result = true;
			} else {
				result = false;
			}
		} else if (ComparisonOperators.equals(ComparisonOP.GreaterthanOREqual)) {
			if (comparedValue >= targetedValue) {
				result = true;
			} else {
				result = false;
			}
		} else if (ComparisonOperators.equals(ComparisonOP.Lessthan)) {
			if (comparedValue < targetedValue) {
				result = true;
			} else {
				result = false;
			}
		} else if (ComparisonOperators.equals(ComparisonOP.LessthanOREqual)) {
			if (comparedValue <= targetedValue) {
				result = true;
			} else {
				result = false;
			}
		} else {
			result = true;
		}

		return result;
	}

	/**
	 * NaN fails every ordered test; Equal and NotEqual use exact ==, so 0.1+0.2 does not equal 0.3.
	 */
	public static boolean doOperationD(double comparedValue, double targetedValue,
			ComparisonOP ComparisonOperators) {
		boolean result = false;

		if (ComparisonOperators.equals(ComparisonOP.Equal)) {
			if (comparedValue == targetedValue) {
				result = true;
			} else {
				result = false;
			}
		} else if (ComparisonOperators.equals(ComparisonOP.NotEqual)) {
			if (comparedValue != targetedValue) {
				result = true;
			} else {
				result = false;
			}
		} else if (ComparisonOperators.equals(ComparisonOP.Greaterthan)) {
			if (comparedValue > targetedValue) {
				result = true;
			} else {
				result = false;
			}
		} else if (ComparisonOperators.equals(ComparisonOP.GreaterthanOREqual)) {

			if (comparedValue >= targetedValue) {
				result = true;
			} else {
				result = false;
			}

		} else if (ComparisonOperators.equals(ComparisonOP.Lessthan)) {
			if (comparedValue < targetedValue) {
				result = true;
			} else {
				result = false;
			}
		} else if (ComparisonOperators.equals(ComparisonOP.LessthanOREqual)) {
			if (comparedValue <= targetedValue) {
				result = true;
			} else {
				result = false;
			}
		} else {
			result = true;
		}

		return result;
	}

}
