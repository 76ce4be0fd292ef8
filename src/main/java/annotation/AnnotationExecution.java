/*
 * Annotates one tab-separated file by looking up one of its columns in an in-memory annotation
 * table and appending the matched annotation row to each line. Execute writes Annotated_<name>
 * under outputDir/annotation, with the prepared combined header in place of the input's own
 * header. When a delimiter is configured, the column is split into elements, and the rows for
 * several hits are merged by combine. A line with no hit gets a row of "--" cells from
 * getNoMatchedLine. The constructor only stores its arguments, and the map and field list it
 * receives are only read.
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

public class AnnotationExecution {

	private File input;
	/**
	 * Input field names followed by the annotation file's field names, so its size minus the input
	 * field count gives the width of the appended block.
	 */
	private ArrayList<String> FieldNamesForAnnotation;
	private String FieldsLineForAnnotation;
	private String	InputFieldName;
	/**
	 * Maps each annotation key to its whole annotation line.
	 */
	private HashMap<String,String> AnnotationFileIntoMemeory;
	
	public AnnotationExecution(File in,String OutputFieldsLine,ArrayList<String> FieldNamesForAnnotation,String FieldNameInInput,HashMap<String, String> AnnotationFileIntoMemeory){
		input =in;
		FieldsLineForAnnotation=OutputFieldsLine;
		this.FieldNamesForAnnotation=FieldNamesForAnnotation;
		InputFieldName=FieldNameInInput;
		this.AnnotationFileIntoMemeory=AnnotationFileIntoMemeory;
	}
	
	public File Execute(){
		File OutputDir_Annotation=new File(configuration.outputDir+"/"+"annotation");
		if(!OutputDir_Annotation.exists()){OutputDir_Annotation.mkdirs();}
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
			// With 5 input fields and a list of 8, the appended block is 3 cells wide, so a
			// no-match row holds three "--" cells.
			int NumOfFieldForInput=configuration.FieldNamesForRunningFile.size();
			// The input names come first in the combined list, so this index is also the position
			// of the lookup column in each input line.
			int indexOfInputFieldName=FieldNamesForAnnotation.indexOf(this.InputFieldName);
			int NumOfFieldForAnnotationFile=FieldNamesForAnnotation.size()-NumOfFieldForInput;
			String NoMatchedLine=getNoMatchedLine(NumOfFieldForAnnotationFile);
			while((line=br.readLine())!=null){
				String AnnotatedLine=null;
				if(configuration.delimitersofInputFileFieldForAnnotation!=null){
					// Quotes are stripped before the cell is split on the configured delimiter,
					// which split treats as a regular expression. Each element is trimmed before
					// lookup, so with "," the cell "A, B" is looked up as "A" and "B".
					String InputFileFields[]=line.split("\t")[indexOfInputFieldName].replace("\"","").split(configuration.delimitersofInputFileFieldForAnnotation);
					for(int i=0;i<InputFileFields.length;i++){
						String Field=InputFileFields[i].trim();
						if(this.AnnotationFileIntoMemeory.containsKey(Field)){
							// A second or later hit is merged into the rows already found, so
							// every matched key contributes to one row of the same width.
							if(AnnotatedLine!=null)AnnotatedLine=combine(AnnotatedLine,AnnotationFileIntoMemeory.get(Field));
							else AnnotatedLine=AnnotationFileIntoMemeory.get(Field);
						}
					}
				}
				else{
					String InputFileField=line.split("\t")[indexOfInputFieldName].replace("\"","");
					if(this.AnnotationFileIntoMemeory.containsKey(InputFileField))AnnotatedLine=this.AnnotationFileIntoMemeory.get(InputFileField);
				}
				// Keeps the output rectangular: every line gains the same number of cells whether
				// or not it matched.
				if(AnnotatedLine==null)	AnnotatedLine=NoMatchedLine;
				// The input line is kept unchanged and the annotation row is appended after a tab.
				fw.write(line+"\t"+AnnotatedLine+"\n");
				fw.flush();
			}
			br.close();
			fw.close();
			
		} catch (IOException e) {
			// The error is only printed, and the output File is still returned to the caller.
			e.printStackTrace();
		}
		

		return output;
		
	}
	
	/**
	 * Builds a row with one "--" per cell, joined by tabs; for example, a count of 3 gives
	 * "--\t--\t--", while 0 or 1 gives a single "--".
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
	 * Joins two rows of equal width cell by cell with "!!". For example, "a\tb" and "c\td" give
	 * "a!!c\tb!!d". Empty last cells are kept; a length mismatch ends the whole process.
	 */
	public String combine(String line1,String line2){
		String result="";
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
			System.exit(1);
		}
		return result;
	}

}
