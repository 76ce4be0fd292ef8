/*
 * These tests check how filtering expressions are evaluated. ExecuteOperation compares single
 * values by CompareType, InnerExprParser combines value conditions written as value%op, and
 * OuterExprParser combines Field:expression terms across the tab-separated cells of a row.
 * configure runs setconfiguration once before all tests so that "NA" and "." are the configured NA
 * strings.
 */
package filtering;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import configurator.configuration;

import format.CompareType;
import format.FieldDefinition;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The comparison rules, the inner value expressions and the outer field expressions that the
 * filtering rules are made of.
 */
public class ExpressionRulesTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void configure() throws Exception {
		File in = tmp.newFile("in.txt");
		Files.write(in.toPath(), Arrays.asList("Gene\tAF", "BRCA1\t0.1"));
		configuration.setconfiguration(new String[] { "-input", in.getPath(), "-outputdir",
				new File(tmp.getRoot(), "out").getPath(), "-NAStrings", "NA,." });
	}

	@Test
	public void comparisonsByType() {
		// String comparisons trim spaces and ignore case, and Contains tests for a substring.
		assertTrue(ExecuteOperation.ExecuteComparisonOperation(CompareType.S, " Brca1 ", "brca1", ComparisonOP.Equal));
		assertTrue(ExecuteOperation.ExecuteComparisonOperation(CompareType.S, "BRCA1", "rca", ComparisonOP.Contains));
		assertFalse(ExecuteOperation.ExecuteComparisonOperation(CompareType.S, "BRCA1", "rca", ComparisonOP.NotContains));
		assertTrue(ExecuteOperation.ExecuteComparisonOperation(CompareType.S, "TP53", "brca1", ComparisonOP.NotEqual));
		assertTrue(ExecuteOperation.ExecuteComparisonOperation(CompareType.I, "10", "10", ComparisonOP.GreaterthanOREqual));
		assertFalse(ExecuteOperation.ExecuteComparisonOperation(CompareType.I, "10", "10", ComparisonOP.Greaterthan));
		assertTrue(ExecuteOperation.ExecuteComparisonOperation(CompareType.D, "0.009", "0.01", ComparisonOP.Lessthan));
		assertFalse(ExecuteOperation.ExecuteComparisonOperation(CompareType.D, "0.01", "0.01", ComparisonOP.Lessthan));
		assertFalse(ExecuteOperation.ExecuteComparisonOperation(CompareType.I, "10", "10", ComparisonOP.NotEqual));
		assertTrue(ExecuteOperation.ExecuteComparisonOperation(CompareType.I, "10", "9", ComparisonOP.NotEqual));
		assertFalse(ExecuteOperation.ExecuteComparisonOperation(CompareType.D, "0.01", "0.01", ComparisonOP.NotEqual));
	}

	@Test
	public void naStringsNeverMatchANumberTest() {
		// An NA value makes every numeric comparison false, even NotEqual, while a string
		// comparison still treats "." as ordinary text.
		for (String na : new String[] { "NA", "." }) {
			assertFalse(ExecuteOperation.ExecuteComparisonOperation(CompareType.D, na, "0.01", ComparisonOP.Lessthan));
			assertFalse(ExecuteOperation.ExecuteComparisonOperation(CompareType.I, na, "5", ComparisonOP.NotEqual));
		}
		assertTrue(ExecuteOperation.ExecuteComparisonOperation(CompareType.S, ".", ".", ComparisonOP.Equal));
	}

	@Test
	public void innerExpressionsGroupWithAngleBrackets() {
		// "5%gt&9%lt" means 5 < x < 9, so 9 fails because the bound is strict.
		InnerExprParser range = new InnerExprParser(CompareType.I, "5%gt&9%lt");
		assertTrue(range.IsMatch("7"));
		assertFalse(range.IsMatch("9"));
		// & and | have the same priority and are read left to right; < > group
		assertFalse(new InnerExprParser(CompareType.I, "1%e|2%e&3%e").IsMatch("1"));
		assertTrue(new InnerExprParser(CompareType.I, "1%e|<2%e&3%e>").IsMatch("1"));
		assertTrue(new InnerExprParser(CompareType.S, "tp53%e|brca%c").IsMatch("BRCA2"));
	}

	@Test
	public void outerExpressionsCombineFieldsAndMultipleValues() {
		// fd gives each field's type and delimiter, and fi lists the field names in the order of
		// the row's tab-separated cells.
		HashMap<String, FieldDefinition> fd = new HashMap<>();
		fd.put("Gene", new FieldDefinition("Gene", CompareType.S, ";"));
		fd.put("AF", new FieldDefinition("AF", CompareType.D));
		ArrayList<String> fi = new ArrayList<>(Arrays.asList("Gene", "AF"));
		// By default one matching Gene value is enough, and ",ALL" requires every value to match,
		// so TP53;BRCA2 fails.
		assertTrue(new OuterExprParser("Gene:BRCA%c", fi, fd).IsMatch("TP53;BRCA2\t0.5"));
		assertTrue(new OuterExprParser("Gene,ALL:BRCA%c", fi, fd).IsMatch("BRCA1;BRCA2\t0.5"));
		assertFalse(new OuterExprParser("Gene,ALL:BRCA%c", fi, fd).IsMatch("TP53;BRCA2\t0.5"));
		// + and * have the same priority and are read left to right; ( ) group
		assertFalse(new OuterExprParser("Gene:TP53%e+AF:0.01%lt*Gene:BRCA%c", fi, fd).IsMatch("TP53\t0.5"));
		assertTrue(new OuterExprParser("Gene:TP53%e+(AF:0.01%lt*Gene:BRCA%c)", fi, fd).IsMatch("TP53\t0.5"));
		// The AF cell "." is an NA string, so the numeric rule fails.
		assertFalse(new OuterExprParser("AF:0.01%lt", fi, fd).IsMatch("BRCA1\t."));
	}
}
