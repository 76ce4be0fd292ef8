/*
 * Runs the same per-input filtering as ComparisonOPHandler, but as a Callable so that one rule can
 * be evaluated on an executor thread; call simply runs execute. Matching lines of each input go to
 * a Filtered_ file named after the input and alias under configuration.outputDir/filtering. When
 * getListFromListFilteringFile returns a list, they also go to a "[list]" or "[unlist]" file,
 * chosen by the value of the configured list field. Each output file is remembered with its input
 * in a map. At the end the outputs are put in the order of configuration.RunningFiles and stored
 * on the rule. All settings come from static fields of configuration, shared by every instance.
 */
package filtering;

import configurator.State;
import configurator.configuration;

import format.FieldDefinition;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class ComparisonOPHandlerUsingThread implements Callable<FilteringRule> {
  /**
   * Field definitions by name; they give the parser its field types and give the list field its
   * delimiters.
   */
  public HashMap<String, FieldDefinition> FD = null;
  /**
   * Field names in column order; a name's index here is its column in a tab-split line.
   */
  public
  ArrayList<String> FI=null;
  
	public FilteringRule FR = null;
	public ComparisonOPHandlerUsingThread(HashMap<String, FieldDefinition> fd,
			ArrayList<String> IndexOfField, FilteringRule fr) {
		FD = fd;
		FI=IndexOfField;
		FR = fr;
	}

	/**
	 * Null means list filtering is off. The configured field must be a key of FD or the program
	 * exits. Blank lines are skipped and each entry is trimmed and upper-cased. After an
	 * IOException the entries read so far are returned.
	 */
	public ArrayList<String> getListFromListFilteringFile() {
		ArrayList<String> list = new ArrayList<String>();
	
		if (configuration.ListFiltering.equals(State.EXECUTE) ){
		
		System.out
				.println("ListFiteringFile : " + configuration.ListFiteringFile);
		System.out
				.println("ListFiteringFile Field : " + configuration.ListFiltering_field);

		if (FD.containsKey(configuration.ListFiltering_field)) {
			System.out.println("Field Names exists in RunningFile");
		} else {
			System.err.println("Invalid Field name for ListFiltering"
					+ configuration.ListFiltering_field);
			System.exit(1);
		}
		
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(
					configuration.ListFiteringFile));
			String line;
			while ((line = br.readLine()) != null) {

				if (line.trim().length() == 0) {
					continue;
				}
				list.add(line.trim().toUpperCase());
			}
			br.close();
			return list;
		} catch (IOException e) {
			e.printStackTrace();
		}

		}else {
			list=null;
		}
		
		return list;

	}

	/**
	 * IOExceptions are caught per input inside execute, so call still returns the rule when some
	 * inputs fail with one.
	 */
	@Override
	public FilteringRule call() throws Exception {
		return execute();
	}

	public FilteringRule execute() {

		FR.State = State.EXECUTE;

		File filtering_directory = new File(configuration.outputDir
				+ "/filtering");
		if (!filtering_directory.exists()) {
			filtering_directory.mkdirs();
		}

		// Maps each output file to the input it came from. A HashMap has no set order, which is
		// why the outputs are sorted afterwards.
		HashMap<File, File> Output_InFile =new HashMap<File, File>(); 
		OuterExprParser FilterExprParser = new OuterExprParser(
				FR.getExpression(), FI , FD);

		ArrayList<String> list = getListFromListFilteringFile();

		BufferedReader br = null;
		if (list != null) {
			
			FileWriter filteredFile = null;
			FileWriter filteredFileWithlist = null;
			FileWriter filteredFilewihtunlist = null;
	
			System.out
					.print("[Execution] Filtering function with listfiltering function");
			for (File input : FR.getInputFilePerFilteringRule()) {
				String fileNameForfilteredFile =  filtering_directory.getAbsolutePath()+"/"+ "Filtered"+"_"+input.getName().replace(".txt", "") + "_" + FR.getAlias() + ".txt";
				String fileNameForfilteredFileWithlist =filtering_directory.getAbsolutePath()+"/" +  "Filtered"+"_"+ input.getName().replace(".txt", "")+ "_" + FR.getAlias() + "_[list].txt";
				String fileNameForfilteredFilewihtunlist =  filtering_directory.getAbsolutePath()+"/" +"Filtered"+"_"+ input.getName().replace(".txt", "")+ "_" + FR.getAlias() + "_[unlist].txt";

				String header = "";
				try {
					filteredFile = new FileWriter(fileNameForfilteredFile,
							false);
					filteredFileWithlist = new FileWriter(
							fileNameForfilteredFileWithlist, false);
					filteredFilewihtunlist = new FileWriter(
							fileNameForfilteredFilewihtunlist, false);

					br = new BufferedReader(new FileReader(input));

					int index_filed_listfiltering = FI.indexOf(configuration.ListFiltering_field);
					
					// skip the input header line

					header = br.readLine();
					// write header
					header=configuration.FieldLineForRunningFile;
					filteredFile.write(header + "\n");
					filteredFile.flush();

					filteredFileWithlist.write(header + "\n");
					filteredFileWithlist.flush();

					filteredFilewihtunlist.write(header + "\n");
					filteredFilewihtunlist.flush();

					String line;
					while ((line = br.readLine()) != null) {
							
						boolean IsMatchLine = FilterExprParser.IsMatch(line);
						if (IsMatchLine) {
							filteredFile.write(line + "\n");
							filteredFile.flush();

							// The limit -1 keeps trailing empty fields; "a\tb\t\t" gives four
							// items, so the column index still points at the right field.
							String ExtractedFieldForListFiltering = line
									.split("\t", -1)[index_filed_listfiltering];

							// The value is split on the field's delimiters, read as a regular
							// expression. One listed part is enough to send the line to the list
							// file.
							if (FD.get(configuration.ListFiltering_field).delimiters != null) {
								
								String[] Multiple_Values = ExtractedFieldForListFiltering.split(FD
										.get(configuration.ListFiltering_field).delimiters);
								
								boolean IsList = false;
								for (String value : Multiple_Values) {					
									if (list.contains(value.toUpperCase())) {
										IsList = true;
										break;
									}
								}

								if (IsList) {
									filteredFileWithlist.write(line + "\n");
									filteredFileWithlist.flush();
								} else {
									filteredFilewihtunlist.write(line + "\n");
									filteredFilewihtunlist.flush();
								}
							} else {
								
								if (list.contains(ExtractedFieldForListFiltering.toUpperCase())) {

									filteredFileWithlist.write(line + "\n");
									filteredFileWithlist.flush();
								} else {

									filteredFilewihtunlist.write(line + "\n");
									filteredFilewihtunlist.flush();
								}
							}
						}
					}
					
					// Only reached when the whole input was read, so a failed input has no entry
					// and gets no place in the result.
					Output_InFile.put(new File(fileNameForfilteredFile),input);
					filteredFile.close();
					filteredFileWithlist.close();
					filteredFilewihtunlist.close();
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				System.out
						.println("========[Finish]Filtering with ListFiltering===============");
				System.out.println("filteredFile :"
						+ fileNameForfilteredFile);
				System.out.println("filteredFileWithlist :"
						+ fileNameForfilteredFileWithlist);
				System.out.println("filteredFilewihtunlist :"
						+ fileNameForfilteredFilewihtunlist);
				System.out
						.println("=============================================");

			}
		} else {
			FileWriter filteredFile = null;

			
			for (File input : FR.getInputFilePerFilteringRule()) {
				String fileNameForfilteredFile =  filtering_directory.getAbsolutePath()+"/"+ "Filtered"+"_"+input.getName().replace(".txt", "") + "_" + FR.getAlias() + ".txt";
				String header = "";

				try {
					filteredFile = new FileWriter(fileNameForfilteredFile,
							false);

					br = new BufferedReader(new FileReader(input));

					// skip the input header line, then write the configured one
					header = br.readLine();
					header=configuration.FieldLineForRunningFile;
					filteredFile.write(header + "\n");
					filteredFile.flush();

					String line;
					while ((line = br.readLine()) != null) {

					
						boolean IsMatchLine = FilterExprParser.IsMatch(line);
						if (IsMatchLine) {
							filteredFile.write(line + "\n");
							filteredFile.flush();
						}
					}
					Output_InFile.put(new File(fileNameForfilteredFile),input);
					filteredFile.close();
					br.close();
				
					System.out
							.println("==========[Finish]"+this.getClass().toString()+"=================");
					System.out.println("filteredFile :"
							+ fileNameForfilteredFile);
					System.out
							.println("=================================================================================");
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}

		 // order the output files like the running files they were produced from
		 ArrayList<File> IndexOfRunningFile=new ArrayList<File>(Arrays.asList(configuration. RunningFiles));
		 ArrayList<File> OutputFile =new ArrayList<File>();
		 // Slot i will hold the output made from RunningFiles[i]. For example, running files a, b
		 // and c with a rule whose inputs are c and a give slots [out_a, null, out_c] and the
		 // result [out_a, out_c].
		 File[] SortedOutputFile=new File[IndexOfRunningFile.size()];
		 for(Map.Entry<File, File> output_in : Output_InFile.entrySet()){
			 // Each input must appear in configuration.RunningFiles as an equal File, because
			 // indexOf uses File.equals. A missing input gives -1, and the array store then
			 // throws.
			 int index=IndexOfRunningFile.indexOf(output_in.getValue());
			 SortedOutputFile[index]=output_in.getKey(); 
		 }
		 
		 
		
		 if(list!=null){
			 // Null slots belong to running files that are not inputs of this rule or whose
			 // filtering failed; they are left out.
			 for(int i=0; i < SortedOutputFile.length; i++){
				if(SortedOutputFile[i]!=null){
				    OutputFile.add(SortedOutputFile[i]);
					// Only the main file is recorded, as in ComparisonOPHandler; the list and
					// unlist files stay in the filtering directory.
					
				}
				
			 }
			 
		 }else{
			 for(int i=0; i < SortedOutputFile.length; i++){
					if(SortedOutputFile[i]!=null){
						OutputFile.add(SortedOutputFile[i]);
					}
			 }
		 }
				
		// The same rule object that was passed in is returned, with State EXECUTE and its filtered
		// files replaced.
		FR.setFilteredFiles(OutputFile);
		return FR;

	}

}
