/*
 * Does the same one-file annotation as the single-thread version, wrapped as a Callable so a
 * thread pool can run one file per task. call only delegates to Execute. Concurrent tasks share
 * the lookup map and field list and only read them. Each task writes its own Annotated_ file under
 * outputDir/annotation, and several tasks may check for or create that folder at the same time.
 */
package annotation;

import configurator.configuration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * A task for a single input file; its result is the annotated output file.
 */
public class AnnotationExecutionUsingThread implements Callable<File> {
	private File input;
	private ArrayList<String> FieldNamesForAnnotation;
	private String FieldsLineForAnnotation;
	private String	InputFieldName;
	private HashMap<String,String> AnnotationFileIntoMemeory;
	
	public AnnotationExecutionUsingThread(File in,String OutputFieldsLine,ArrayList<String> FieldNamesForAnnotation,String FieldNameInInput,HashMap<String, String> AnnotationFileIntoMemeory){
		input =in;
		FieldsLineForAnnotation=OutputFieldsLine;
		this.FieldNamesForAnnotation=FieldNamesForAnnotation;
		InputFieldName=FieldNameInInput;
		this.AnnotationFileIntoMemeory=AnnotationFileIntoMemeory;
	}
	
	/**
	 * IOExceptions are caught inside Execute, so they do not reach Future.get as an
	 * ExecutionException; other runtime exceptions do.
	 */
	@Override
	public File call() throws Exception {
		return this.Execute();
	}
	public File Execute(){
		File OutputDir_Annotation=new File(configuration.outputDir+"/"+"annotation");
		if(!OutputDir_Annotation.exists()){OutputDir_Annotation.mkdirs();}
		// The output name depends only on the input file name, prefixed with Annotated_.
		File output=new File(OutputDir_Annotation+"/"+"Annotated_"+this.input.getName());
		BufferedReader br=null;
		FileWriter fw=null;
		try {
			br=new BufferedReader(new FileReader(this.input));
			fw=new FileWriter(output);
			//discard the field line
			br.readLine();
			
			fw.write(FieldsLineForAnnotation+"\n");
			fw.flush();
			
			String line;
			// This is the count before annotation, since configuration is only updated after all
			// tasks finish.
			int NumOfFieldForInput=configuration.FieldNamesForRunningFile.size();

			int indexOfInputFieldName=FieldNamesForAnnotation.indexOf(this.InputFieldName);
			//get an no matched line to a input line 
			int NumOfFieldForAnnotationFile=FieldNamesForAnnotation.size()-NumOfFieldForInput;
			String NoMatchedLine=getNoMatchedLine(NumOfFieldForAnnotationFile);
			//start annotation
			while((line=br.readLine())!=null){
				String AnnotatedLine=null;
				if(configuration.delimitersofInputFileFieldForAnnotation!=null){
					//if there are some elements in a input file field, it tries to annotate each element
					String InputFileFields[]=line.split("\t")[indexOfInputFieldName].replace("\"","").split(configuration.delimitersofInputFileFieldForAnnotation);
					for(int i=0;i<InputFileFields.length;i++){
						String Field=InputFileFields[i].trim();
						if(this.AnnotationFileIntoMemeory.containsKey(Field)){
							// Merges a later hit into the rows found so far, so the row width
							// stays that of one annotation line.
							if(AnnotatedLine!=null)AnnotatedLine=combine(AnnotatedLine,AnnotationFileIntoMemeory.get(Field));
							else AnnotatedLine=AnnotationFileIntoMemeory.get(Field);
						}
					}
				}
				else{
						//there is no element in a input file field. The input file field works as a single.
					String InputFileField=line.split("\t")[indexOfInputFieldName].replace("\"","");
					// With no delimiter configured, the whole unquoted cell is the key and is not
					// trimmed.
					if(this.AnnotationFileIntoMemeory.containsKey(InputFileField))AnnotatedLine=this.AnnotationFileIntoMemeory.get(InputFileField);
				}
				//if not matched lines was found in annotation file, the annoatedlines are considered as an not matched line( all fields have -- characters
				if(AnnotatedLine==null)	AnnotatedLine=NoMatchedLine;
				//write a line to the output file
				fw.write(line+"\t"+AnnotatedLine+"\n");
				// Flushing after every line means a partly written file reflects the lines
				// processed so far.
				fw.flush();
			}
			br.close();
			fw.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		

		return output;
		
	}
	
	/**
	 * Gives one "--" per annotation cell, joined by tabs; 3 gives "--\t--\t--", and 0 or 1 gives a
	 * single "--".
	 */
	public String getNoMatchedLine(int NumOfFieldForAnnotationFile){
		String MissingChar="--";
		String NoMatchedline=MissingChar;
		for(int i=1;i<NumOfFieldForAnnotationFile;i++){
			NoMatchedline=NoMatchedline+"\t"+MissingChar;
		}
		return NoMatchedline;
	}
	/**
	 * Merges two annotation rows cell by cell with "!!"; "x\ty" and "z\tw" give "x!!z\ty!!w".
	 */
	public String combine(String line1,String line2){
		String result="";
		// The -1 limit keeps trailing empty cells, so rows that end in empty fields still compare
		// at full width.
		String splitedline1[]=line1.split("\t",-1);
		String splitedline2[]=line2.split("\t",-1);

		if(splitedline1.length==splitedline2.length){

			for(int i=0;i<splitedline1.length-1;i++){

				result+=splitedline1[i]+"!!"+splitedline2[i]+"\t";

			}
			result+=splitedline1[splitedline1.length-1]+"!!"+splitedline2[splitedline2.length-1];
		}
		else{

			System.err.println("line 1: "+line1);
			System.err.println("line 2: "+line2);
			System.err.println("Invalid file format : "+configuration.Annoation_file.toString());
			// Exits the whole JVM, which also stops any other annotation tasks still running.
			System.exit(1);
		}
		return result;
	}


}
