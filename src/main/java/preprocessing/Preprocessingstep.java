/*
 * Expands the genotype column of every running file into the columns named in genotype_print and
 * then publishes the new files and header through the shared configuration. ExecutePrepeocessing
 * builds the new header first, because each per-file task receives the finished header line. It
 * then runs one task per file, either in sequence or on a fixed thread pool. Finally it swaps the
 * configuration's running files, header line, names and field definitions, and rebuilds the field
 * index list from those new definitions.
 */
package preprocessing;

import configurator.UtilsForConfigurator;
import configurator.configuration;

import format.CompareType;
import format.FieldDefinition;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class Preprocessingstep {

	public File[] preprocessedFiles;
	public ArrayList<String> header;
	public ArrayList<String> Genotypeformat;

	public String headerLineAfterpreprocessingStep;
	public ArrayList<String> headerAfterpreprocessingStep;
	
	/**
	 * One FieldDefinition per output column, index-aligned with headerAfterpreprocessingStep.
	 */
	public ArrayList<FieldDefinition> MetaheaderAfterpreprocessingStep;
	
	/**
	 * Rebuilds the header with the genotype column replaced by the trimmed, non-empty names from
	 * genotype_print, e.g. "A\tGT\tB" with "het/hom, TotalRead" becomes
	 * "A\thet/hom\tTotalRead\tB". The three outputs stay index-aligned.
	 */
	private void setheaderAfterpreprocessing(int indexOfGenotype) {

		headerAfterpreprocessingStep = new ArrayList<String>();
		MetaheaderAfterpreprocessingStep = new ArrayList<FieldDefinition>();
		
		headerLineAfterpreprocessingStep = "";
			
		for (int i = 0; i < header.size(); i++) {
		
			if (i == indexOfGenotype){					
				String[] genotype_print_header = configuration.genotype_print.split(",");
				for (int j = 0; j < genotype_print_header.length; j++) {
					String t = genotype_print_header[j].trim();
					if (!t.equals("")) {
						headerLineAfterpreprocessingStep += t + (j != genotype_print_header.length - 1 ? "\t" : "");
						headerAfterpreprocessingStep.add(t);
						MetaheaderAfterpreprocessingStep.add(getMetaheaderInformationGenotype(t));
					}
				}
			}
			else{
				headerAfterpreprocessingStep.add(header.get(i));
				headerLineAfterpreprocessingStep += header.get(i);
				MetaheaderAfterpreprocessingStep.add(new FieldDefinition(header.get(i)));
			}

			// Every column except the last gets a tab; expanded genotype names carry tabs only
			// between themselves, as Result_print_genotype writes their values.
			if (i != header.size() - 1) {
				headerLineAfterpreprocessingStep += "\t";
			}
		}
	}

	/**
	 * Reads the running files and header from configuration at construction, so it sees their
	 * values as of that moment.
	 */
	public Preprocessingstep() {
		preprocessedFiles = configuration.RunningFiles;
		header = configuration.FieldNamesForRunningFile;
	}
		
	public void ExecutePrepeocessing() {
		// indexOf gives -1 when the configured name is absent, so no column matches in
		// setheaderAfterpreprocessing and the header is copied unchanged.
		int index_genotype_field = header.indexOf(configuration.genotype_field.trim());
		int index_genotype_format_field = header.indexOf(configuration.genotype_format_field.trim());

		setheaderAfterpreprocessing(index_genotype_field);
		
		if (configuration.threads_num == 1)
			SingleExecute(index_genotype_field, index_genotype_format_field);
		else {
			ParallelExecute(index_genotype_field, index_genotype_format_field,
					configuration.threads_num);
		}
		
		// This runs after either execute path has replaced FieldDefinitionForRunningFile, so the
		// index holds the expanded column names.
		ArrayList<String> IndexOfFieldAfterPreprocessing = new ArrayList<String>();
		
		for (int i = 0; i < configuration.FieldDefinitionForRunningFile.size(); i++) {
			 IndexOfFieldAfterPreprocessing.add(configuration.FieldDefinitionForRunningFile.get(i).name);
		}		
		
		configuration.IndexOfFieldForRunningFile = IndexOfFieldAfterPreprocessing;
		
	}

	public void printpreprocessedFiles() {
		for (File f : preprocessedFiles) {
			System.out.println(f.getAbsolutePath());
		}
	}

	public void SingleExecute(int index_genotype_field, int index_genotype_format_field) {

		ArrayList<File> output_preprocessing = new ArrayList<File>();
		
		for (File f : preprocessedFiles) {

			ExecutionForpreprocessing preprocessing = new ExecutionForpreprocessing(
					f, index_genotype_field, index_genotype_format_field,
					configuration.genotype_print,headerLineAfterpreprocessingStep);

			// Outputs are collected in the same order as preprocessedFiles, so no reordering is
			// needed here, unlike the parallel path.
			output_preprocessing.add(preprocessing.execute());
		}
		
		
		configuration.RunningFiles = output_preprocessing.toArray(new File[output_preprocessing.size()]);
		configuration.FieldLineForRunningFile = headerLineAfterpreprocessingStep;
		configuration.FieldNamesForRunningFile = headerAfterpreprocessingStep;
		configuration.FieldDefinitionForRunningFile = MetaheaderAfterpreprocessingStep;
	}
	
	public FieldDefinition getMetaheaderInformationGenotype(String genotype_print_field){
		
		// The match ignores case and surrounding spaces, so "Het/Hom" is compared as a string (S)
		// while a name like "TotalRead" is compared as an integer (I).
		if(genotype_print_field.toLowerCase().trim().equals("het/hom"))
			return new FieldDefinition(genotype_print_field, CompareType.S);
		
		else
			return new FieldDefinition(genotype_print_field, CompareType.I);
	}

	public void ParallelExecute(int index_genotype_field,
			int index_genotype_format_field, int NumThread) {

		// Each future is keyed to its input file so that results can later be put back in input
		// order, whatever order the tasks finish in.
		HashMap<Future<File>, File> output_in_preprocessing = new HashMap<Future<File>, File>();	
		ExecutorService threadPool = Executors.newFixedThreadPool(NumThread);

		for (File f : preprocessedFiles) {
			ExecutionForpreprocessingUsingThread preprocessing = new ExecutionForpreprocessingUsingThread(
					f, index_genotype_field, index_genotype_format_field,
					configuration.genotype_print,headerLineAfterpreprocessingStep);
			
			Future<File> output_Future = threadPool.submit(preprocessing);
			output_in_preprocessing.put(output_Future, f);
		}

		// shutdown rejects new tasks but lets all submitted ones finish, and the busy loop below
		// spins until every one has finished.
		threadPool.shutdown();
		// wait until all submitted tasks have finished
		while (!threadPool.isTerminated()) {}

		// Output order follows the input file list from the configurator, not the order of
		// preprocessedFiles or of task completion.
		ArrayList<File> IndexofInputFile = new ArrayList<File>(Arrays.asList(UtilsForConfigurator.InputfileStringToFile()));
		
		File[] SortedOutputFile = new File[output_in_preprocessing.size()];
		
		for(Map.Entry<Future<File>, File> output_in: output_in_preprocessing.entrySet()) {
			File inputfile = output_in.getValue();			
			int index = IndexofInputFile.indexOf(inputfile);
			
			try {
				// get() does not block here because all tasks have finished; a task that threw
				// surfaces as ExecutionException and ends the program with status 1.
				SortedOutputFile[index] = output_in.getKey().get();
				
			} catch (InterruptedException e) {
				e.printStackTrace();
				System.exit(1);
			} catch (ExecutionException e) {
				e.printStackTrace();
				System.exit(1);
			}
		}
		
		//replace by sorted output file
		configuration.RunningFiles = SortedOutputFile;
		configuration.FieldLineForRunningFile = headerLineAfterpreprocessingStep;
		configuration.FieldNamesForRunningFile = headerAfterpreprocessingStep;
		configuration.FieldDefinitionForRunningFile = MetaheaderAfterpreprocessingStep;
	}
}
