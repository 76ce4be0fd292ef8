/*
 * Does the same per-file column selection as FormatExecution, wrapped as a Callable so an executor
 * can run one file per task. call delegates to execute and returns the path of the written file.
 * The index list and header are passed in by the caller and read by each task.
 */
package format;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

public class FormatExecutionUsingThread implements Callable<File> {
	private File input;
	private File outputDir;
	private String PrintedFields;
	private ArrayList<Integer> IndexOfPrintedFields;

	public FormatExecutionUsingThread(File in, File outputDir, String header, ArrayList<Integer> index) {
		super();
		this.input = in;
		this.outputDir = outputDir;
		this.PrintedFields = header;
		this.IndexOfPrintedFields = index;
	}

	/**
	 * IOExceptions are caught inside execute, so only unchecked errors, such as a column index
	 * past the row's end, reach the Future as an ExecutionException.
	 */
	@Override
	public File call() throws Exception {
		return execute();
	}
	
	public File execute(){
		BufferedReader br = null;
		FileWriter format_file= null;
		String line;

		// The name depends only on the input's file name, so two inputs with the same name in
		// different directories would write the same output file.
		String format_file_name=outputDir.getAbsolutePath()+"/"+"Formatted_"+input.getName();
		System.out.println("format_file_name :"+format_file_name);
		try {

			br = new BufferedReader(new FileReader(input));
			// Drops the input header; PrintedFields is written instead.
			br.readLine();

			
			format_file= new FileWriter(format_file_name,false);
			format_file.write(PrintedFields+"\n");
			format_file.flush();

			while((line=br.readLine())!=null){
				
				// Trailing empty cells are removed by split, which shortens the row before
				// indexing.
				String splitedline[]=line.split("\t");
				String outputline="";
				// Each column but the last is followed by a tab; the newline is added on write.
				for(int i=0;i<IndexOfPrintedFields.size();i++){
					
					if(i!=IndexOfPrintedFields.size()-1)
					{
						// Indexes [1,1] on "x\ty" give "y\ty"; a repeated index repeats the
						// column.
						outputline+=splitedline[IndexOfPrintedFields.get(i)]+"\t";
					}else
						outputline+=splitedline[IndexOfPrintedFields.get(i)];
				}
				format_file.write(outputline+"\n");
				format_file.flush();
			}
			br.close();
			format_file.close();

		} catch (IOException e) {
			
			e.printStackTrace();
		}
		
		return new File(format_file_name);
	}

}
