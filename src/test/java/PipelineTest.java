/*
 * These tests drive GVAFDeamon end to end on small tab-separated tables that setUp writes into a
 * temporary folder. Some tests call GVAFDeamon.main in-process and then read the files it writes
 * under out. Others start a child JVM through child, so that the exit code and printed messages
 * can be checked. Helper methods assemble the command-line options: args supplies both inputs and
 * the output directory, and rules pairs a rule file with defs.txt. Tests share the static
 * configuration fields, which is why setUp resets Format_State before every test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import configurator.State;
import configurator.configuration;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One test per job of the pipeline, each run through GVAFDeamon as a user runs it, on small files in
 * a temporary folder.
 */
public class PipelineTest {
	/**
	 * Each test gets a fresh root folder, so output files from one test never reach another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * dir is the temporary root, and relative paths given to a child JVM resolve against it.
	 */
	private File dir;
	/**
	 * read(String) resolves against out, so reassigning out changes which run's files are read.
	 */
	private File out;
	private File s1;
	private File s2;

	/**
	 * FORMAT gives the key order GT:AD:DP:GQ for the SAMPLE cell, and AF is the numeric column
	 * that the rules test.
	 */
	static final String HEADER = "Chr\tStart\tEnd\tRef\tAlt\tGene\tSAMPLE\tFORMAT\tAF";
	/**
	 * AF 0.001 is below both 0.01 and 0.3, and DP 15 passes totalread>=10, so this row passes the
	 * rare, lowaf and brca rules.
	 */
	static final String ROW_BRCA1 = "1\t100\t100\tA\tG\tBRCA1\t0/1:10,5:15:99\tGT:AD:DP:GQ\t0.001";
	/**
	 * The Gene cell holds two values split by the ";" delimiter from defs.txt, and its AF of 0.2
	 * passes only the 0.3 threshold.
	 */
	static final String ROW_TP53 = "1\t200\t200\tC\tT\tTP53;KRAS\t1/1:0,30:30:90\tGT:AD:DP:GQ\t0.2";
	/**
	 * The AF "." is an NA value, so no numeric AF rule keeps this row, and its DP of 5 also fails
	 * totalread>=10.
	 */
	static final String ROW_NOC2L = "2\t300\t300\tG\tA\tNOC2L\t0/1:3,2:5:40\tGT:AD:DP:GQ\t.";
	/**
	 * In s2 this row matches BRCA and AF<0.01, with a totalread of 38.
	 */
	static final String ROW_BRCA2 = "3\t400\t400\tT\tC\tBRCA2\t0/1:20,18:38:99\tGT:AD:DP:GQ\t0.003";
	/**
	 * At 0.5, this AF fails every AF threshold used in these tests.
	 */
	static final String ROW_CFTR = "3\t500\t500\tA\tT\tCFTR\t1/1:0,25:25:80\tGT:AD:DP:GQ\t0.5";

	@Before
	public void setUp() throws IOException {
		dir = tmp.getRoot();
		out = new File(dir, "out");
		// s1 has three data rows and s2 has two, and most expected outputs are built from these
		// ROW_ constants.
		s1 = write("s1.txt", HEADER, ROW_BRCA1, ROW_TP53, ROW_NOC2L);
		s2 = write("s2.txt", HEADER, ROW_BRCA2, ROW_CFTR);
		write("defs.txt", "Name\tType\tDelimiter", "Chr\tS", "Start\tI", "Gene\tS\t;", "AF\tD", "totalread\tI", "Phenotypes\tS",
				"Phenotype\tS");
		// setconfiguration sets Format_State only when -format_file is given; a new JVM starts
		// with NOEXECUTE.
		configuration.Format_State = State.NOEXECUTE;
	}

	/**
	 * An existing file with the same name is overwritten, so tests can rewrite rules.txt or
	 * anno.txt between runs.
	 */
	private File write(String name, String... lines) throws IOException {
		File f = new File(dir, name);
		Files.write(f.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
		return f;
	}

	static List<String> read(File f) throws IOException {
		return Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
	}

	private List<String> read(String path) throws IOException {
		return read(new File(out, path));
	}

	private String[] args(String... more) {
		// Both inputs are passed as one comma-joined -input value, and any options in more are
		// appended after it.
		return concat(new String[] { "-input", s1.getPath() + "," + s2.getPath(), "-outputdir", out.getPath() }, more);
	}

	private String[] rules(String... lines) throws IOException {
		// Each call rewrites rules.txt, and every filtering run also needs -FieldDefinition_File;
		// the mistake cases show that giving only the rule file is rejected.
		return new String[] { "-FilteringRule_File", write("rules.txt", lines).getPath(), "-FieldDefinition_File",
				new File(dir, "defs.txt").getPath() };
	}

	private static String[] concat(String[] a, String... b) {
		List<String> all = new ArrayList<>(Arrays.asList(a));
		all.addAll(Arrays.asList(b));
		return all.toArray(new String[0]);
	}

	/** Runs GVAFDeamon in a child JVM from cwd; returns the exit code, and its output in log. */
	static int child(File cwd, StringBuilder log, String... args) throws Exception {
		List<String> cp = new ArrayList<>();
		// Classpath entries are made absolute because the child runs in cwd, where relative
		// entries would no longer resolve.
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
			cp.add(new File(entry).getAbsolutePath());
		// The child uses the same Java installation as the test JVM and runs GVAFDeamon as its
		// main class.
		List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				String.join(File.pathSeparator, cp), "GVAFDeamon"));
		cmd.addAll(Arrays.asList(args));
		// stderr is merged into stdout so that log holds both, and reading all of it before
		// waitFor keeps a full pipe from blocking the child.
		Process p = new ProcessBuilder(cmd).directory(cwd).redirectErrorStream(true).start();
		log.append(new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		return p.waitFor();
	}

	/**
	 * The second header name is empty and the data row has five cells against three names. The
	 * empty name therefore becomes extra1, and the two surplus cells become extra2 and extra3.
	 */
	@Test
	public void configureReadsInputDirectoryAndNamesSurplusCells() throws IOException {
		File in = tmp.newFolder("in");
		Files.write(new File(in, "a.txt").toPath(), Arrays.asList("Chr\t\tGene", "1\tx\tBRCA1\tq1\tq2"));
		// The input is a directory, so RunningFiles becomes its files as absolute paths.
		configuration.setconfiguration(new String[] { "-input", in.getPath(), "-outputdir", out.getPath() });
		assertEquals(Arrays.asList(new File(in, "a.txt").getAbsoluteFile()), Arrays.asList(configuration.RunningFiles));
		assertEquals(Arrays.asList("Chr", "extra1", "Gene", "extra2", "extra3"), configuration.FieldNamesForRunningFile);
		assertEquals("Chr\textra1\tGene\textra2\textra3", configuration.FieldLineForRunningFile);
		assertTrue(out.isDirectory());
	}

	@Test
	public void configureMistakesPrintAMessageAndExitOne() throws Exception {
		String in = s1.getPath();
		// Each case holds the expected message followed by the arguments. None of them ends in a
		// stack trace, and each child must exit with code 1.
		String[][] cases = {
				{ "No Input files for GVAF program", "-outputdir", "x" },
				{ "No such this file :", "-input", "missing.txt" },
				{ "Check the options for genotype", "-input", in, "-genotype_field", "SAMPLE" },
				{ "Check the options for annotation", "-input", in, "-annotate", "Gene==Gene_symbol" },
				{ "Check the options for filtering", "-input", in, "-FilteringRule_File", in },
				{ "Target filtration needs two options", "-input", in, "-ListFiltering_field", "Gene" },
				{ "Missing argument for option: threads", "-input", in, "-threads" } };
		for (String[] c : cases) {
			StringBuilder log = new StringBuilder();
			assertEquals(c[0], 1, child(dir, log, Arrays.copyOfRange(c, 1, c.length)));
			assertTrue(log.toString(), log.toString().contains(c[0]));
			assertFalse(log.toString(), log.toString().contains("Exception in thread"));
		}
	}

	@Test
	public void stepMistakesPrintAMessageAndExitOne() throws Exception {
		write("field.txt", "<FilteringRule", "Depth:10%gt==deep", ">");
		write("alias.txt", "<FilteringRule", "AF:0.1%lt==a", "AF:0.2%lt==a", ">");
		write("setop.txt", "<FilteringRule", "AF:0.1%lt==a", "AF:0.2%lt==b", "#xor:a,b==c", ">");
		write("fmt.txt", "Depth");
		String[][] cases = {
				{ "No such this field:<Depth>", "-FilteringRule_File", "field.txt", "-FieldDefinition_File", "defs.txt" },
				{ "Duplicated filtering rule alias:a", "-FilteringRule_File", "alias.txt", "-FieldDefinition_File", "defs.txt" },
				{ "Invalid SetOP : xor", "-FilteringRule_File", "setop.txt", "-FieldDefinition_File", "defs.txt" },
				{ "(Is a directory)", "-FilteringRule_File", ".", "-FieldDefinition_File", "defs.txt" },
				{ "No such field name in annotation file : Symbol", "-annotate", "Gene==Symbol", "-annotation_file", "defs.txt" },
				{ "No such field name: Depth", "-format_file", "fmt.txt" } };
		for (String[] c : cases) {
			StringBuilder log = new StringBuilder();
			// The relative names s1.txt and out resolve against dir, which is the child's working
			// directory.
			String[] run = concat(new String[] { "-input", "s1.txt", "-outputdir", "out" }, Arrays.copyOfRange(c, 1, c.length));
			assertEquals(c[0], 1, child(dir, log, run));
			assertTrue(log.toString(), log.toString().contains(c[0]));
		}
	}

	@Test
	public void failedWorkersEndTheRunWithExitOne() throws Exception {
		write("short.txt", HEADER, "1\t100", ROW_BRCA1);
		write("badaf.txt", HEADER, ROW_BRCA1.replace("0.001", "low"));
		write("anno.txt", "Gene_symbol\tNote", "BRCA1\tx");
		write("rare.txt", "<FilteringRule", "AF:0.01%lt==rare", ">");
		String[][] cases = { { "short.txt", "-genotype_field", "SAMPLE", "-genotype_format_field", "FORMAT" },
				{ "short.txt", "-annotate", "Gene==Gene_symbol", "-annotation_file", "anno.txt" },
				{ "badaf.txt", "-FilteringRule_File", "rare.txt", "-FieldDefinition_File", "defs.txt" } };
		for (String[] c : cases) {
			StringBuilder log = new StringBuilder();
			// "-input" comes last so that the file name in c[0] becomes its value.
			String[] run = concat(new String[] { "-threads", "2", "-outputdir", "out", "-input" }, c);
			assertEquals(log.toString(), 1, child(dir, log, run));
			assertTrue(log.toString(), log.toString().contains("ExecutionException"));
		}
	}

	@Test
	public void preprocessingSplitsTheGenotypeIntoFiveColumns() throws IOException {
		GVAFDeamon.main(args("-genotype_field", "SAMPLE", "-genotype_format_field", "FORMAT"));
		List<String> lines = read("preprocessing_genotype/preprocessing_s1.txt");
		assertEquals(Arrays.asList(
				"Chr\tStart\tEnd\tRef\tAlt\tGene\thet/hom\trefread\taltread\ttotalread\tgenotypequality\tFORMAT\tAF",
				"1\t100\t100\tA\tG\tBRCA1\tHet\t10\t5\t15\t99\tGT:AD:DP:GQ\t0.001",
				"1\t200\t200\tC\tT\tTP53;KRAS\tHom\t0\t30\t30\t90\tGT:AD:DP:GQ\t0.2",
				"2\t300\t300\tG\tA\tNOC2L\tHet\t3\t2\t5\t40\tGT:AD:DP:GQ\t."), lines);
		// The -1 limit keeps trailing empty cells, so each line's count of 13 really reflects the
		// number of columns written.
		for (String line : lines)
			assertEquals(line, 13, line.split("\t", -1).length);
	}

	@Test
	public void annotationAddsTheOmimColumns() throws IOException {
		// Without -homedir GVAF_HOME is the working directory, the project root that ships refdata.
		GVAFDeamon.main(new String[] { "-input", s1.getPath(), "-outputdir", out.getPath(), "-annotate",
				"Gene==Gene_symbol", "-annotation_file", "omim", "-delimiter", ";" });
		assertEquals(Arrays.asList(HEADER + "\tGene_symbol\tMIM_number\tPhenotypes",
				ROW_BRCA1 + "\tBRCA1\t113705\tBreast-ovarian cancer, familial, 1",
				ROW_TP53 + "\tTP53!!KRAS\t191170!!190070\tLi-Fraumeni syndrome!!Noonan syndrome 3",
				ROW_NOC2L + "\t--\t--\t--"), read("annotation/Annotated_s1.txt"));
		// two matches, one table row ending in an empty cell
		write("anno.txt", "Sym\tNote", "TP53\t", "KRAS\tras");
		// The second run rewrites Annotated_s1.txt. TP53 maps to an empty Note and KRAS to "ras",
		// and joining them gives "!!ras".
		GVAFDeamon.main(new String[] { "-input", s1.getPath(), "-outputdir", out.getPath(), "-annotate", "Gene==Sym",
				"-annotation_file", new File(dir, "anno.txt").getPath(), "-delimiter", ";" });
		assertEquals(ROW_TP53 + "\tTP53!!KRAS\t!!ras", read("annotation/Annotated_s1.txt").get(2));
	}

	@Test
	public void filteringRulesCanNameAnnotatedFields() throws IOException {
		write("anno.txt", "GeneSym\tPhenotype", "TP53\tLi-Fraumeni syndrome", "BRCA2\tbreast cancer",
				"CFTR\tcystic fibrosis");
		// Both thread counts write to the same out directory, so the second pass overwrites the
		// first pass and must produce identical files.
		for (String threads : new String[] { "1", "2" }) {
			GVAFDeamon.main(concat(args("-threads", threads, "-annotate", "Gene==GeneSym", "-delimiter", ";",
					"-annotation_file", new File(dir, "anno.txt").getPath()), rules("<FilteringRule", "Phenotype:syndrome%c==synd", ">")));
			assertEquals(Arrays.asList(HEADER + "\tGeneSym\tPhenotype", ROW_TP53 + "\tTP53\tLi-Fraumeni syndrome"),
					read("filtering/Filtered_Annotated_s1_synd.txt"));
			assertEquals(Arrays.asList(HEADER + "\tGeneSym\tPhenotype"), read("filtering/Filtered_Annotated_s2_synd.txt"));
		}
	}

	@Test
	public void filteringKeepsRowsMatchingRulesOnEarlierStepFields() throws IOException {
		GVAFDeamon.main(concat(args("-genotype_field", "SAMPLE", "-genotype_format_field", "FORMAT"),
				rules("<FilteringRule", "AF:0.01%lt*totalread:10%gte==rare", ">")));
		String header = "Chr\tStart\tEnd\tRef\tAlt\tGene\thet/hom\trefread\taltread\ttotalread\tgenotypequality\tFORMAT\tAF";
		assertEquals(Arrays.asList(header, "1\t100\t100\tA\tG\tBRCA1\tHet\t10\t5\t15\t99\tGT:AD:DP:GQ\t0.001"),
				read("filtering/Filtered_preprocessing_s1_rare.txt"));
		assertEquals(Arrays.asList(header, "3\t400\t400\tT\tC\tBRCA2\tHet\t20\t18\t38\t99\tGT:AD:DP:GQ\t0.003"),
				read("filtering/Filtered_preprocessing_s2_rare.txt"));
	}

	@Test
	public void inputGroupsTakeRelativePathsAndOnlyTheNamedGroup() throws Exception {
		// The InputGroupAlias block maps s1.txt to the group smallset, so the rare rule runs only
		// on s1, while any runs on every input. The child keeps the relative name s1.txt valid for
		// the alias.
		write("rules.txt", "<InputGroupAlias", "s1.txt==smallset", ">", "<FilteringRule", "AF:0.01%lt==rare;smallset",
				"AF:0.01%lt==any", ">");
		StringBuilder log = new StringBuilder();
		assertEquals(log.toString(), 0, child(dir, log, "-input", "s1.txt,s2.txt", "-outputdir", "out",
				"-FieldDefinition_File", "defs.txt", "-FilteringRule_File", "rules.txt"));
		assertEquals(Arrays.asList(HEADER, ROW_BRCA1), read("filtering/Filtered_s1_rare.txt"));
		assertFalse(new File(out, "filtering/Filtered_s2_rare.txt").exists());
		assertEquals(Arrays.asList(HEADER, ROW_BRCA1), read("filtering/Filtered_s1_any.txt"));
		assertEquals(Arrays.asList(HEADER, ROW_BRCA2), read("filtering/Filtered_s2_any.txt"));
	}

	@Test
	public void setOperationsCombineRulesByPrimaryKey() throws IOException {
		GVAFDeamon.main(concat(args(), rules("<FilteringRule", "AF:0.3%lt==lowaf", "Gene:BRCA%c==brca",
				"#union:brca,lowaf==u", "#intersection:lowaf,brca==i", "#difference:lowaf,brca==d",
				"#difference:u,brca==ud", ">")));
		assertEquals(Arrays.asList(HEADER, ROW_BRCA1, ROW_TP53), read("filtering/Filtered_s1_u.txt"));
		assertEquals(Arrays.asList(HEADER, ROW_BRCA1), read("filtering/Filtered_s1_i.txt"));
		assertEquals(Arrays.asList(HEADER, ROW_TP53), read("filtering/Filtered_s1_d.txt"));
		assertEquals(Arrays.asList(HEADER), read("filtering/Filtered_s2_d.txt"));
		assertEquals(Arrays.asList(HEADER, ROW_TP53), read("filtering/Filtered_s1_ud.txt"));
		assertEquals(Arrays.asList(HEADER), read("filtering/Filtered_s2_ud.txt"));
		// keys 1,100,100 and 11,00,100 are different rows
		File keys = write("keys.txt", HEADER, ROW_BRCA1, ROW_TP53.replace("1\t200\t200\tC\tT", "11\t00\t100\tA\tG"));
		// b matches only the BRCA1 row (key 1,100,100) and t matches only the row keyed 11,00,100.
		// Their intersection is empty, so keys do not collide even though both would read 1100100
		// without separators.
		GVAFDeamon.main(concat(new String[] { "-input", keys.getPath(), "-outputdir", out.getPath() },
				rules("<FilteringRule", "Gene:BRCA1%e==b", "Gene:TP53%c==t", "#intersection:b,t==bt", ">")));
		assertEquals(Arrays.asList(HEADER), read("filtering/Filtered_keys_bt.txt"));
	}

	@Test
	public void listFilteringSplitsEveryFilteredFile() throws IOException {
		write("genes.txt", "brca1", "KRAS");
		GVAFDeamon.main(concat(args("-ListFiltering_field", "Gene", "-ListFiltering_file",
				new File(dir, "genes.txt").getPath()),
				rules("<FilteringRule", "Start:0%gt==every", "AF:0.3%lt==lowaf", "#intersection:every,lowaf==both", ">")));
		assertEquals(Arrays.asList(HEADER, ROW_BRCA1, ROW_TP53), read("filtering/Filtered_s1_every_[list].txt"));
		assertEquals(Arrays.asList(HEADER, ROW_NOC2L), read("filtering/Filtered_s1_every_[unlist].txt"));
		assertEquals(Arrays.asList(HEADER, ROW_BRCA1, ROW_TP53), read("filtering/Filtered_s1_both_[list].txt"));
		assertEquals(Arrays.asList(HEADER, ROW_BRCA2), read("filtering/Filtered_s2_both_[unlist].txt"));
		// the list field is the last cell and empty
		File last = write("last.txt", "Chr\tStart\tEnd\tRef\tAlt\tGene", "1\t1\t1\tA\tG\t");
		// A row whose list field is the last cell and empty goes to [unlist] unchanged, including
		// its trailing tab.
		GVAFDeamon.main(concat(new String[] { "-input", last.getPath(), "-outputdir", out.getPath(), "-ListFiltering_field",
				"Gene", "-ListFiltering_file", new File(dir, "genes.txt").getPath() },
				rules("<FilteringRule", "Start:0%gt==every", "Start:1%e==one", "#union:every,one==u", ">")));
		assertEquals(Arrays.asList("Chr\tStart\tEnd\tRef\tAlt\tGene", "1\t1\t1\tA\tG\t"),
				read("filtering/Filtered_last_u_[unlist].txt"));
	}

	@Test
	public void formatWritesTheNamedColumnsInOrder() throws IOException {
		write("fmt.txt", "Gene", "AF==>Freq", "Chr");
		GVAFDeamon.main(new String[] { "-input", s1.getPath(), "-outputdir", out.getPath(), "-format_file",
				new File(dir, "fmt.txt").getPath() });
		assertEquals("Gene\tFreq\tChr\nBRCA1\t0.001\t1\nTP53;KRAS\t0.2\t1\nNOC2L\t.\t2\n",
				new String(Files.readAllBytes(new File(out, "format/Formatted_s1.txt").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void threadsGiveTheSameFilesAsOneThread() throws IOException {
		write("genes.txt", "BRCA1", "BRCA2");
		write("fmt.txt", "Gene", "het/hom", "Phenotypes");
		String[] common = concat(rules("<FilteringRule", "AF:0.01%lt==rare", "Gene:BRCA%c==brca", "#union:rare,brca==u",
				"Phenotypes:cancer%c==cancer", ">"), "-genotype_field", "SAMPLE", "-genotype_format_field", "FORMAT",
				"-annotate", "Gene==Gene_symbol", "-annotation_file", "omim", "-delimiter", ";", "-ListFiltering_field",
				"Gene", "-ListFiltering_file", new File(dir, "genes.txt").getPath(), "-format_file",
				new File(dir, "fmt.txt").getPath());
		// one keeps the first run's directory because reassigning out redirects read(String) to
		// the second run.
		File one = out;
		GVAFDeamon.main(concat(args(), common));
		out = new File(dir, "out2");
		GVAFDeamon.main(concat(args("-threads", "2"), common));
		// The output names chain the steps in order: preprocessing, then annotation, then
		// filtering, then format. The filtering directory holds 24 files: 4 rules × 2 inputs × 3,
		// counting each plain filtered file together with its [list] and [unlist] split.
		for (String step : new String[] { "preprocessing_genotype", "annotation", "filtering", "format" }) {
			List<String> names = Arrays.asList(new File(one, step).list());
			Collections.sort(names);
			List<String> threaded = Arrays.asList(new File(out, step).list());
			Collections.sort(threaded);
			assertEquals(names, threaded);
			for (String name : names)
				assertEquals(name, read(new File(one, step + "/" + name)), read(step + "/" + name));
		}
		// four rules, two inputs, each with its [list] and [unlist] file
		assertEquals(24, new File(out, "filtering").list().length);
		// In s1, u is AF<0.01 or BRCA, which holds only for BRCA1. BRCA1 is listed in genes.txt,
		// and the format step prints its three named columns from the annotated row.
		assertEquals(Arrays.asList("Gene\thet/hom\tPhenotypes", "BRCA1\tHet\tBreast-ovarian cancer, familial, 1"),
				read("format/Formatted_Filtered_Annotated_preprocessing_s1_u_[list].txt"));
	}
}
