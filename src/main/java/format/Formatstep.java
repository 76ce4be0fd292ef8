/*
 * Runs the format stage. The constructor picks the inputs, namely the files in the filtering
 * directory when filtering was executed and the current running files otherwise, creates
 * <outputDir>/format and reads the format file to learn which columns to keep and what to call
 * them. execute then formats each input, either in the calling thread or on a fixed thread pool,
 * and stores the produced files in configuration.RunningFiles for the next stage.
 */
package format;

import configurator.State;
import configurator.configuration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class Formatstep {
	private File[] input;
	private File outputDir;
	private String PrintedFields;
	private ArrayList<Integer> IndexOfPrintedFields;


	public Formatstep(){

		if(configuration.Filtering_State==State.EXECUTE)
		{
			// listFiles returns null when the directory does not exist, and its ordering is not
			// specified.
			File FilteredFiles=new File(configuration.outputDir+"/filtering");
			this.input=FilteredFiles.listFiles();
		}else{
			this.input=configuration.RunningFiles;
		}
		// init must run before execute because it fills outputDir, IndexOfPrintedFields and
		// PrintedFields.
		this.init();
		System.out.println("PrintedFields: "+PrintedFields);
	}

	public void execute(){
		File[] ResultForFormat=null;

		// Only a value of 1 runs sequentially; 0 or a negative count goes to ParallelExecute,
		// where newFixedThreadPool throws IllegalArgumentException.
		if(configuration.threads_num==1){
			ResultForFormat=SingleExecute();
		}else{
			ResultForFormat=ParallelExecute(configuration.threads_num);
		}

		// Later stages read these formatted files in place of the previous inputs.
		configuration.RunningFiles=ResultForFormat;
	}

	public File[] SingleExecute(){
		ArrayList<File> output_format=new ArrayList<File>();
		for(File f:input){
			FormatExecution format=new FormatExecution(f, outputDir, PrintedFields, IndexOfPrintedFields);
			output_format.add(format.execute());
		}


		return output_format.toArray(new File[output_format.size()]);	
	}

	public File[] ParallelExecute(int NumThread){
		ArrayList<Future<File>> output_format=new ArrayList<Future<File>>();
		ArrayList<File> result=new ArrayList<File>();
		ExecutorService threadPool = Executors.newFixedThreadPool(NumThread);

		for(File f:input){
			FormatExecutionUsingThread format=new FormatExecutionUsingThread(f, outputDir, PrintedFields, IndexOfPrintedFields);
			output_format.add(threadPool.submit(format));
		}

		threadPool.shutdown();

		// Polls until every task has finished, so each get below returns at once.
		while (!threadPool.isTerminated()) {   
		}

		// Results keep submission order; a failed task is printed and ends the run.
		for (Future<File> tmp : output_format) {
			try {

				result.add(tmp.get());
			} catch (InterruptedException e) {
				e.printStackTrace();
				System.exit(1);
			} catch (ExecutionException e) {
				e.printStackTrace();
				System.exit(1);
			}
		}

		return result.toArray(new File[result.size()]);
	}

	public void init(){
		setoutputDirForFormat();
		setFormattedFields();
	}

	public void setoutputDirForFormat(){
		this.outputDir=new File(configuration.outputDir+"/format");
		System.out.println("Format_directory :"+outputDir.getAbsolutePath());
		if(!outputDir.exists()){
			outputDir.mkdirs();
		}
	}

	/**
	 * Each format-file line either names a column to keep or has the form "old ==> new" to keep
	 * and rename it. Each name's position in FieldNamesForRunningFile is recorded, and an unknown
	 * name ends the run. With fields [chr,pos,ref], the lines "pos" and "chr ==> Chromosome" give
	 * indexes [1,0] and the header "pos\tChromosome".
	 */
	public void setFormattedFields(){
		
		ArrayList<String> FieldNamesForRunningFile=configuration.FieldNamesForRunningFile;
		System.out.println(FieldNamesForRunningFile);
		System.out.println("FieldDefinationForRunningFile :"+FieldNamesForRunningFile.size());
		this.IndexOfPrintedFields=new ArrayList<Integer>();
		BufferedReader br=null;
		String header="";
		String orginal_fieldName;
		String renewal_fieldName;

		try{
			br=new BufferedReader(new FileReader(configuration.Format_file));

			String line;

			while((line=br.readLine())!=null){
				boolean IsChangedFieldName=line.contains("==>");
				if(IsChangedFieldName){
					
					String Splitedline[]=line.split("==>");
					
					// "a==>b==>c" gives three parts and "a==>" gives one, because split drops the
					// empty tail; both count as syntax errors.
					if(Splitedline.length==2)
					{
						orginal_fieldName=Splitedline[0].trim();
						renewal_fieldName=Splitedline[1].trim();
						int index=FieldNamesForRunningFile.indexOf(orginal_fieldName);
						if(index!=-1){
							IndexOfPrintedFields.add(index);
							header+=renewal_fieldName+",";
						}else{
							System.err.println("No such field name: "+orginal_fieldName);
							System.exit(1);
						}
					}else{
						System.err.println("Syntax error at Format file : "+line);
						System.exit(1);
					}
				}else{
					// A blank line trims to an empty name and goes through the same lookup.
					String printed_fieldName=line.trim();
					int index=FieldNamesForRunningFile.indexOf(printed_fieldName);
					if(index!=-1){

						IndexOfPrintedFields.add(index);
						header+=printed_fieldName+",";
						
					}else{
						System.err.println("No such field name: "+printed_fieldName);
						System.exit(1);
					}

				}
			}
			br.close();

			// Names are collected with trailing commas and then re-joined with tabs, so
			// "pos,Chromosome," becomes "pos\tChromosome"; a new name containing a comma turns
			// into two header columns.
			String[] splitedPrintedFields=header.split(",");
			PrintedFields=splitedPrintedFields[0];
			for(int i=1;i<splitedPrintedFields.length;i++){
				PrintedFields+="\t"+splitedPrintedFields[i];
			}

		}catch (IOException e) {
			e.printStackTrace();
		}
		
	}
}
