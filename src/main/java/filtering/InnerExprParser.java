package filtering;

import configurator.configuration;

import format.CompareType;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * InnerExprParser is an expression parser for the operations applied to a
 * single field value.
 * 
 * Each operation has the form value%op, where op is one of
 * e | ne | gt | gte | lt | lte | c | nc. Operations are combined with
 * & and |, and grouped with < and >.
 */

public class InnerExprParser {

	private static char[] OPERATORS = { '&', '|' };
	private static char[] PARENTHESISES = { '<', '>' };
	private String ConditionBuffer; // buffer for input expression
	private List<String> symbols = new ArrayList<String>(); // list for output //
															// postfixexpression
	private Stack<String> aStack = new Stack<String>();

	private CompareType type;
	private String InputExprForOperation;

	// constructor
	public InnerExprParser(CompareType ctype, String inputExpr) {
		this.type = ctype;
		InputExprForOperation = inputExpr;
		// Parsing and postfix conversion run once here, so IsMatch can be called for many values
		// without re-tokenizing.
		this.parseSymbols();
		this.toPostfix();

	}

	public String toString() {
		return InputExprForOperation + ", " + type;
	}

	// splits the expression into operands, operators and parentheses
	public void parseSymbols() {
		// Every char other than &, |, < and > is accumulated, so spaces stay inside operands;
		// "5%gt&9%lt" yields tokens 5%gt, &, 9%lt.
		for (int i = 0; i < InputExprForOperation.length(); i++) {
			char charInExpr = InputExprForOperation.charAt(i);

			if (this.isOperatorOrParenthesis(charInExpr)) { // for < , > ,&,|
				this.handleTempBuff();
				symbols.add(String.valueOf(charInExpr));
			} else {
				// else push the line to the buffer til it meets the operator
				// i.e. <,>,&|.
				// this buffer may contains whole <filed operator value> or part
				if (ConditionBuffer == null) { // initial
					ConditionBuffer = String.valueOf(charInExpr);
				} else {
					ConditionBuffer = ConditionBuffer + charInExpr; // update
				}
			}
		}
		// for last operand
		this.handleTempBuff();
	}

	// well known infix to postfix algorithm
	public void toPostfix() {
		char firstCharOfColumn;
		List<String> postfixExpr = new ArrayList<String>();

		for (String symbol : symbols) { // read line of input expression

			// considering condition value like <chr1%e>&
			firstCharOfColumn = symbol.charAt(0);
			if (!isOperatorOrParenthesis(firstCharOfColumn)) { // if not
																// operator or
																// parenthesis
				postfixExpr.add(symbol); // print the field & value
			} else {
				if ('<' == firstCharOfColumn) {
					aStack.push(symbol);
				} else if ('>' == firstCharOfColumn) {
					// A '>' with no matching '<' empties the stack and peek throws
					// EmptyStackException.
					while (!"<".equals(aStack.peek())) {
						postfixExpr.add(aStack.pop()); // print the fields &
														// values inside
														// parenthesis
					}
					// pop the parenthesis
					aStack.pop();
				} else if (aStack.isEmpty() || (">".equals(aStack.peek()))) {
					aStack.push(symbol);
				} else if (priority(symbol) > priority(aStack.peek())) {
					aStack.push(symbol);
				} else if (priority(symbol) == priority(aStack.peek())) {
					// if equal precedence, pop then push
					postfixExpr.add(aStack.pop());
					aStack.push(symbol);
				} else {
					while ((!aStack.isEmpty())
							&& priority(symbol) <= priority(aStack.peek())) {
						postfixExpr.add(aStack.pop());
					}

					aStack.push(symbol);
				}
			}

		}
		// Any '<' left unclosed is emitted here as an operand, and IsMatch would then fail to
		// split it on '%'.
		while (!aStack.isEmpty()) {
			postfixExpr.add(aStack.pop());
		}
		// now update to transformed one
		symbols = postfixExpr;
	}

	private void handleTempBuff() {
		if (null != ConditionBuffer) {
			symbols.add(ConditionBuffer);
			ConditionBuffer = null;
		}

	}

	private boolean isOperatorOrParenthesis(char inputChar) {
		for (char op : OPERATORS) {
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

	private boolean isOperator(char inputChar) {
		for (char op : OPERATORS) {
			if (inputChar == op) {
				return true;
			}
		}
		return false;
	}

	private int priority(String symbol) {
		switch (symbol) {
		case "&":
			return 1;
		case "|":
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
	 * The evaluation stack is the same aStack used by toPostfix; it is left empty after conversion
	 * and after each IsMatch, which is why one parser can be reused per value.
	 */
	public boolean IsMatch(String Value) {
		boolean result = false;

		// for only one condition in single expression like <chr15%e>
		if (symbols.size() == 1) {
			result = getResultofSingleOperator(Value, symbols.get(0));
			return result;
		}

		char firstChOfSymbol;
		for (String symbol : symbols) {

			firstChOfSymbol = symbol.charAt(0);
			if (isOperator(firstChOfSymbol)) {
				// Postfix order means the right operand is on top; operands are still strings here
				// and are evaluated only now, so earlier results come back as "true" or "false".
				String secondOperand = aStack.pop();
				String firstOperand = aStack.pop();

				boolean secondOperand_result = getResultofSingleOperator(Value,
						secondOperand);
				boolean firstOperand_result = getResultofSingleOperator(Value,
						firstOperand);

				switch (firstChOfSymbol) {
				case '&':
					result = firstOperand_result && secondOperand_result;
					break;
				case '|':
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
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	public boolean getResultofSingleOperator(String Value, String Operation) {
		boolean result = false;
		// Intermediate results pushed by IsMatch are recognised here, so an operand literally
		// written as true or false is taken as a result, not a comparison.
		if (Operation.equals("true") || Operation.equals("false")) {
			return Boolean.parseBoolean(Operation);
		} else {
			// A token without '%' leaves only one element and [1] throws
			// ArrayIndexOutOfBoundsException.
			String[] SplitedOperation = Operation.split("%");
			ComparisonOP opt = ComparisonOP.NULL;
			// When validation returns false the comparison is skipped and the operand counts as
			// false.
			if (ValidationForOperatorExprParser(type, SplitedOperation[1])) { 
				opt = StringToOperator(SplitedOperation[1]);
				result = ExecuteOperation.ExecuteComparisonOperation(type,
						Value, SplitedOperation[0], opt);
			}
			return result;
		}
	}

	/**
	 * Checks that the operator is allowed for the compare type; exits on an
	 * invalid one.
	 */
	public boolean ValidationForOperatorExprParser(CompareType c, String opt) {
		boolean result = false;
		opt = opt.toLowerCase();
		if (c.equals(CompareType.S)) {
			if (!(opt.equals("e") || opt.equals("ne") || opt.equals("c") || opt
					.equals("nc"))) {
				System.err
						.println("[ValidationForOperatorExprParser] Check conditions of "
								+ configuration.FilteringRuleFile
										.getAbsolutePath()
								+ " at condition file");
				System.exit(1);
				return false;
			} else {
				return true;
			}
		}
		if (c.equals(CompareType.I) || c.equals(CompareType.D)) {
			if (!(opt.equals("e") || opt.equals("ne") || opt.equals("gt") || opt.equals("gte")
					|| opt.equals("lt") || opt.equals("lte"))) {
				System.err
						.println("[ValidationForOperatorExprParser] Check conditions of "
								+ configuration.FilteringRuleFile
										.getAbsolutePath()
								+ " at condition file");
				System.exit(1);
				return false;
			} else {
				return true;
			}
		}
		return result;
	}

	public ComparisonOP StringToOperator(String opt) {
		// Lowercasing here, as in validation, makes operator names case-insensitive.
		opt = opt.toLowerCase();
		if (opt.equals("e"))
			return ComparisonOP.Equal;
		if (opt.equals("ne"))
			return ComparisonOP.NotEqual;
		if (opt.equals("gt"))
			return ComparisonOP.Greaterthan;
		if (opt.equals("gte"))
			return ComparisonOP.GreaterthanOREqual;
		if (opt.equals("lt"))
			return ComparisonOP.Lessthan;
		if (opt.equals("lte"))
			return ComparisonOP.LessthanOREqual;
		if (opt.equals("c"))
			return ComparisonOP.Contains;
		if (opt.equals("nc"))
			return ComparisonOP.NotContains;
		return ComparisonOP.NULL;
	}

}
