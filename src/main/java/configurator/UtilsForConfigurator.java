/*
 * Static helpers that check option paths and derive header field names, storing each result in the
 * static fields of configuration. setAnnotation_file and setFilteringRuleFile check a path and end
 * the process when the file does not exist. InputfileStringToFile turns the comma-separated input
 * string into absolute files, expanding directories one level. setFieldForRunningFile reads the
 * first two lines of RunningFiles[0] to build the header line, and
 * setFieldDefinitionForRunningFile turns that line into FieldDefinition objects, so the three must
 * run in that order, as configuration.init does. The last two methods pick their header source
 * from the Job value.
 */
package configurator;

import format.FieldDefinition;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class UtilsForConfigurator {
	
	/**
	 * A case-insensitive "omim" maps to refdata under GVAF_HOME, so GVAF_HOME must already be set,
	 * and that path is not checked for existence; any other value must exist or the process exits
	 * with status 1.
	 */
	public static void setAnnotation_file(String  annoation_file) {
		if(annoation_file.toLowerCase().equals("omim")) {
			configuration.Annoation_file = new File(configuration.GVAF_HOME + "/refdata/GVAFProcessedOMIM.txt") ;
		}else {
			File f = new File(annoation_file);
			if(f.exists()) {
				configuration.Annoation_file = f; 
			}else {
				System.err.println("No such this file(" + GVAFOptions.annotation_file.toString() + ") :" +  f.getAbsolutePath());
				System.exit(1);
			}
		}
	}
	
	/**
	 * Stores the rule file only if it exists; otherwise it prints the option name with the
	 * absolute path and exits with status 1.
	 */
	public static void setFilteringRuleFile(String FilteringRuleFileName) {
		File f = new File(FilteringRuleFileName);
		if(f.exists()) {
			configuration.FilteringRuleFile = f; 
		}else {
			System.err.println("No such this file(" + GVAFOptions.FilteringRule_File.toString() + ") :" +  f.getAbsolutePath());
			System.exit(1);
		}
	}

	/**
	 * Splits configuration.input_files on commas and skips empty and single-space entries. A
	 * directory contributes each entry of its listing without recursing, and a path that does not
	 * exist ends the process. If no entry survives, the result stays null. Example: "x.txt,
	 * ,x.txt" skips the " " entry and yields a single x.txt.
	 */
	public static File[] InputfileStringToFile() {
		String input = configuration.input_files;
		String[] input_files = input.split(",");
		File[] result_input_files = null;
		ArrayList<File> input_files_list = new ArrayList<>();
		
		for(String in : input_files) {
			if(in.length() == 0) continue;
			if(in.equals(" ")) continue;
			if(in.equals("")) continue;
			input_files_list.add(new File(in));
		}
		ArrayList<String> result_input_files_path = new ArrayList<String>();
		
		for(File input_file: input_files_list) {
			if(input_file.exists()) {
				if(input_file.isDirectory()) {
					for(File input_file_indir :input_file.listFiles()) {
						result_input_files_path.add(input_file_indir.getAbsolutePath());
					}
				}else {
					result_input_files_path.add(input_file.getAbsolutePath());
				}
			}else {
				System.err.println("No such this file :" +  input_file.getAbsolutePath());
				System.exit(1);
			}
			// LinkedHashSet drops repeated absolute paths while keeping the order in which they
			// were first added.
			List<String> removedList = new ArrayList<String>(new LinkedHashSet<>(result_input_files_path));
			result_input_files = new File[removedList.size()];
			for(int i = 0 ; i < result_input_files.length ; i++) {
				result_input_files[i] = new File(removedList.get(i));
			}
		}

		return  result_input_files;
	}
	
	/**
	 * Reads only the header and one data line of RunningFiles[0]. When the data line has more tab
	 * fields, blank header cells and the missing tail are named extraN; otherwise the header line
	 * is kept as is. Trimmed names go to FieldNamesForRunningFile and the untrimmed line to
	 * FieldLineForRunningFile. On an IOException the trace is printed and both fields keep their
	 * earlier values.
	 */
	public static void setFieldForRunningFile() {
		System.out.println("setHeaderRunningFile()");
		ArrayList<String> header = new ArrayList<String>();
		File RunningFile_index0 = configuration.RunningFiles[0]; //header for index0 
		BufferedReader br = null;
		String header_line = null;
		try {
			br = new BufferedReader(new FileReader(RunningFile_index0));
			header_line = br.readLine();
			String content_line = br.readLine();
			String [] SplitedHeaderLine = header_line.split("\t");
			// String.split drops trailing empty strings, so a header ending in tabs counts fewer
			// columns, and those columns end up among the appended extraN names.
			int header_num = SplitedHeaderLine.length;
			int content_num = content_line.split("\t").length;
			String RunningHeaderLine = "";
			// Example: header "a\t\tb" and a 5-field data line give 3 vs 5, the blank cell becomes
			// extra1, then extra2 and extra3 are appended: "a\textra1\tb\textra2\textra3".
			if(header_num < content_num) {
				int num_extra = content_num - header_num;
				int extra_index = 0;
				RunningHeaderLine = SplitedHeaderLine[0];
				for(int i = 1 ; i < SplitedHeaderLine.length ; i++) {
					if(SplitedHeaderLine[i] == null || SplitedHeaderLine[i].length() == 0) {
						RunningHeaderLine += "\textra" + (extra_index + 1);
						extra_index++;
					}else {
						RunningHeaderLine += "\t" + SplitedHeaderLine[i];
					}
				}
				// Numbering continues after the names given to blank cells, so no extraN name
				// repeats.
				for(int i = extra_index ; i < extra_index + num_extra ; i++) {
					RunningHeaderLine += "\textra" + (i + 1);
				}
			}else {
				RunningHeaderLine = header_line;
			}
			String [] SpliteRunningHeaderLine = RunningHeaderLine.split("\t");
			for(int i = 0 ; i < SpliteRunningHeaderLine.length ; i++) {
				header.add(SpliteRunningHeaderLine[i].trim());
			}
			br.close();
			configuration.FieldNamesForRunningFile = header;
			configuration.FieldLineForRunningFile  = RunningHeaderLine;
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Keeps each distinct tab-separated name except empty strings, a single space and any
	 * one-character name, then wraps each in a FieldDefinition. Because names are skipped, a
	 * position in IndexOfFieldForRunningFile need not equal the column position in the file. For
	 * example, "a\tPOS\tREF\tPOS" drops a and the repeated POS, giving [POS, REF].
	 */
	public static void setFieldDefinitionForRunningFile(String headerline) {
		ArrayList<FieldDefinition> FieldNames = new ArrayList<>();
		ArrayList<String> headerNameForIndex = new ArrayList<>();
		String [] header = headerline.split("\t");
		for(String h: header) {
			if(!headerNameForIndex.contains(h)) {
				if(h.length() != 1 && !h.equals("") && !h.equals(" ")) {
					headerNameForIndex.add(h);
				}
			}
		}
		for(String h : headerNameForIndex) {
			FieldDefinition SingleHeader = new FieldDefinition(h);
			FieldNames.add(SingleHeader);
		}
		configuration.IndexOfFieldForRunningFile = headerNameForIndex; 
		configuration.FieldDefinitionForRunningFile = FieldNames;
	}
	
	/**
	 * For All or Annotation, reads the header of Annotation_input[0] and appends extraN names up
	 * to the width of the first data line; unlike setFieldForRunningFile, blank cells stay as
	 * empty names. This branch also points RunningFiles at Annotation_input. For other jobs, names
	 * come from the first tab column of each line of FieldDefinitionFile after its first line, and
	 * the rule file is then scanned for input paths.
	 */
	public static ArrayList<String> setheadersForRunningFile(Job execution_flow){
		ArrayList<String> header = new ArrayList<String>();
		if(execution_flow.equals(Job.All) || execution_flow.equals(Job.Annotation)) {
			File RunningFileHeader = configuration.Annotation_input[0]; //header for index0 
			configuration.RunningFiles = configuration.Annotation_input; //setting running file
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(RunningFileHeader));
				String header_line = br.readLine();
				String content_line = br.readLine();
				int header_num = header_line.split("\t").length;
				int content_num = content_line.split("\t").length;
				if(header_num < content_num) {
					int num_extra = content_num - header_num;
					for(int i = 0 ; i < num_extra ; i++) {
						header_line += "\textra" + (i + 1);
					}
				}
				String [] Splitedheaderline = header_line.split("\t");
				for(int i = 0 ; i < Splitedheaderline.length ; i++) {
					header.add(Splitedheaderline[i].trim());
				}
				br.close();
			}catch (IOException e) {
				e.printStackTrace();
			}
		}else {
			File RunningFileHeader = configuration.FieldDefinitionFile;
			ArrayList<File> Filtration_input = new ArrayList<>();

				BufferedReader br = null;
				try {
					br = new BufferedReader(new FileReader(RunningFileHeader));
					br.readLine();
					String line ;
					while( (line = br.readLine()) != null) {
						String [] Splitedline = line.split("\t");
						header.add(Splitedline[0].trim());
					}
					br.close();
					// Rule file layout read here: the first line is skipped, and lines are ignored
					// until one contains "<InputGroupAlias". Each following line, up to a line
					// that is exactly ">", must be "path[,path...]==group". Exactly one "==" is
					// required, so "a.txt==g1" passes while "a.txt==g1==x" exits.
					br = new BufferedReader(new FileReader(configuration.FilteringRuleFile));
					br.readLine();
					boolean InputField = false;
					while( (line = br.readLine()) != null) {
						if(line.contains("<InputGroupAlias")) {
							InputField = true;
							continue;
						}
						if(!InputField) continue;
						if(line.equals(">")) {
							break;
						}
						String[] SplitedGroupName = line.split("==");
						if(SplitedGroupName.length == 2) {
							String [] SplitedFilesPath = SplitedGroupName[0].split(",");
							for(int i = 0 ; i < SplitedFilesPath.length ; i++) {
								File f = new File(SplitedFilesPath[i].trim());
								if(f.exists()) {
									if(f.isDirectory()) {
										// Directory entries are added one level deep;
										// File.contains compares paths, so a file named twice is
										// kept once.
										for(File single :f.listFiles()) {
											if(!Filtration_input.contains(single)) {
												Filtration_input.add(single);
											}
										}
									}else {
										if(!Filtration_input.contains(f)) {
											Filtration_input.add(f);
										}
									}
								}else {
									System.err.println("Check the input files for filtration in condition file " + f.getAbsolutePath());
									System.exit(1);
								}
							}
						}else {
							System.err.println("Invalid Input field in condition file\nfile path==groupname");
							System.err.println(line);
							System.exit(1);
						}

					}
					// Reaching the end of the file without the InputGroupAlias marker ends the
					// process.
					if(!InputField) {
						System.err.println("Filtration ");
						System.exit(1);
					}
					br.close();
				}catch (IOException e) {
					e.printStackTrace();
				}
			}
		return header;
	}
	
	/**
	 * Follows setheadersForRunningFile but wraps each name in a FieldDefinition. For
	 * non-annotation jobs it reads only FieldDefinitionFile and leaves the rule file unread. The
	 * annotation branch likewise reassigns RunningFiles.
	 */
	public static ArrayList<FieldDefinition> setMetaheadersForRunningFile(Job execution_flow){
		ArrayList<FieldDefinition> Metaheader = new ArrayList<FieldDefinition>();
		if(execution_flow.equals(Job.All) || execution_flow.equals(Job.Annotation)) {
			File RunningFileHeader = configuration.Annotation_input[0]; //header for index0 
			configuration.RunningFiles = configuration.Annotation_input; //setting running file
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(RunningFileHeader));
				String header_line = br.readLine();
				String content_line = br.readLine();
				int header_num = header_line.split("\t").length;
				int content_num = content_line.split("\t").length;
				if(header_num < content_num) {
					int num_extra = content_num - header_num;
					for(int i = 0 ; i < num_extra ; i++) {
						header_line += "\textra" + (i + 1);
					}
				}
				String [] Splitedheaderline = header_line.split("\t");
				for(int i = 0 ; i < Splitedheaderline.length ; i++) {
					Metaheader.add(new FieldDefinition((Splitedheaderline[i].trim())));
				}
				br.close();
			}catch (IOException e) {
				e.printStackTrace();
			}
		}else {
			File RunningFileHeader = configuration.FieldDefinitionFile;
			BufferedReader br = null;
				try {
					br = new BufferedReader(new FileReader(RunningFileHeader));
					br.readLine();
					String line ;
					while( (line = br.readLine()) != null) {
						String [] Splitedline = line.split("\t");
						Metaheader.add(new FieldDefinition(Splitedline[0].trim()));
					}
					br.close();
				}catch (IOException e) {
					e.printStackTrace();
				}
			}
		return Metaheader;
	}
	
}
