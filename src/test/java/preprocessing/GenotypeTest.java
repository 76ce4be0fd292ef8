/*
 * These tests cover how one genotype cell becomes the printed genotype columns: Genotype derives
 * the het/hom call and the read counts, and ExecutionForpreprocessing places them by FORMAT key.
 * configure sets "NA" as the NA string, which is the value printed for anything missing.
 */
package preprocessing;

import static org.junit.Assert.assertEquals;

import configurator.configuration;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules that turn one genotype cell into the printed genotype columns. */
public class GenotypeTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void configure() throws Exception {
		File in = tmp.newFile("in.txt");
		Files.write(in.toPath(), Arrays.asList("FORMAT\tSAMPLE", "GT:AD\t0/1:1,2"));
		configuration.setconfiguration(new String[] { "-input", in.getPath(), "-outputdir",
				new File(tmp.getRoot(), "out").getPath(), "-NAStrings", "NA" });
	}

	@Test
	public void hetOrHomFromEitherSeparator() {
		Genotype g = new Genotype();
		// Differing alleles give Het with either separator, quotes are stripped, any number of
		// identical alleles gives Hom, and "." gives NA.
		assertEquals("Het", g.HetHom("0/1"));
		assertEquals("Het", g.HetHom("0|1"));
		assertEquals("Hom", g.HetHom("\"1/1\""));
		assertEquals("Hom", g.HetHom("1|1|1"));
		assertEquals("NA", g.HetHom("."));
	}

	@Test
	public void readCountsNeedExactlyTwoAlleles() {
		Genotype g = new Genotype();
		// AD is split on ",", and the parts are trimmed. Exactly two parts are required, and any
		// other count gives NA.
		assertEquals("10", g.getRefRead("10,5", ","));
		assertEquals("5", g.getAltRead(" 10 , 5 ", ","));
		assertEquals("NA", g.getRefRead("10,5,3", ","));
		assertEquals("NA", g.getAltRead("10", ","));
	}

	@Test
	public void printedColumnsFollowTheFormatKeys() {
		ExecutionForpreprocessing p = new ExecutionForpreprocessing(null, 0, 1, configuration.genotype_print, "");
		// Columns are placed by key position, so "GQ:DP:AD" still prints het/hom, ref, alt, total
		// and quality in that order. A missing key, a missing value or a "." value prints NA, and
		// 0/0 counts as Hom.
		assertEquals("Het\t10\t5\t15\t99", p.Result_print_genotype("0/1:10,5:15:99", "GT:AD:DP:GQ"));
		assertEquals("Hom\t7\t0\tNA\tNA", p.Result_print_genotype("0/0:7,0", "GT:AD"));
		assertEquals("NA\t3\t4\t7\t20", p.Result_print_genotype("20:7:3,4", "GQ:DP:AD"));
		assertEquals("Het\t10\t5\t15\tNA", p.Result_print_genotype("0/1:10,5:15:.", "GT:AD:DP:GQ"));
		assertEquals("Het\tNA\tNA\tNA\tNA", p.Result_print_genotype("0/1", "GT:AD:DP:GQ"));
	}
}
