/*
 * Runs a filtering rule whose expression names a set operation and two or more other rules by
 * alias. The operation combines those rules' filtered variant files row by row on a primary key.
 * The constructor parses the expression through init, resolves the operand rules and copies the
 * first operand's input groups to the current rule. Execute then runs one of difference,
 * intersection or union, and records the written files on the rule. Each operation reads the first
 * operand's file, which also sets the shared header, and the matching files of the other operands,
 * then compares rows by primary key. WritingVariantFile writes the result under the output
 * filtering directory and, when list filtering is on, also splits the rows into list and unlist
 * files. Malformed expressions, mismatched operands and read or write failures of variant files
 * print a message and end the process with status 1.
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

public class SetOPHandler {

	/**
	 * The set-operation rule being executed. Its expression is parsed in init, and its state,
	 * input groups and filtered files are set by this handler.
	 */
	private FilteringRule FR;
	/**
	 * Field definitions keyed by field name. Only the list-filtering field's entry is read: once
	 * to check that it exists and again for its delimiters.
	 */
	private HashMap<String, FieldDefinition> FD;
	/**
	 * Field names in column order. indexOf on the list-filtering field gives the tab-separated
	 * column that is tested.
	 */
	private ArrayList<String> FI;
	private SetOP TYPEOFOP;
	/**
	 * Every known rule, searched by alias to resolve the operands named in the expression.
	 */
	private ArrayList<FilteringRule> AllFilterRules;
	/**
	 * Operand rules in expression order. The first is the criterion, whose files, input files and
	 * header drive every operation; the rest are applied to it.
	 */
	private ArrayList<FilteringRule> FilteredFilteringRules;
	/**
	 * Column indices handed to each VariantRow. getPrimaryKey on those rows is the only value the
	 * three operations compare.
	 */
	private int[] primarykey;
	/**
	 * Header line of the most recently read criterion file, written at the top of every output
	 * file. readingVariantFileAndSetheader must set it before WritingVariantFile runs.
	 */
	private String header;
	/**
	 * Files written by this handler, in write order. The list is created only in init, so calling
	 * Execute twice appends to the same list.
	 */
	private ArrayList<File> Output;	
	/**
	 * Directory for the results. WritingVariantFile builds its paths from the absolute form of
	 * this directory, and nothing here creates it.
	 */
	private File Filtering_directory;
	

	/**
	 * init runs before the constructor returns, so an invalid expression or an unknown alias ends
	 * the process during construction.
	 */
	public SetOPHandler(FilteringRule fr, HashMap<String, FieldDefinition> FD, ArrayList<String> IndexOfField,
			ArrayList<FilteringRule> allFRs, int[] primarykey) {
		FR = fr;
		this.FD = FD;
		this.FI = IndexOfField;
		AllFilterRules = allFRs;
		this.primarykey = primarykey;
		init();
	}

	/**
	 * Marks the rule as executing, runs the chosen operation, then hands the written files to the
	 * rule and returns it. The operand rules' filtered files must already be populated, because
	 * every operation reads their sizes and opens them.
	 */
	public FilteringRule Execute() {
		System.out.println("============[START] FilteringRule using set OP============");
		FR.State = State.EXECUTE;
		
		// TYPEOFOP holds a single value, so exactly one of the three operations runs.
		// invalidSetOperator never reaches this point, because init exits first.
		if (TYPEOFOP == SetOP.difference) {
			DoDifferece();
		} else {
			if(TYPEOFOP == SetOP.union) {
				DoUnion();
			}
		}
		
		if (TYPEOFOP == SetOP.intersection) {
			DoIntersection();
		} 
		// If the criterion has no filtered files, no operation writes anything, and the rule
		// receives an empty list.
		FR.setFilteredFiles(Output);
		System.out.println("============[END] FilteringRule using set OP============");
		return FR;
	}
	
	/**
	 * Parses an expression of the form op:alias,alias. For example, "union: A, B" splits into
	 * "union" and " A, B". The operation becomes union, and the aliases " A" and " B" are trimmed
	 * during lookup.
	 */
	public void init() {

		Output = new ArrayList<File>();
		String InputExpr = FR.getExpression();		
		Filtering_directory = new File(configuration.outputDir+"/"+"filtering");
		System.out.println("<SETOP_Handler: Expression: " + InputExpr);
		// A second colon followed by more text gives three or more parts, which the check below
		// rejects.
		String[] SplitedInputExpr = InputExpr.split(":");

		if (SplitedInputExpr.length != 2) {
			System.err.println("Invalid Input Expression (Set OP): "+FR.getExpression());
			System.exit(1);
		}

		TYPEOFOP = StringToSetOperators(SplitedInputExpr[0]);
		
		/*
		 * Filtered filtering rule는 현재 필터링룰을 제외한 상태의 filtering rule임.
		 * 해당하는 alias 값을 가질 것임.
		 * */
		String[] ExtractedAliasFilteredFilteringRules = SplitedInputExpr[1].split(",");
		System.out.println("Alias for filtered fitlering rules: "+ SplitedInputExpr[1]);
		
		FilteredFilteringRules = new ArrayList<FilteringRule>();
		
		// Each alias must resolve to a rule. An alias listed twice is added twice as an operand.
		for(String filteredResult: ExtractedAliasFilteredFilteringRules) {
			FilteringRule FilteredFR = getFilterFromAllFilterRules(filteredResult);
			
			if(FilteredFR!=null) {
				FilteredFilteringRules.add(FilteredFR);
			}
			else {
				System.err.println("No such this filterRuls applying Set Operation" + FR.getExpression()+"=="+FR.getAlias());
				System.exit(1);
			}			
		}
		
		// Counts resolved rules, not expression parts, so "union:A" fails here even though it
		// splits into two parts.
		if(FilteredFilteringRules.size()<=1) {
			System.err.println("Set Operator requires two or more the filtering rules");
			System.exit(1);
		}
		// The result inherits the first operand's input groups and input-file list. The outputs
		// below are named from those same input files.
		FR.setInputGroups(FilteredFilteringRules.get(0).getInputGroups());
		FR.setInputFilePerFilteringRule(FilteredFilteringRules.get(0).getInputFilePerFilteringRule());
	}
	
	/**
	 * Returns the first rule whose alias equals the trimmed argument, or null when none does. The
	 * stored alias itself is not trimmed.
	 */
	public FilteringRule getFilterFromAllFilterRules(String FilterAlias) {
		FilteringRule result=null;
		for(FilteringRule filter: AllFilterRules) {
			if(filter.getAlias().equals(FilterAlias.trim())) {
				result = filter;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Lower-cases and trims the text before comparing it with each SetOP constant's toString, so
	 * case and surrounding spaces do not matter.
	 */
	public SetOP StringToSetOperators(String op) {
		String LowerCaseofOp = op.toLowerCase().trim();
		if(LowerCaseofOp.equals(SetOP.union.toString())) {
			return SetOP.union;
		}
		if(LowerCaseofOp.equals(SetOP.intersection.toString())) {
			return SetOP.intersection;
		}
		if(LowerCaseofOp.equals(SetOP.difference.toString())) {
			return SetOP.difference;
		}
		System.err.println("Invalid SetOP : "+op);
		System.exit(1);
		
		// System.exit does not return normally, so no caller ever receives this value; the return
		// is there only to satisfy the compiler.
		return SetOP.invalidSetOperator;
	}
	
	/**
	 * Keeps the criterion rows whose key appears in no operand file. With criterion keys A, B, C
	 * and operand files holding B and then C, D, only A is left; keys found only in operands, such
	 * as D, are ignored. When the criterion has several filtered files, each one is paired with
	 * the same-index file of every grouped operand and with the lone file of each single-file
	 * operand. One output is written per criterion file.
	 */
	public void DoDifferece() {
		
		FilteringRule FilteredFilteringRule_criterion = FilteredFilteringRules.get(0);
		
		int NumOfFilteredFilteringRule_criterion = FilteredFilteringRule_criterion.getFilteredFiles().size();
		
		if(NumOfFilteredFilteringRule_criterion>1) {			
			for(int i =0;i < NumOfFilteredFilteringRule_criterion;i++) {
				
				ArrayList<File> OperandFiles = new ArrayList<File>();
				
				for(int j =1; j<FilteredFilteringRules.size(); j++) {
					
					FilteringRule FilteredFilteringRule_Operand = FilteredFilteringRules.get(j);
					int NumOfFilteredFilteringRule_Operand = FilteredFilteringRule_Operand.getFilteredFiles().size();
					
					// A grouped operand must have exactly as many files as the criterion and the
					// same input file at index i. Any other count above one, or zero files, ends
					// the process in the branches below.
					if(NumOfFilteredFilteringRule_Operand > 1 && NumOfFilteredFilteringRule_Operand == NumOfFilteredFilteringRule_criterion) {
						if(FilteredFilteringRule_Operand.getInputFilePerFilteringRule().get(i).equals(FilteredFilteringRule_criterion.getInputFilePerFilteringRule().get(i))) {
							OperandFiles.add(FilteredFilteringRule_Operand.getFilteredFiles().get(i));
						}
						else {
							System.err.println("FilteredFilteringRule_criterion: "+FilteredFilteringRule_criterion.getInputFilePerFilteringRule().get(i));
							System.err.println("FilteredFilteringRule_Operand: "+FilteredFilteringRule_Operand.getInputFilePerFilteringRule().get(i));
							System.err.println();
							System.exit(1);
						}
					}
					else if(NumOfFilteredFilteringRule_Operand ==1) {
						OperandFiles.add(FilteredFilteringRule_Operand.getFilteredFiles().get(0));
					}
					else {
						System.err.println("You can not apply the filtering rule with group:"+FilteredFilteringRule_Operand.getAlias());
						System.exit(1);
					}
				}
				
				System.out.println("==========>>>FilteredFilteringRule_criterion<<<==========");
				System.out.println(FilteredFilteringRule_criterion.getFilteredFiles().get(i).getName());
				
				System.out.println("==========OperandFiles==========");
				for(File f: OperandFiles) {
					System.out.println(f.getName());
				}
				
				// Names the output after the criterion's input file, not its filtered file. For
				// example, input "sample1.txt" with rule alias "D1" gives "sample1_D1.txt".
				// replace removes every ".txt" in the name, not only a trailing one.
				String filtred_file_name = FilteredFilteringRule_criterion.getInputFilePerFilteringRule().get(i).getName().replace(".txt","");
				filtred_file_name = filtred_file_name + "_"+ FR.getAlias() + ".txt";
				
				// Reads the criterion file and sets header, so the output carries the criterion's
				// header and the operand headers are discarded.
				ArrayList<VariantRow> Result = readingVariantFileAndSetheader(FilteredFilteringRule_criterion.getFilteredFiles().get(i));
								
				{ // Do Difference
					
					// Operands are applied one after another to the same shrinking list, so their
					// order does not change which rows remain.
					for(int x =0; x< OperandFiles.size(); x++) {
						
						ArrayList<VariantRow> VariantRowOperandR = readingVariantFile(OperandFiles.get(x));

						for(VariantRow VRForOperandR: VariantRowOperandR) {
							
							String comparedValue = VRForOperandR.getPrimaryKey();
							
							int IndexOfExistVariantRow=-1;
							
							for(VariantRow ResultRow: Result) {
								
								if(comparedValue.equals(ResultRow.getPrimaryKey())) {
									// Every criterion row with this key is removed below, so
									// duplicate keys in the criterion all go.
									IndexOfExistVariantRow = Result.indexOf(ResultRow);
									break;
								}
							}							
							if(IndexOfExistVariantRow!=-1) {
								Result.removeIf(ResultRow -> comparedValue.equals(ResultRow.getPrimaryKey()));
							}
						}
					}
				}
				
				// The leading "/" becomes a double slash after the directory path, which File drops;
				// the single-file branches of intersection and union leave it out, so Output names
				// are the same in every branch.
				String filteredFile = "/"+ "Filtered_" + filtred_file_name;
				WritingVariantFile(filteredFile, Result);				
				System.out.println();
				System.out.println("# of Variants (ExecuteIntersection) : "+Result.size());
			}
		}
		else if(NumOfFilteredFilteringRule_criterion ==1) {
			
			ArrayList<File> OperandFiles = new ArrayList<File>();
			
			for(int j =1; j<FilteredFilteringRules.size(); j++) {
				FilteringRule FilteredFilteringRule_Operand = FilteredFilteringRules.get(j);
				if(FilteredFilteringRule_Operand.getFilteredFiles().size() >1) {
					System.err.println("You can not apply the filtering rule with group:"+FilteredFilteringRule_Operand.getAlias());
					System.exit(1);
				}
				OperandFiles.add(FilteredFilteringRule_Operand.getFilteredFiles().get(0));
			}
			
			System.out.println("==========>>>FilteredFilteringRule_criterion<<<==========");
			System.out.println(FilteredFilteringRule_criterion.getFilteredFiles().get(0).getName());
			
			System.out.println("==========OperandFiles==========");
			for(File f: OperandFiles) {
				System.out.println(f.getName());
			}
			
			String filtred_file_name = FilteredFilteringRule_criterion.getInputFilePerFilteringRule().get(0).getName().replace(".txt","");
			filtred_file_name = filtred_file_name + "_"+ FR.getAlias() + ".txt";
			
			// Repeats the grouped steps for index 0 only.
			ArrayList<VariantRow> Result = readingVariantFileAndSetheader(FilteredFilteringRule_criterion.getFilteredFiles().get(0));
					
			{ // Do Difference
				
				for(int x =0; x< OperandFiles.size(); x++) {
					
					ArrayList<VariantRow> VariantRowOperandR = readingVariantFile(OperandFiles.get(x));

					for(VariantRow VRForOperandR: VariantRowOperandR) {
						
						String comparedValue = VRForOperandR.getPrimaryKey();
						
						int IndexOfExistVariantRow=-1;
						
						for(VariantRow ResultRow: Result) {
							
							if(comparedValue.equals(ResultRow.getPrimaryKey())) {
								IndexOfExistVariantRow = Result.indexOf(ResultRow);
								break;
							}
						}
						
						if(IndexOfExistVariantRow!=-1) {
							Result.removeIf(ResultRow -> comparedValue.equals(ResultRow.getPrimaryKey()));
						}
					}
				}
			}	
			String FilteredResultFile = "/"+ "Filtered_" + filtred_file_name;
			WritingVariantFile(FilteredResultFile, Result);
			System.out.println();			
			System.out.println("# of Variants (ExecuteIntersection) : "+Result.size());
			return ;
		}
	}

	/**
	 * Keeps the criterion rows whose key appears in every operand file, pairing operands with
	 * criterion files as DoDifferece does. Each operand pass walks the operand's rows and takes
	 * the first current row with a matching key, so the result follows the row order of the last
	 * operand. For example, criterion A, B, C with operands C, A and then A gives C, A after the
	 * first pass and A after the second.
	 */
	public void DoIntersection() {
		
		FilteringRule FilteredFilteringRule_criterion = FilteredFilteringRules.get(0);
		
		int NumOfFilteredFilteringRule_criterion = FilteredFilteringRule_criterion.getFilteredFiles().size();
		
		if(NumOfFilteredFilteringRule_criterion>1) {			
			for(int i =0;i < NumOfFilteredFilteringRule_criterion;i++) {
				
				ArrayList<File> OperandFiles = new ArrayList<File>();
				
				for(int j =1; j<FilteredFilteringRules.size(); j++) {
					
					FilteringRule FilteredFilteringRule_Operand = FilteredFilteringRules.get(j);
					int NumOfFilteredFilteringRule_Operand = FilteredFilteringRule_Operand.getFilteredFiles().size();
					
					if(NumOfFilteredFilteringRule_Operand > 1 && NumOfFilteredFilteringRule_Operand == NumOfFilteredFilteringRule_criterion) {
						if(FilteredFilteringRule_Operand.getInputFilePerFilteringRule().get(i).equals(FilteredFilteringRule_criterion.getInputFilePerFilteringRule().get(i))) {
							OperandFiles.add(FilteredFilteringRule_Operand.getFilteredFiles().get(i));
						}
						else {
							System.err.println("FilteredFilteringRule_criterion: "+FilteredFilteringRule_criterion.getInputFilePerFilteringRule().get(i));
							System.err.println("FilteredFilteringRule_Operand: "+FilteredFilteringRule_Operand.getInputFilePerFilteringRule().get(i));
							System.err.println();
							System.exit(1);
						}
					}
					else if(NumOfFilteredFilteringRule_Operand ==1) {
						OperandFiles.add(FilteredFilteringRule_Operand.getFilteredFiles().get(0));
					}
					else {
						System.err.println("You can not apply the filtering rule with group:"+FilteredFilteringRule_Operand.getAlias());
						System.exit(1);
					}
				}
				
				System.out.println("==========>>>FilteredFilteringRule_criterion<<<==========");
				System.out.println(FilteredFilteringRule_criterion.getFilteredFiles().get(i).getName());
				
				System.out.println("==========OperandFiles==========");
				for(File f: OperandFiles) {
					System.out.println(f.getName());
				}
				
				String filtred_file_name = FilteredFilteringRule_criterion.getInputFilePerFilteringRule().get(i).getName().replace(".txt","");
				filtred_file_name = filtred_file_name + "_"+ FR.getAlias() + ".txt";
				
				ArrayList<VariantRow> Result = readingVariantFileAndSetheader(FilteredFilteringRule_criterion.getFilteredFiles().get(i));
								
				{ // Do Intersection
					
					// Result is replaced after each operand, so a pass that finds no matches
					// empties the result for all later operands.
					for(int x =0; x< OperandFiles.size(); x++) {
						
						ArrayList<VariantRow> Result_VariantRowOperandR = new ArrayList<VariantRow>();
						
						ArrayList<VariantRow> VariantRowOperandR = readingVariantFile(OperandFiles.get(x));

						for(VariantRow VRForOperandR: VariantRowOperandR) {
							
							String comparedValue = VRForOperandR.getPrimaryKey();
							
							for(VariantRow ResultRow: Result) {
								
								// Only the first current row with the key is taken. A key repeated
								// in the operand adds that row once per repeat, and repeated
								// criterion rows after the first are dropped.
								if(comparedValue.equals(ResultRow.getPrimaryKey())) {
									Result_VariantRowOperandR.add(ResultRow);
									break;
								}
							}
						}
						// The next operand is matched only against the rows that survived this
						// pass.
						Result = Result_VariantRowOperandR;
					}
				}
				
				String filteredFile = "/"+ "Filtered_" + filtred_file_name;
				WritingVariantFile(filteredFile, Result);
				
				System.out.println();
				System.out.println("# of Variants (ExecuteIntersection) : "+Result.size());
			}
		}
		else if(NumOfFilteredFilteringRule_criterion ==1) {
			
			ArrayList<File> OperandFiles = new ArrayList<File>();
			
			for(int j =1; j<FilteredFilteringRules.size(); j++) {
				FilteringRule FilteredFilteringRule_Operand = FilteredFilteringRules.get(j);
				if(FilteredFilteringRule_Operand.getFilteredFiles().size() >1) {
					System.err.println("You can not apply the filtering rule with group:"+FilteredFilteringRule_Operand.getAlias());
					System.exit(1);
				}
				OperandFiles.add(FilteredFilteringRule_Operand.getFilteredFiles().get(0));
			}
			
			System.out.println("==========>>>FilteredFilteringRule_criterion<<<==========");
			System.out.println(FilteredFilteringRule_criterion.getFilteredFiles().get(0).getName());
			
			System.out.println("==========OperandFiles==========");
			for(File f: OperandFiles) {
				System.out.println(f.getName());
			}
			
			String filtred_file_name = FilteredFilteringRule_criterion.getInputFilePerFilteringRule().get(0).getName().replace(".txt","");
			filtred_file_name = filtred_file_name + "_"+ FR.getAlias() + ".txt";
			
			ArrayList<VariantRow> Result = readingVariantFileAndSetheader(FilteredFilteringRule_criterion.getFilteredFiles().get(0));
					
			{ // Do Intersection
				
				for(int x =0; x< OperandFiles.size(); x++) {
					
					ArrayList<VariantRow> Result_VariantRowOperandR = new ArrayList<VariantRow>();
					
					ArrayList<VariantRow> VariantRowOperandR = readingVariantFile(OperandFiles.get(x));

					for(VariantRow VRForOperandR: VariantRowOperandR) {
						
						String comparedValue = VRForOperandR.getPrimaryKey();
						
						for(VariantRow ResultRow: Result) {
							
							if(comparedValue.equals(ResultRow.getPrimaryKey())) {
								Result_VariantRowOperandR.add(ResultRow);
								break;
							}
						}
					}
					Result = Result_VariantRowOperandR;
				}
			}			
			String FilteredResultFile = "Filtered_" + filtred_file_name;
			WritingVariantFile(FilteredResultFile, Result);
			
			System.out.println("# of Variants (ExecuteIntersection) : "+Result.size());
			return ;
		}
	}

	/**
	 * Starts from all criterion rows and appends each operand row whose key is not yet present,
	 * pairing operand files with criterion files as DoDifferece does. For example, criterion A, B
	 * with an operand holding B, C, C gives A, B, C. B keeps the criterion row, and only the first
	 * C is appended, because Result grows during the scan.
	 */
	public void DoUnion() {
		
		FilteringRule FilteredFilteringRule_criterion = FilteredFilteringRules.get(0);
		
		int NumOfFilteredFilteringRule_criterion = FilteredFilteringRule_criterion.getFilteredFiles().size();
		
		if(NumOfFilteredFilteringRule_criterion>1) {			
			for(int i =0;i < NumOfFilteredFilteringRule_criterion;i++) {
				
				ArrayList<File> OperandFiles = new ArrayList<File>();
				
				for(int j =1; j<FilteredFilteringRules.size(); j++) {
					
					FilteringRule FilteredFilteringRule_Operand = FilteredFilteringRules.get(j);
					int NumOfFilteredFilteringRule_Operand = FilteredFilteringRule_Operand.getFilteredFiles().size();
					
					if(NumOfFilteredFilteringRule_Operand > 1 && NumOfFilteredFilteringRule_Operand == NumOfFilteredFilteringRule_criterion) {
						if(FilteredFilteringRule_Operand.getInputFilePerFilteringRule().get(i).equals(FilteredFilteringRule_criterion.getInputFilePerFilteringRule().get(i))) {
							OperandFiles.add(FilteredFilteringRule_Operand.getFilteredFiles().get(i));
						}
						else {
							System.err.println("FilteredFilteringRule_criterion: "+FilteredFilteringRule_criterion.getInputFilePerFilteringRule().get(i));
							System.err.println("FilteredFilteringRule_Operand: "+FilteredFilteringRule_Operand.getInputFilePerFilteringRule().get(i));
							System.err.println();
							System.exit(1);
						}
					}
					else if(NumOfFilteredFilteringRule_Operand ==1) {
						OperandFiles.add(FilteredFilteringRule_Operand.getFilteredFiles().get(0));
					}
					else {
						System.err.println("You can not apply the filtering rule with group:"+FilteredFilteringRule_Operand.getAlias());
						System.exit(1);
					}
				}
				
				System.out.println("==========>>>FilteredFilteringRule_criterion<<<==========");
				System.out.println(FilteredFilteringRule_criterion.getFilteredFiles().get(i).getName());
				
				System.out.println("==========OperandFiles==========");
				for(File f: OperandFiles) {
					System.out.println(f.getName());
				}
				
				String filtred_file_name = FilteredFilteringRule_criterion.getInputFilePerFilteringRule().get(i).getName().replace(".txt","");
				filtred_file_name = filtred_file_name + "_"+ FR.getAlias() + ".txt";
				
				ArrayList<VariantRow> Result = readingVariantFileAndSetheader(FilteredFilteringRule_criterion.getFilteredFiles().get(i));
								
				{ // Do Union
					
					// Criterion rows are never removed or merged, so duplicate keys already
					// present in the criterion stay in the result.
					for(int x =0; x< OperandFiles.size(); x++) {													
						ArrayList<VariantRow> VariantRowOperandR = readingVariantFile(OperandFiles.get(x));
						for(VariantRow VRForOperandR: VariantRowOperandR) {							
							String comparedValue = VRForOperandR.getPrimaryKey();
							boolean Noexist=true;
							for(VariantRow ResultRow: Result) {								
								if(comparedValue.equals(ResultRow.getPrimaryKey())) {									
									Noexist=false;
									break;
								}
							}
							if(Noexist) {
								Result.add(VRForOperandR);
							}
						}
					}
				}
				
				String filteredFile = "/"+ "Filtered_" + filtred_file_name;
				WritingVariantFile(filteredFile, Result);
				
				System.out.println("# of Variants (ExecuteIntersection) : "+Result.size());
			}
		}
		else if(NumOfFilteredFilteringRule_criterion ==1) {
			
			ArrayList<File> OperandFiles = new ArrayList<File>();
			
			for(int j =1; j<FilteredFilteringRules.size(); j++) {
				FilteringRule FilteredFilteringRule_Operand = FilteredFilteringRules.get(j);
				if(FilteredFilteringRule_Operand.getFilteredFiles().size() >1) {
					System.err.println("You can not apply the filtering rule with group:"+FilteredFilteringRule_Operand.getAlias());
					System.exit(1);
				}
				OperandFiles.add(FilteredFilteringRule_Operand.getFilteredFiles().get(0));
			}
			
			System.out.println("==========>>>FilteredFilteringRule_criterion<<<==========");
			System.out.println(FilteredFilteringRule_criterion.getFilteredFiles().get(0).getName());
			
			System.out.println("==========OperandFiles==========");
			for(File f: OperandFiles) {
				System.out.println(f.getName());
			}
			
			String filtred_file_name = FilteredFilteringRule_criterion.getInputFilePerFilteringRule().get(0).getName().replace(".txt","");
			filtred_file_name = filtred_file_name + "_"+ FR.getAlias() + ".txt";
			
			ArrayList<VariantRow> Result = readingVariantFileAndSetheader(FilteredFilteringRule_criterion.getFilteredFiles().get(0));
					
			{ // Do Union
				
				for(int x =0; x< OperandFiles.size(); x++) {													
					ArrayList<VariantRow> VariantRowOperandR = readingVariantFile(OperandFiles.get(x));
					for(VariantRow VRForOperandR: VariantRowOperandR) {							
						String comparedValue = VRForOperandR.getPrimaryKey();
						boolean Noexist=true;
						for(VariantRow ResultRow: Result) {								
							if(comparedValue.equals(ResultRow.getPrimaryKey())) {									
								Noexist=false;
								break;
							}
						}
						if(Noexist) {
							Result.add(VRForOperandR);
						}
					}
				}
			}			
			String FilteredResultFile = "Filtered_" + filtred_file_name;
			WritingVariantFile(FilteredResultFile, Result);			
			System.out.println("# of Variants (ExecuteIntersection) : "+Result.size());
			return ;
		}
	}
	
	/**
	 * Read errors are printed and end the run.
	 */
	public ArrayList<VariantRow> readingVariantFile(File f){
		ArrayList<VariantRow> result = new ArrayList<VariantRow>();
		BufferedReader br = null;
		
		try {
			br = new BufferedReader(new FileReader(f));
			// The header line is read and discarded. An empty file yields an empty list.
			String line = br.readLine(); // Header 
			
			while((line = br.readLine())!=null) {
				// Each later line becomes one row, blank or not, keyed through primarykey.
				result.add(new VariantRow(primarykey, line));
			}
			br.close();
		} 
		catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}		
		return result;
	}
	
	/**
	 * Writes the header and rows to filteredfile under Filtering_directory and records that path
	 * in Output. When list filtering is on, each row is also copied into a "_[list]" file if its
	 * list-filtering field matches an entry, or into a "_[unlist]" file otherwise. Every file is
	 * overwritten, not appended to.
	 */
	public void WritingVariantFile(String filteredfile, ArrayList<VariantRow> FilteredVariantRow) {
		
		// The list file is read again on every call. A null result means list filtering is off,
		// and only the single file is written.
		ArrayList<String> list = getListFromListFilteringFile();
		
		if(list!=null) {
			
			FileWriter filteredFile = null;
			FileWriter filteredFileWithlist = null;
			FileWriter filteredFilewihtunlist= null;
			
			String fileNameForfilteredFile = Filtering_directory.getAbsolutePath() + "/"  + filteredfile;
			// For "/Filtered_s_D1.txt", the extra files are "/Filtered_s_D1_[list].txt" and
			// "/Filtered_s_D1_[unlist].txt" in the same directory.
			String fileNameForfilteredFileWithlist = Filtering_directory.getAbsolutePath() + "/"  + filteredfile.replace(".txt","") + "_[list].txt";
			String fileNameForfilteredFilewihtunlist = Filtering_directory.getAbsolutePath() + "/"  + filteredfile.replace(".txt", "") + "_[unlist].txt";
			
			
					
			System.out.print("[Execution] Filtering function with listfiltering function");
			try {
				filteredFile = new FileWriter(fileNameForfilteredFile, false);
				filteredFileWithlist = new FileWriter(fileNameForfilteredFileWithlist, false);
				filteredFilewihtunlist = new FileWriter(fileNameForfilteredFilewihtunlist, false);
				
				// header comes from the last criterion file read, so this call must follow
				// readingVariantFileAndSetheader.
				filteredFile.write(header + "\n");
				filteredFile.flush();
					
				filteredFileWithlist.write(header + "\n");
				filteredFileWithlist.flush();
					
				filteredFilewihtunlist.write(header + "\n");
				filteredFilewihtunlist.flush();
				
				// A null row list leaves header-only files and returns before Output is updated,
				// so those files are not recorded.
				if(FilteredVariantRow==null) {
					filteredFile.close();
					filteredFileWithlist.close();
					filteredFilewihtunlist.close();
					return;
				}
				
				int index_filed_listfiltering = FI.indexOf(configuration.ListFiltering_field);
				
				for(VariantRow vr : FilteredVariantRow) {
					
					filteredFile.write(vr.getLine() + "\n");
					filteredFile.flush();
					
					// The -1 limit keeps trailing empty columns, so the index still lines up with
					// FI when the last fields are blank.
					String ExtractedFieldForListFiltering = vr.getLine().split("\t", -1)[index_filed_listfiltering];
					
					if(FD.get(configuration.ListFiltering_field).delimiters != null) {
						// String.split treats delimiters as a regular expression. A row goes to
						// the list file when any one of its split values, upper-cased, is a list
						// entry. Split values are not trimmed before matching.
						String[] Multiple_Values = ExtractedFieldForListFiltering.split(FD.get(configuration.ListFiltering_field).delimiters);
						boolean IsList = false;
						for(String value: Multiple_Values) {
							if(list.contains(value.toUpperCase()))
							{
								IsList= true;
								break;								
							}
						}
						if(IsList) {
							filteredFileWithlist.write(vr.getLine() + "\n");
							filteredFileWithlist.flush();
						}
						else {
							filteredFilewihtunlist.write(vr.getLine() + "\n");
							filteredFilewihtunlist.flush();
						}						
					}
					else {
						// list entries are stored upper-cased
						if(list.contains(ExtractedFieldForListFiltering.toUpperCase())) {
							filteredFileWithlist.write(vr.getLine() + "\n");
							filteredFileWithlist.flush();
						}
						else {
							filteredFilewihtunlist.write(vr.getLine() + "\n");
							filteredFilewihtunlist.flush();
						}						
					}					
				}		
				filteredFile.close();
				filteredFileWithlist.close();
				filteredFilewihtunlist.close();
				
			} catch (IOException e) {
				e.printStackTrace();
				System.exit(1);
			}			
			// Output records the file written under Filtering_directory; the [list]/[unlist] files
			// are not added.
			this.Output.add(new File(fileNameForfilteredFile));			
		}
		else {
			// Without list filtering, only the single output file is written.
			FileWriter filtered_file = null;
			String fileNameForfilteredFile = Filtering_directory.getAbsolutePath() + "/"  + filteredfile;
			try {
				filtered_file = new FileWriter(fileNameForfilteredFile, false);
				filtered_file.write(header + "\n");
				filtered_file.flush();
				if(FilteredVariantRow==null) {
					filtered_file.close();
					return;
				}
				for(VariantRow vr : FilteredVariantRow) {
					filtered_file.write(vr.getLine() + "\n");
					filtered_file.flush();
				}
				filtered_file.close();
			} catch (IOException e) {
				e.printStackTrace();
				System.exit(1);
			}
			this.Output.add(new File(fileNameForfilteredFile));	
		}
	
	}	
	
	// It is identical to readingVariant File function.
	// But it has a function which can set header information. 
	public ArrayList<VariantRow> readingVariantFileAndSetheader(File f){
		ArrayList<VariantRow> result = new ArrayList<VariantRow>();
		BufferedReader br = null;
		
		try {
			br = new BufferedReader(new FileReader(f));
			// Replaces any earlier header with this criterion's header. The remaining lines become
			// rows exactly as in readingVariantFile.
			header = br.readLine(); // Header 
			String line;
			
			while((line = br.readLine())!=null) {
				result.add(new VariantRow(primarykey, line));
			}
			br.close();
		} 
		catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}		
		return result;
	}	

	/**
	 * Returns the trimmed, upper-cased entries of the configured list file when list filtering is
	 * set to EXECUTE, or null otherwise. An enabled filter with an empty file gives an empty list
	 * rather than null, so every row then goes to the unlist file.
	 */
	public ArrayList<String> getListFromListFilteringFile() {
		
		ArrayList<String> list = new ArrayList<String>();

		if (configuration.ListFiltering.equals(State.EXECUTE))
		{
			System.out.println("ListFiteringFile : "+configuration.ListFiteringFile);
			System.out.println("ListFiteringFile Field : "+configuration.ListFiltering_field);

			// The list-filtering field must be defined in FD, or the run ends before the list file
			// is opened.
			if(FD.containsKey(configuration.ListFiltering_field))
			{
				System.out.println("Field Names exists in RunningFile");
			}
			else
			{
				System.err.println("Invalid Field name for ListFiltering"+configuration.ListFiltering_field);
				System.exit(1);
			}
			
			BufferedReader br = null;

			try {

				br = new BufferedReader(new FileReader(configuration.ListFiteringFile));
				String line;
				
		
				while((line = br.readLine())!=null) {
					
					// Blank lines are skipped.
					if(line.trim().length()==0)
					{
						continue;
					}

					// Trimming and upper-casing make the match in WritingVariantFile
					// case-insensitive; for example, " abc " is stored as "ABC".
					list.add(line.trim().toUpperCase());
				}
				br.close();
			} catch (IOException e) {
				// Unlike the variant readers, a read failure here does not end the run; the
				// entries read so far are returned.
				e.printStackTrace();
			}		
		}
		else { list = null; }
		
		return list;
	}	
}
