/*
 * Rewrites one tab-separated file as "Formatted_<input name>" in the output directory, keeping
 * only the columns whose positions are listed, in list order. The input's first line is dropped
 * and replaced by the supplied header text. Every later line is split on tabs and the chosen cells
 * are joined again with tabs. An IOException is printed and the method still returns the target
 * path.
 */
package format;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class FormatExecution{

	private File input;
	private File outputDir;
	private String PrintedFields;
	private ArrayList<Integer> IndexOfPrintedFields;

	public FormatExecution(File in, File outputDir, String header, ArrayList<Integer> index) {
		super();
		this.input = in;
		this.outputDir = outputDir;
		this.PrintedFields = header;
		this.IndexOfPrintedFields = index;
	}


	public File execute(){
		BufferedReader br = null;
		FileWriter format_file= null;
		String line;

		String format_file_name=outputDir.getAbsolutePath()+"/"+"Formatted_"+input.getName();
		System.out.println("format_file_name :"+format_file_name);
		try {

			br = new BufferedReader(new FileReader(input));
			// Skips the input's own header; PrintedFields is written in its place.
			br.readLine();

			
			// Append is false, so an existing output file with the same name is overwritten.
			format_file= new FileWriter(format_file_name,false);
			format_file.write(PrintedFields+"\n");
			format_file.flush();

			while((line=br.readLine())!=null){
				
				// split drops trailing empty cells, so "a\tb\t\t" yields only two cells.
				String splitedline[]=line.split("\t");
				String outputline="";
				// Columns are tab-joined with no tab after the last; the newline is added on write.
				for(int i=0;i<IndexOfPrintedFields.size();i++){
					
					if(i!=IndexOfPrintedFields.size()-1)
					{
						// An index past the split row's length throws
						// ArrayIndexOutOfBoundsException, which this try does not catch; indexes
						// [2,0] on "a\tb\tc" give "c\ta".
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
