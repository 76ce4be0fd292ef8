/*
 * Filters the lines of each input file of one FilteringRule with the rule's expression and writes
 * the matching lines to a new file per input under configuration.outputDir/filtering. The
 * constructor takes the field definitions, the field names in column order and the rule. execute
 * builds an OuterExprParser from these, then asks getListFromListFilteringFile for a list. When
 * list filtering is set to EXECUTE, each matching line is also copied to a "[list]" or "[unlist]"
 * file, depending on whether one field's value is in that list; otherwise only the main file is
 * written. Finally the main output files are stored on the rule, which is returned.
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
import java.util.HashMap;

public class ComparisonOPHandler {
  public HashMap<String, FieldDefinition> FD = null;
  /**
   * Field names in column order, so a name's index here is its column in a tab-split line.
   */
  public
  ArrayList<String> FI=null;
  
	public FilteringRule FR = null;
	public ComparisonOPHandler(HashMap<String, FieldDefinition> fd,
			ArrayList<String> IndexOfField, FilteringRule fr) {
		FD = fd;
		FI=IndexOfField;
		FR = fr;
	}

	/**
	 * Returns null when configuration.ListFiltering is not EXECUTE, and execute uses that null to
	 * pick the path without list files. An unknown field name ends the whole program through
	 * System.exit. On an IOException the trace is printed and the entries read so far are
	 * returned. A missing list file therefore gives an empty list, and every matching line then
	 * goes to the unlist file.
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

				// Blank lines are skipped, so no empty entry matches empty field values.
				if (line.trim().length() == 0) {
					continue;
				}
				// Entries are trimmed and upper-cased, while execute upper-cases the field value
				// but does not trim it, so "abc" matches an entry "Abc" and " abc" does not.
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
	 * Output names drop ".txt" from the input name and add the alias. Input data.txt with alias r1
	 * gives Filtered_data_r1.txt, plus Filtered_data_r1_[list].txt and
	 * Filtered_data_r1_[unlist].txt when list filtering runs. Each FileWriter uses append false,
	 * so it replaces any earlier file of that name.
	 */
	public FilteringRule execute() {

		FR.State = State.EXECUTE;

		File filtering_directory = new File(configuration.outputDir
				+ "/filtering");
		if (!filtering_directory.exists()) {
			filtering_directory.mkdirs();
		}

		// Holds only the main filtered file of each input, added after all of that input's lines
		// are read; the list and unlist files are not recorded.
		ArrayList<File> OutputFile = new ArrayList<File>();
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
				// A literal ".txt" is dropped, so "atxt.txt" becomes "atxt".
				String fileNameForfilteredFile = filtering_directory.getAbsolutePath()+"/" +  "Filtered"+"_"+input.getName().replace(".txt", "") + "_" + FR.getAlias() + ".txt";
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
					// All three outputs get the configured header whether or not any line matches,
					// so an empty result still has a header row.
					filteredFile.write(header + "\n");
					filteredFile.flush();

					filteredFileWithlist.write(header + "\n");
					filteredFileWithlist.flush();

					filteredFilewihtunlist.write(header + "\n");
					filteredFilewihtunlist.flush();

					String line;
					while ((line = br.readLine()) != null) {				

						// The parser receives the whole raw line. List routing below only sees
						// lines it accepts, so every line in the list or unlist file is also in
						// the main file.
						boolean IsMatchLine = FilterExprParser.IsMatch(line);
						if (IsMatchLine) {
							filteredFile.write(line + "\n");
							filteredFile.flush();

							// The limit -1 keeps trailing empty fields, so "a\tb\t\t" splits into
							// four items and the column index stays aligned when the last fields
							// are empty.
							String ExtractedFieldForListFiltering = line
									.split("\t", -1)[index_filed_listfiltering];

							// delimiters is passed to String.split and so is read as a regular
							// expression. With delimiters ";" and value "x;y", the line goes to
							// the list file if X or Y is in the list.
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
					OutputFile.add(new File(fileNameForfilteredFile));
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

					filteredFile.close();
					br.close();
					OutputFile.add(new File(fileNameForfilteredFile));
					System.out
							.println("========[Finish]"+this.getClass().toString()+"===============");
					System.out.println("filteredFile :"
							+ fileNameForfilteredFile);
					System.out
							.println("=============================================");
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}

		FR.setFilteredFiles(OutputFile);
		return FR;

	}

}
