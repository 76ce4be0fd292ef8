/*
 * Holds the run's settings as static fields, filled from command-line arguments parsed with Apache
 * Commons CLI. setconfiguration checks the options that work in pairs (genotype, annotation,
 * filtering and list filtering). When both options of a pair are present, that stage's State
 * becomes EXECUTE; when exactly one is present, a message is printed and the process exits with
 * status 1. It then sets threads, the delimiter and the output directory, and calls init, which
 * resolves the input files and reads their header into the field-name lists. Paths are checked for
 * existence as they are read, so a bad path stops the run before any input is opened.
 */
package configurator;

import format.FieldDefinition;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class configuration {
	/**
	 * The default "." is replaced in setconfiguration by the homedir value or by the absolute
	 * working directory.
	 */
	public static String GVAF_HOME = ".";
	public static int threads_num;
	public static File outputDir;
	
	public static String input_files = null;
	/**
	 * Trimmed header names of the first running file, including generated extraN names; set by
	 * setFieldForRunningFile.
	 */
	public static ArrayList<String>FieldNamesForRunningFile;
	/**
	 * Distinct header names, excluding one-character and blank names, in first-seen order; matches
	 * FieldDefinitionForRunningFile entry by entry.
	 */
	public static ArrayList<String>IndexOfFieldForRunningFile;
	public static ArrayList<FieldDefinition>FieldDefinitionForRunningFile;
	public static String FieldLineForRunningFile;
	/**
	 * Files to process. init fills it from the input option, and the header helpers for All or
	 * Annotation replace it with Annotation_input.
	 */
	public static File [] RunningFiles;
	
	public static State preprocessing = State.NOEXECUTE;
	public static String genotype_field;
	public static String genotype_format_field;
	public static String genotype_print = "het/hom,refread,altread,totalread,genotypequality";
	
	public static State Annoation_State = State.NOEXECUTE;
	public static File [] Annotation_input;
	public static File Annoation_file;
	public static File Annotation_information_file = null;
	public static String Annotate;
	public static String delimitersofInputFileFieldForAnnotation;
	
	public static State Filtering_State = State.NOEXECUTE;
	public static File FilteringRuleFile;
	public static File FieldDefinitionFile;
	/**
	 * SKIP means neither list-filtering option was given; EXECUTE needs both.
	 */
	public static State ListFiltering = State.SKIP;
	public static String ListFiltering_field = null;
	public static File ListFiteringFile;
	/**
	 * Values treated as missing; defaults to a single "." when the option is absent.
	 */
	public static ArrayList<String> NAStrings = null;
	
	public static State Format_State = State.NOEXECUTE;
	public static File Format_file;
	
	public static void setconfiguration(String [] args) {

		Options options = CreateOption();
		
		CommandLineParser parser = new DefaultParser();
		try {
			CommandLine cmd = parser.parse(options,  args);
			
			// homedir is read before annotation_file because the "omim" shortcut builds its path
			// from GVAF_HOME.
			if(cmd.hasOption(GVAFOptions.homedir.toString())) {
				System.out.println("set GVAF_HOME");
				GVAF_HOME = cmd.getOptionValue(GVAFOptions.homedir.toString());
				System.out.println("GVAF_HOME:" + GVAF_HOME);
			}else {
				GVAF_HOME = new File(System.getProperty("user.dir")).getAbsolutePath();
			}
			
			// input is the only required option; without it the run exits.
			if(cmd.hasOption(GVAFOptions.input.toString())) {
				input_files = cmd.getOptionValue(GVAFOptions.input.toString());
			}else {
				System.err.println("No Input files for GVAF program");
				System.exit(1);
			}
			//check preprocessing field
			int count_genotype = 0;
			// Example: genotype_field alone leaves count_genotype at 1, so the run exits; giving
			// both makes it 2, and preprocessing becomes EXECUTE.
			if(cmd.hasOption(GVAFOptions.genotype_field.toString())) {
				genotype_field = cmd.getOptionValue(GVAFOptions.genotype_field.toString());
				count_genotype ++;
			}else {
				preprocessing = State.NOEXECUTE;
			}
			if(cmd.hasOption(GVAFOptions.genotype_format_field.toString())) {
				genotype_format_field = cmd.getOptionValue(GVAFOptions.genotype_format_field.toString());
				count_genotype++;
			}else {
				preprocessing = State.NOEXECUTE;
			}
			if(count_genotype == 2) {
				preprocessing = State.EXECUTE;
			}else if(count_genotype == 1){
				System.err.println("Check the options for genotype (" + GVAFOptions.genotype_field.toString() + ", " + GVAFOptions.genotype_format_field.toString() + ")");
				System.exit(1);
			}
			
			//check annotation fields
			int count_annotation = 0;
			if(cmd.hasOption(GVAFOptions.annotation_file.toString())) {
				String annoation_file = cmd.getOptionValue(GVAFOptions.annotation_file.toString());
				// Checks the path, or maps "omim", and exits on a file that does not exist before
				// the pair count is looked at.
				UtilsForConfigurator.setAnnotation_file(annoation_file);
				count_annotation++;
			}else {
				Annoation_State = State.NOEXECUTE;
			}
			if(cmd.hasOption(GVAFOptions.annotate.toString())) {
				Annotate = cmd.getOptionValue(GVAFOptions.annotate.toString());
				count_annotation++;
			}else {
				Annoation_State = State.NOEXECUTE;
			}
			if(count_annotation == 2) {
				Annoation_State = State.EXECUTE;
			}else if(count_annotation == 1){
				Annoation_State = State.NOEXECUTE;
				System.err.println("Check the options for annotation (" + GVAFOptions.annotate.toString() + ", " + GVAFOptions.annotation_file.toString() + ")");
				System.exit(1);
			}
			
			//check the Filtering fields
			int count_filtering = 0;
			if(cmd.hasOption(GVAFOptions.FilteringRule_File.toString())) {
				UtilsForConfigurator.setFilteringRuleFile(cmd.getOptionValue(GVAFOptions.FilteringRule_File.toString()));
				count_filtering++;
			}else {
				Filtering_State = State.NOEXECUTE;
			}
			if(cmd.hasOption(GVAFOptions.FieldDefinition_File.toString())) {
				File f = new File(cmd.getOptionValue(GVAFOptions.FieldDefinition_File.toString()));
				if(f.exists()) {
					FieldDefinitionFile = f; 
				}else {
					System.err.println("No such this file(" + GVAFOptions.FieldDefinition_File.toString() + ") :" +  f.getAbsolutePath());
					System.exit(1);
				}
				count_filtering++;
			}else {
				Filtering_State = State.NOEXECUTE;
			}
			if(count_filtering == 2) {
				Filtering_State = State.EXECUTE;
			}else if(count_filtering == 1){
				Filtering_State = State.NOEXECUTE;
				System.err.println("Check the options for filtering (" + GVAFOptions.FilteringRule_File.toString() + ", " + GVAFOptions.FieldDefinition_File.toString() +  ")");
				System.exit(1);
			}
			
			//options for ListFiltering
			int countForTarget = 0;
			// The list file's existence is checked before the pair count, so a nonexistent file
			// exits even when the field option is absent.
			if(cmd.hasOption(GVAFOptions.ListFiltering_field.toString())) {
				countForTarget++;
				ListFiltering_field = cmd.getOptionValue(GVAFOptions.ListFiltering_field.toString());
			}
			if(cmd.hasOption(GVAFOptions.ListFiltering_file.toString())) {
				countForTarget++;
				File ListFilteringFile = new File(cmd.getOptionValue(GVAFOptions.ListFiltering_file.toString()));
				if(ListFilteringFile.exists()) {
					ListFiteringFile = ListFilteringFile;
				}else {
					System.err.println("No such this file ( " + GVAFOptions.ListFiltering_file.toString() + ")" + ListFilteringFile.getAbsolutePath());
					System.exit(1);
				}
			}
			
			if(cmd.hasOption(GVAFOptions.NAStrings.toString())) {
				// Example: "NA,,-" splits into NA, "", - and keeps [NA, -]. A value made only of
				// commas leaves an empty list rather than the "." default.
				String [] ExtractedNAStrings  = cmd.getOptionValue(GVAFOptions.NAStrings.toString()).split(",");
				NAStrings = new ArrayList<>();
				for(String NAString : ExtractedNAStrings) {
					if(!NAString.equals("") && !NAString.equals(" "))
						NAStrings.add(NAString);
				}
			}else {
				NAStrings = new ArrayList<>();
				NAStrings.add(".");
			}
			
			if(countForTarget == 2) {
				ListFiltering = State.EXECUTE;
			}else if(countForTarget == 1){
				System.err.println("Target filtration needs two options (" + GVAFOptions.ListFiltering_field.toString() + ", " + GVAFOptions.ListFiltering_file.toString() +  ")");
				ListFiltering = State.NOEXECUTE;
				System.exit(1);
			}else {
				ListFiltering = State.SKIP;
			}

			// Format runs only when format_file names an existing file; it has no paired option.
			if(cmd.hasOption(GVAFOptions.format_file.toString())) {
				File format_file_path =new File(cmd.getOptionValue(GVAFOptions.format_file.toString()));
				if(format_file_path.exists()) {
					Format_State = State.EXECUTE;
					Format_file = format_file_path;
				}else {
					System.err.println("No such this file for format file :" +  format_file_path.getAbsolutePath());
					System.exit(1);
				}
			}

				
			if(cmd.hasOption(GVAFOptions.threads.toString())) {
				// Parsed as a decimal int; the default is 1 thread.
				threads_num = Integer.parseInt(cmd.getOptionValue(GVAFOptions.threads.toString()));
			}else {
				threads_num = 1;
			}
			
			if(cmd.hasOption(GVAFOptions.delimiter.toString())) {
				delimitersofInputFileFieldForAnnotation =  cmd.getOptionValue(GVAFOptions.delimiter.toString());
			}else {
				// null marks that no delimiter option was given.
				delimitersofInputFileFieldForAnnotation = null;
			}
			if(cmd.hasOption(GVAFOptions.outputdir.toString())) {
				outputDir = new File(cmd.getOptionValue(GVAFOptions.outputdir.toString()));
			}else {
				// The default name adds the current date in yyyy-MM-dd form, so runs on the same
				// day share one directory.
				Date dt = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				outputDir = new File("GVAF_result_" + sdf.format(dt));
			}

			// mkdir creates only the last path level. The message prints only when creation
			// succeeds, and the run continues either way.
			if(!outputDir.exists()) {
				if(outputDir.mkdir()) {
					System.out.println("Creating output directory :" + outputDir.getAbsolutePath());
				}
			}
			
		}catch (ParseException e) {
			// A parse error, such as an unknown option or a value missing after an option, prints
			// the trace and exits with status 1.
			e.printStackTrace();
			System.exit(1);
		}
		// init runs only after all options are stored, since it reads input_files.
		init();
	}
	
	/**
	 * Order matters: the file list must exist before the header of RunningFiles[0] is read, and
	 * the header line must be stored before field definitions are built from it.
	 */
	public static void init() {
		RunningFiles = UtilsForConfigurator.InputfileStringToFile();
		UtilsForConfigurator.setFieldForRunningFile();
		UtilsForConfigurator.setFieldDefinitionForRunningFile(FieldLineForRunningFile);
		printState();
	}
	
	/**
	 * Prints four of the stage states; list filtering is not shown.
	 */
	public static void printState() {
		System.out.println("Preprocessing : " + preprocessing.toString());
		System.out.println("Annotation : " + Annoation_State.toString());
		System.out.println("Filtering : " + Filtering_State.toString());
		System.out.println("Format : " +  Format_State.toString() );
	}
	
	/**
	 * Every GVAFOptions constant is registered here, each taking one argument. Each option name is
	 * the constant's toString, so renaming a constant changes the flag typed on the command line.
	 */
	public static Options CreateOption() {
		Options options = new Options();
		options.addOption(GVAFOptions.homedir.toString(), true, "set GVAF_HOME");
		options.addOption(GVAFOptions.outputdir.toString(), true, "set output directory");
		options.addOption(GVAFOptions.threads.toString(), true, "set the number of threads");
		
		//options for Input files
		options.addOption(GVAFOptions.input.toString(), true, "set input files ");
		//options for preprocessing
		options.addOption(GVAFOptions.genotype_field.toString(), true, "set genotype field");
		options.addOption(GVAFOptions.genotype_format_field.toString(), true, "set genotype format field e.g., extra4, genotype and etc."  );
		//options for annotation
		options.addOption(GVAFOptions.annotate.toString(), true, "set annotation expression");
		options.addOption(GVAFOptions.annotation_file.toString(), true, "set annotation file path ");
		options.addOption(GVAFOptions.delimiter.toString(), true, "set delimiters of input file field that has multiple values");
		options.addOption(GVAFOptions.FieldDefinition_File.toString(), true, "set FieldDefinitionfile path");
		//options for Filtration
		options.addOption(GVAFOptions.FilteringRule_File.toString(), true, "set FilteringRule file path");
		options.addOption(GVAFOptions.ListFiltering_field.toString(), true, "set field for ListFiltering");
		options.addOption(GVAFOptions.ListFiltering_file.toString(), true, "set file path including a list of values for ListFilteringh");
		options.addOption(GVAFOptions.NAStrings.toString(), true, "set the strings that represents a missing value");
		//options for Format
		options.addOption(GVAFOptions.format_file.toString(), true, "format file path");
		return options;
	}
}
