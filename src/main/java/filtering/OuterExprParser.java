/*
 * Decides whether a tab-separated line satisfies a filter expression built from per-field
 * conditions joined by + and *. The constructor tokenizes the expression with parseSymbols and
 * then converts it with toPostfix, so symbols already holds the postfix form when IsMatch is
 * called. IsMatch walks that list using aStack, the same stack toPostfix used, and resolves each
 * operand through getResultOfsinglecondition. That method finds the field's column in FI and its
 * definition in FD, then hands the value test to an InnerExprParser. An unknown field, an unknown
 * multi-value mode or an undefined field type ends the process with System.exit(1).
 */
package filtering;

import configurator.configuration;

import format.CompareType;
import format.FieldDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

/**
 * OuterExprParser evaluates a filter expression over the tab separated fields
 * of a line. Conditions have the form field[,ALL|,ANY]:inner_expression and
 * are combined with + (or) and * (and), grouped with ( and ).
 */
public class OuterExprParser {

	/**
	 * With ALL, every non-blank value of a multi-value field must match; with ANY, one match is
	 * enough.
	 */
	public enum TypeMultipleValues {
		ALL, ANY
	};

	private static char[] Logical_OPERATORS = { '+', '*' };
	private static char[] PARENTHESISES = { '(', ')' };

	private String InputExpr;
	/**
	 * Collects the characters of the current operand until an operator or parenthesis ends it;
	 * null means no operand is pending.
	 */
	private String Buffer; 
	private List<String> symbols = new ArrayList<String>();
	/**
	 * Holds operators during toPostfix and operand texts or interim results during IsMatch; a
	 * well-formed expression leaves it empty after each use.
	 */
	private Stack<String> aStack = new Stack<String>();
	private HashMap<String, FieldDefinition> FD;
	/**
	 * Column names in line order, so a name's position is the tab-separated column index that
	 * getResultOfsinglecondition reads.
	 */
	private ArrayList<String> FI;

	public OuterExprParser(String Expr, ArrayList<String> fi,
			HashMap<String, FieldDefinition> fd) {
		InputExpr = Expr;
		this.FI = fi;
		this.FD = fd;
		this.parseSymbols();
		this.toPostfix();
	}

	/**
	 * Only + * ( ) split tokens, so the inner expression's & | < > and any spaces stay inside the
	 * operand; A:1%e*(B:2%gt) yields A:1%e, *, (, B:2%gt, ).
	 */
	public void parseSymbols() {
		for (int i = 0; i < InputExpr.length(); i++) {
			char charInExpr = InputExpr.charAt(i);

			if (this.isOperatorOrParenthesis(charInExpr)) {
				this.handleTempBuff();
				symbols.add(String.valueOf(charInExpr));
			} else {
				// else push the line to the buffer til it meets the operator
				// i.e. (,),+,*.
				if (Buffer == null) { // initial
					Buffer = String.valueOf(charInExpr);
				} else {
					Buffer = Buffer + charInExpr;
				}
			}
		}
		// for last operand
		this.handleTempBuff();
	}

	/**
	 * + and * share priority 1, so operators apply strictly left to right: A*B+C becomes A B * C
	 * +, and A+B*C becomes A B + C *, that is (A+B)*C.
	 */
	public void toPostfix() {
		char firstCharOfColumn;
		List<String> postfixExpr = new ArrayList<String>();
		for (String symbol : symbols) {
			firstCharOfColumn = symbol.charAt(0);
			if (!isOperatorOrParenthesis(firstCharOfColumn)) {
				postfixExpr.add(symbol);
			} else {
				if ('(' == firstCharOfColumn) {
					aStack.push(symbol);
				} else if (')' == firstCharOfColumn) {
					// A ) with no matching ( pops the stack empty, and peek then throws
					// EmptyStackException.
					while (!"(".equals(aStack.peek())) {
						postfixExpr.add(aStack.pop());
					}
					// pop the parenthesis
					aStack.pop();
				} else if (aStack.isEmpty() || ("(".equals(aStack.peek()))) {
					aStack.push(symbol);
				} else if (this.priority(symbol) > priority(aStack.peek())) {
					aStack.push(symbol);
				} else if (this.priority(symbol) == priority(aStack.peek())) {
					// if equal precedence, pop then push
					postfixExpr.add(aStack.pop());
					aStack.push(symbol);
				} else {
					while ((!aStack.isEmpty())
							&& this.priority(symbol) <= priority(aStack.peek())) {
						postfixExpr.add(aStack.pop());
					}

					aStack.push(symbol);
				}
			}

		}
		while (!aStack.isEmpty()) {
			postfixExpr.add(aStack.pop());
		}
		symbols = postfixExpr;

	}

	private boolean isOperatorOrParenthesis(char inputChar) {
		for (char op : Logical_OPERATORS) {
			if (inputChar == op) {
				return true;
			}
		}
		for (char brace : PARENTHESISES) {
			if (inputChar == brace) {
				return true;
			}
		}
		return false;
	}

	private void handleTempBuff() {
		if (null != Buffer) {
			symbols.add(Buffer);
			Buffer = null;
		}

	}

	private boolean isOperator(char inputChar) {
		for (char op : Logical_OPERATORS) {
			if (inputChar == op) {
				return true;
			}
		}
		return false;
	}

	private int priority(String symbol) {
		switch (symbol) {
		case "+":
			return 1;
		case "*":
			return 1;
		default:
			return 0;
		}
	}

	public void print() {
		for (String symbol : symbols) {
			System.out.print(symbol + " ");
		}
		System.out.println();

	}

	/**
	 * Operands are pushed as raw condition text; each operator pops two, evaluates both and pushes
	 * "true" or "false" back as text. Both sides are always evaluated, with no short-circuit.
	 */
	public boolean IsMatch(String Line) {
		boolean result = true;
		// A single condition is tested directly; an empty expression has no symbols, so the final
		// pop below throws EmptyStackException.
		if (symbols.size() == 1) {
			result = this.getResultOfsinglecondition(Line, symbols.get(0));
			return result;
		}
		char firstChOfSymbol;
		for (String symbol : symbols) {
			firstChOfSymbol = symbol.charAt(0);
			if (isOperator(firstChOfSymbol)) {
				// The top of the stack is the right-hand operand, so it is popped first.
				String secondOperand = aStack.pop();
				String firstOperand = aStack.pop();
				boolean secondOperand_result = this.getResultOfsinglecondition(
						Line, secondOperand);
				boolean firstOperand_result = this.getResultOfsinglecondition(
						Line, firstOperand);

				switch (firstChOfSymbol) {
				case '*':
					result = firstOperand_result && secondOperand_result;
					break;
				case '+':
					result = firstOperand_result || secondOperand_result;
					break;
				}
				aStack.push(String.valueOf(result));
			} else {
				aStack.push(symbol);
			}
		}
		// have the last result
		String StringResult = aStack.pop();
		if (StringResult.equals("true")) {
			return true;
		}
		return false;
	}

	public boolean getResultOfsinglecondition(String line, String condition) {
		boolean result = false;
		String[] Splitedline = line.split("\t");
		// The literals true and false are interim results that IsMatch pushed, and they are
		// returned unchanged.
		if (!(condition.equals("true") || condition.equals("false"))) {
			// ExtractedFilter[1] becomes the inner expression, so a condition without a colon
			// throws ArrayIndexOutOfBoundsException later, and any text after a second colon is
			// ignored.
			String[] ExtractedFilter = condition.split(":");
			// field i.e. CHR or 1000Gp3_EUR.AF or
			// gnomAD25_exome.gnomAD25_exome_NFE_AF,ALL
			String FieldNameForExtractedFilter = ExtractedFilter[0];

			// for split the one in ALL,[ANY] in FieldNameForExtractedFilter
			// if it is not included in here, it is as just only for [ANY]
			String[] SplitedFieldNameAndTypeofMultipleValues = FieldNameForExtractedFilter
					.split(",");

			// default for ANY
			TypeMultipleValues OperatorForMultipleValues = TypeMultipleValues.ANY;

			// field name optionally followed by ,ALL or ,ANY
			if (SplitedFieldNameAndTypeofMultipleValues.length <= 2) {
				if (SplitedFieldNameAndTypeofMultipleValues.length == 2) {
					// The mode word is trimmed and upper-cased, so " all" or "Any" is accepted;
					// any other word exits.
					if (SplitedFieldNameAndTypeofMultipleValues[1]
							.toUpperCase().trim()
							.equals(TypeMultipleValues.ANY.toString())) {
						OperatorForMultipleValues = TypeMultipleValues.ANY;
					} else if (SplitedFieldNameAndTypeofMultipleValues[1]
							.trim().toUpperCase()
							.equals(TypeMultipleValues.ALL.toString())) {
						OperatorForMultipleValues = TypeMultipleValues.ALL;
					} else {
						System.err
								.println("Check type of operator for multiple values :"
										+ SplitedFieldNameAndTypeofMultipleValues[1]);
						System.exit(1);
					}
				}
				// extract last field name
				FieldNameForExtractedFilter = SplitedFieldNameAndTypeofMultipleValues[0];
			} else {
				// A field part with two or more commas is rejected.
				System.err.println("Invalid condition :" + condition
						+ " in" + InputExpr);
				System.exit(1);
			}

			// The lookup is exact and case-sensitive, on the name with the mode suffix removed.
			int index = FI.indexOf(FieldNameForExtractedFilter);
			if (index == -1) {
				System.err
						.println("No such this field:<"
								+ FieldNameForExtractedFilter
								+ "> at input or annotated files");
				System.exit(1);
			}
			FieldDefinition SingleheaderForSingleCondition = FD
					.get(FI.get(index));
			// A field whose definition has no compare type cannot be compared, so the run stops.
			if (SingleheaderForSingleCondition.type == CompareType.NULL) {
				System.err.println(SingleheaderForSingleCondition.name
						+ " is not specified in FieldDefinitionfile ("
						+ configuration.FieldDefinitionFile.toString());
				System.exit(1);
			}
			if (index == -1 && SingleheaderForSingleCondition == null) {
				System.err.println("No such this field name:"
						+ FieldNameForExtractedFilter);
				System.exit(1);
				return false;
			}
			// need a comparison
			if (SingleheaderForSingleCondition.delimiters != null) { // multi-value
				// String.split reads delimiters as a regular expression and drops trailing empty
				// strings; with "," the text 0.1,,0.3 gives 0.1, an empty string and 0.3, and the
				// empty one is skipped below.
				String[] comparedValues = Splitedline[index]
						.split(SingleheaderForSingleCondition.delimiters);

				// The inner parser is rebuilt on every call, once per condition per line, and
				// reused for each value of the field.
				InnerExprParser OperatorParser = new InnerExprParser(
						SingleheaderForSingleCondition.type,
						ExtractedFilter[1]);

				// operator for multiple values
				if (OperatorForMultipleValues.equals(TypeMultipleValues.ALL)) {
					// Starts true, so a field whose values are all blank passes ALL.
					boolean multiple_value_check_ForALL = true;
					for (String value : comparedValues) {
						// Only the empty string and a single space are skipped; other whitespace
						// goes to the inner parser.
						if (value.equals("") || value.equals(" ")) {
							continue;
						}
						multiple_value_check_ForALL = OperatorParser
								.IsMatch(value);
						if (!multiple_value_check_ForALL) {
							multiple_value_check_ForALL = false;
							break;
						}
					}
					result = multiple_value_check_ForALL;
				} else { // default as the case of ANY by default when no
							// descriptionfor it
					for (String value : comparedValues) {
						if (value.equals("") || value.equals(" ")) {
							continue;
						}
						// For ANY, result keeps its initial false unless some non-blank value
						// matches, so an all-blank field fails.
						boolean multiple_value_check_ForANY = OperatorParser
								.IsMatch(value);
						if (multiple_value_check_ForANY) {
							result = true;
							break;
						}
					}
				}

			} else { // case of no delimiter

				InnerExprParser OperatorParser = new InnerExprParser(
						SingleheaderForSingleCondition.type,
						ExtractedFilter[1]);
				// The line needs more than index tab-separated columns, or this throws
				// ArrayIndexOutOfBoundsException; split drops trailing empty columns, so an empty
				// last column also counts as missing.
				String comparedValue = Splitedline[index];
				if (OperatorParser.IsMatch(comparedValue)) {
					result = true;
				}
			}
		} else {
			return Boolean.parseBoolean(condition);
		}

		return result;
	}

}
