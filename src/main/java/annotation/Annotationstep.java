/*
 * Drives the annotation step: it builds the lookup table and the extended header from
 * configuration, annotates every running file, then publishes the results back to configuration.
 * The constructor does all the setup. SetFieldsForAnnotation must run first, because the next
 * method needs the annotation-side field name to find the key column. Files are annotated either
 * one after another or in a fixed thread pool. Both paths put the annotated files in the same
 * order as the original RunningFiles, and both replace the header, names and definitions in
 * configuration.
 */
package annotation;

import configurator.configuration;

import format.FieldDefinition;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class Annotationstep {

	/**
	 * A copy of the running field names, extended with the annotation file's header names.
	 */
	private ArrayList<String> FieldNamesForAnnotation;
	private String PrintedFieldLine;
	private ArrayList<FieldDefinition> FieldDefinitionForAnnotation;
	private String FieldNameInInput;
	private String FieldNameInAnnotationFile;
	private String AnnotationFileFieldsLine;
	/**
	 * Keyed by the trimmed key column; when a key repeats, the last line read replaces the earlier
	 * ones.
	 */
	private HashMap<String,String> AnnotationFileIntoMemeory;
	public Annotationstep(){
		initForAnnotationStep();
	}
	public void executeAnnotation(){
		System.out.println("[Start] Annotation Step");
		// A thread count of exactly 1 uses the sequential path; any other value goes to the pool.
		if(configuration.threads_num==1){
			SingleExectue();
		}
		else{
		ParallelExecute(configuration.threads_num);
		}
		System.out.println("[END] Annotation Step");

	}
	public void SingleExectue(){
		ArrayList<File> output_annotation=new ArrayList<File>();
		AnnotationExecution Annotation;
		for(int i=0;i<configuration.RunningFiles.length;i++){
			Annotation=new AnnotationExecution(configuration.RunningFiles[i], PrintedFieldLine, FieldNamesForAnnotation,this.FieldNameInInput, AnnotationFileIntoMemeory);
			output_annotation.add(Annotation.Execute());
		}
		// The outputs were added in input order, so each annotated file takes the place of its
		// source.
		configuration.RunningFiles=output_annotation.toArray(new File[output_annotation.size()]);
		configuration.FieldLineForRunningFile=this.PrintedFieldLine;
		configuration.FieldNamesForRunningFile=FieldNamesForAnnotation;
		configuration.FieldDefinitionForRunningFile=FieldDefinitionForAnnotation;
		// Gets the same list object as FieldNamesForRunningFile.
		configuration.IndexOfFieldForRunningFile=FieldNamesForAnnotation;
	}
	
	public void ParallelExecute(int NumThread){
		// Maps each Future to its input file, so results can be put back in input order even
		// though HashMap iteration order is arbitrary.
		HashMap<Future<File>,File> output_in_annotation=new HashMap<Future<File>,File>();
		AnnotationExecutionUsingThread Annotation;
		
		ExecutorService threadPool=Executors.newFixedThreadPool(NumThread);   
	
		for(int i=0;i<configuration.RunningFiles.length;i++){		
			
			Annotation=new AnnotationExecutionUsingThread(configuration.RunningFiles[i], PrintedFieldLine, FieldNamesForAnnotation,FieldNameInInput, AnnotationFileIntoMemeory);
			 Future<File> output_Future = threadPool.submit(Annotation); 
			 output_in_annotation.put(output_Future, configuration.RunningFiles[i]);
		}
		threadPool.shutdown();	
		// Spins until every task is done, so each get below returns without blocking.
		while(!threadPool.isTerminated()){}
		
		
		//file sorting.
		ArrayList<File> IndexOfRunningFile=new ArrayList<File>(Arrays.asList(configuration.RunningFiles));
		File[] SortedOutputFile=new File[output_in_annotation.size()];	
		for (Map.Entry<Future<File>, File> output_in : output_in_annotation.entrySet()) {
			File inputfile=output_in.getValue();
			// The input's position in the original array chooses the output slot; the third
			// input's result goes to index 2.
			int index= IndexOfRunningFile.indexOf(inputfile);		
			try {
				// A failed task ends the run.
				SortedOutputFile[index]=output_in.getKey().get();
			} catch (InterruptedException e) {
				e.printStackTrace();
				System.exit(1);
			} catch (ExecutionException e) {
				e.printStackTrace();
				System.exit(1);
			}	
		}		
		configuration.RunningFiles=SortedOutputFile;
		configuration.FieldLineForRunningFile=this.PrintedFieldLine;
		configuration.FieldNamesForRunningFile=FieldNamesForAnnotation;
		configuration.FieldDefinitionForRunningFile=FieldDefinitionForAnnotation;
		configuration.IndexOfFieldForRunningFile=FieldNamesForAnnotation;

	}
	
	public void initForAnnotationStep(){
		SetFieldsForAnnotation();
		SetFieldDefinitionAndPrintedFieldLine();
	}
	public void SetFieldsForAnnotation(){
		String AnnotationExpr=configuration.Annotate;
		// For example, "gene == Gene" gives "gene" for the input side and "Gene" for the
		// annotation file after trimming. Any other number of parts ends the run.
		String[]InputFieldANDAnnotationField=AnnotationExpr.split("==");
		if(InputFieldANDAnnotationField.length==2){
			this.FieldNameInInput=InputFieldANDAnnotationField[0].trim();
			this.FieldNameInAnnotationFile=InputFieldANDAnnotationField[1].trim();
			
		}
		else{
			System.err.println("Checking -annotate option:"+configuration.Annotate);
			System.exit(1);
		}
	}
	
	public void SetFieldDefinitionAndPrintedFieldLine(){
		// The lists are cloned so that appending annotation names leaves configuration's lists
		// untouched until they are published.
		FieldNamesForAnnotation=(ArrayList<String>)configuration.FieldNamesForRunningFile.clone();
		PrintedFieldLine=configuration.FieldLineForRunningFile;
		FieldDefinitionForAnnotation=(ArrayList<FieldDefinition>)configuration.FieldDefinitionForRunningFile.clone();
		AnnotationFileIntoMemeory=new HashMap<String,String>();
		
		BufferedReader br=null;
		//read the FieldName line of annotation file
		System.out.println("configuration.Annoation_file :"+configuration.Annoation_file);
		try {
			br=new BufferedReader(new FileReader(configuration.Annoation_file));
			AnnotationFileFieldsLine=br.readLine();
			// The header line is appended exactly as read, untrimmed.
			PrintedFieldLine=PrintedFieldLine+"\t"+AnnotationFileFieldsLine;
			//find out FieldNameInAnnotationFile in annotaion file fields line & load the AnnotationFileIntoMemomry
			int IndexOfFieldNameInAnnotationFile=-1;
			String[] SplitedAnnotationFileFieldsLine=AnnotationFileFieldsLine.split("\t");
			// The scan does not stop early, so if a name repeats in the header, its last position
			// is used.
			for(int i=0;i<SplitedAnnotationFileFieldsLine.length;i++){
				if(SplitedAnnotationFileFieldsLine[i].equals(this.FieldNameInAnnotationFile)){
					IndexOfFieldNameInAnnotationFile=i;
				}
			}
			//error if FieldName No match
			if(IndexOfFieldNameInAnnotationFile==-1){
				System.err.println("No such field name in annotation file : "+this.FieldNameInAnnotationFile);
				System.exit(1);
			}
			
			else{
				//load annotationfile to a memory
				String line;
				String key;
				while((line=br.readLine())!=null){
					// Only the key is trimmed; the whole line, key column included, becomes the
					// annotation row.
					key=line.split("\t")[IndexOfFieldNameInAnnotationFile].trim();
					AnnotationFileIntoMemeory.put(key, line);
				}
				br.close();
			}
		
		
		
		
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}
		
		
		String[] FieldsInAnnotationFile=AnnotationFileFieldsLine.split("\t");
		for(String Field:FieldsInAnnotationFile){
			// Skips only header cells that are exactly one space; other names are added trimmed,
			// while FieldDefinition gets the untrimmed text.
			if(!(Field.equals(" ")&&Field.length()==1)){
					FieldNamesForAnnotation.add(Field.trim());
					FieldDefinitionForAnnotation.add(new FieldDefinition(Field));
				
			}
		}
	
	}

}
