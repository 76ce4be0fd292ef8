package filtering;

import configurator.State;
import configurator.configuration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * index 0  : chr position      ref alt     1000G   cadd    mVC cadd_Index
 * rs0001   : 1		     30313	  A	   G     ********   . 
 * rs0002   : 1		     30317        A	   G     ********   .
 * rs0003   : 1		     30317        A	   G     ********   .
 * rs0004   : 1		     30329        G	   T     ********   .
 */
public class SetOPHandler_copy {
	/*
	 * Filtering Rule
	 * 	- InputGroups
	 * 	- InputFilePerFilteringRule
	 *   - Expression
	 *   - ExpressionTable [rule #][group #] : {cont1, less, 0.5} <- all filtering rules
	 *   - Alias  : used to get filtering rule from the filtered resultfiles
	 *   - State  : Identifying the state of the Filtering rule
	 *   - successors : aliases of filtering rules
	 *   - predecessor : alias of filtering rule
	 *   - Filteredfiles : output of this filtering rule
	 *   - Filteredfilename : the name of the output
	 */
	private FilteringRule FR;
	private SetOP TYPEOFOP;
	private ArrayList<FilteringRule> AllFilterRules;
	private ArrayList<FilteringRule> FilteredFilteringRules;
	private int[] primarykey;
	private String header;
	private ArrayList<File> Output;
	
	public SetOPHandler_copy(FilteringRule fr, ArrayList<FilteringRule> allFRs, int[] primarykey){
		this.FR = fr;
		this.AllFilterRules = allFRs;
		this.primarykey = primarykey;
		init();
	}
	public FilteringRule Execute(){
		System.out.println("============[START] FilteringRule using set OP============");
		FR.State = State.EXECUTE;
			
		if(TYPEOFOP == SetOP.difference){
			// Criterion is definitely one
			ExecuteDifferece();
		}else if(TYPEOFOP == SetOP.union){
			// Criterion is definitely one
			ExecuteUnion();
		}
		// Checked after the if/else chain. Only one type is ever set, so exactly one branch runs.
		if(TYPEOFOP == SetOP.intersection){
			DoIntersection();
		}
		
		// Output collects every path written by WritingVariantFile, in write order.
		FR.setFilteredFiles(Output);
		
		System.out.println("============[END] FilteringRule using set OP============");
		return FR;
	}
	
	// Parses "<setop>:<alias>,<alias>,..." and resolves the referenced filtering rules
	public void init(){
		Output = new ArrayList<File>();
		String InputExpr = FR.getExpression();
		
		System.out.println("<SETOP_Handler: Expression: "+InputExpr);
		//input
		String[] SplitedInputExpr = InputExpr.split(":");
		// A colon inside an alias, or a missing colon, gives a length other than 2 and ends the
		// process.
		if(SplitedInputExpr.length == 2){
			TYPEOFOP = StringToSetOperators(SplitedInputExpr[0]);
			
			String[] ExtractedAliasFilteredFilteringRules = SplitedInputExpr[1].split(",");
			System.out.println("Alias for filtered fitlering rules: "+SplitedInputExpr[1]);
			FilteredFilteringRules =new ArrayList<FilteringRule>();
			for(String filteredResult : ExtractedAliasFilteredFilteringRules){
				FilteringRule FilteredFR = getFilterFromAllFilterRules(filteredResult);
				if(FilteredFR != null){
					FilteredFilteringRules.add(FilteredFR);
				}else{
					System.err.println("No such this filterRuls applying Set Operation"+FR.getExpression()+"=="+FR.getAlias());
					System.exit(1);
				}
					
			}
			// Fewer than two resolved aliases ends the process, because every operation needs a
			// criterion and at least one operand.
			if(FilteredFilteringRules.size() <=1){
				System.err.println("Set Operator requires two or more the filtering rules");
				System.exit(1);
			}
			// The set-op rule inherits the groups and input files of the first referenced rule,
			// which is the criterion.
			FR.setInputGroups(FilteredFilteringRules.get(0).getInputGroups());
			FR.setInputFilePerFilteringRule(FilteredFilteringRules.get(0).getFilteredFiles());
		
		}else{
			System.err.println("Invalid Input Expression (Set OP): "+FR.getExpression());
			System.exit(1);
		}
			
	}
	
	public FilteringRule getFilterFromAllFilterRules(String FilterAlias){
		FilteringRule result = null;
		for(FilteringRule filter : AllFilterRules){
			// The stored alias is compared as is, while the looked-up alias is trimmed, so "a, b"
			// resolves both names.
			if(filter.getAlias().equals(FilterAlias.trim()))
				return filter;
		}
		return result;
	}
	
	public SetOP StringToSetOperators(String op){
		// The comparison is case-insensitive and ignores surrounding whitespace. Any other name
		// ends the process.
		String LowerCaseofOp = op.toLowerCase().trim();
		
		if(LowerCaseofOp.equals(SetOP.union.toString()) ) return SetOP.union;
		if(LowerCaseofOp.equals(SetOP.intersection.toString()) ) return SetOP.intersection;
		if(LowerCaseofOp.equals(SetOP.difference.toString()) ) return SetOP.difference;
		
		System.err.println("Invalid SetOP : "+op);
		System.exit(1);
		// Never reached, because of the exit above. It is only there to satisfy the return type.
		return SetOP.invalidSetOperator;
	}
	
	/*
	 * define R as criterion, S as operand (R-S)
	 * Operand is output of filtering rule
	 */
	public void ExecuteDifferece(){
		File Filtering_directory = new File(configuration.outputDir+"/filtering");
		BufferedReader[] br = null;
		FilteringRule filteredResult_index0 = FilteredFilteringRules.get(0);
		int NumOffilteredFiles = filteredResult_index0.getFilteredFiles().size();
		{ // getOperandFiles gives every operand at once, so each file is written once
			for(int j=0; j<NumOffilteredFiles; j++){
				String filtred_file_name = filteredResult_index0.getFilteredFiles().get(j).getName();
				// Only the alias just before ".txt" is replaced, taken literally. For example,
				// "Filtered_f1_f.txt" with alias "f" and rule alias "u" becomes "Filtered_f1_u.txt".
				filtred_file_name =filtred_file_name.replaceAll(Pattern.quote(filteredResult_index0.getAlias()) + "(?=\\.txt$)", Matcher.quoteReplacement(FR.getAlias()));
				ArrayList<File> OperandFiles = getOperandFiles(j);// operand files
				// The first operand is the criterion R. Reading it also sets the shared header
				// that is written to every output file.
				ArrayList<VariantRow> Result = readingVariantFileAndSetheader(OperandFiles.get(0)); // criterion
				for(int x=1; x<OperandFiles.size(); x++){
					ArrayList<VariantRow> VariantRowOperandR = readingVariantFile(OperandFiles.get(x));
					for(VariantRow VRForOperandR:VariantRowOperandR){
						//remove operandR VR from Result VR
						String comparedValue = VRForOperandR.getPrimaryKey();
						int IndexOfExistVariantRow = -1;
						// A linear scan per operand row, so each file pair costs about |R|*|S| key
						// comparisons.
						for(VariantRow ResultRow:Result){
							if(comparedValue.equals(ResultRow.getPrimaryKey()))
							{
								//remove
								IndexOfExistVariantRow = Result.indexOf(ResultRow);
								break;
							}
						}
						// Every row with a matching key is removed, duplicate keys in the criterion
						// included.
						if(IndexOfExistVariantRow != -1)
							Result.removeIf(ResultRow -> comparedValue.equals(ResultRow.getPrimaryKey()));
					}
					
				}
				String filteredFile = Filtering_directory.getAbsolutePath()+"/"+filtred_file_name;
				System.out.println("filtered reulst file : "+filteredFile);
				WritingVariantFile(filteredFile, Result);
				System.out.println("# of Variants (ExecuteDifferece) : "+Result.size());
			}
			
		}	
		
		
	}
	
	
	/*
	 * Operand : output of filtering rules
	 * Criterion : the fist element
	 * Order is not matter. 
	 */
	public void ExecuteUnion(){
		File Filtering_directory = new File(configuration.outputDir+"/filtering");
		BufferedReader[] br = null;
		FilteringRule filteredResult_index0 = FilteredFilteringRules.get(0);
		int NumOffilteredFiles = filteredResult_index0.getFilteredFiles().size();
		{ // getOperandFiles gives every operand at once, so each file is written once
			for(int j=0; j<NumOffilteredFiles; j++){
				String filtred_file_name = filteredResult_index0.getFilteredFiles().get(j).getName();
				filtred_file_name =filtred_file_name.replaceAll(Pattern.quote(filteredResult_index0.getAlias()) + "(?=\\.txt$)", Matcher.quoteReplacement(FR.getAlias()));
				ArrayList<File> OperandFiles = getOperandFiles(j);// operand files
				
				ArrayList<VariantRow> Result = readingVariantFileAndSetheader(OperandFiles.get(0)); // criterion
				for(int x=1; x<OperandFiles.size(); x++){
					ArrayList<VariantRow> VariantRowOperandR = readingVariantFile(OperandFiles.get(x));
					for(VariantRow VRForOperandR:VariantRowOperandR){
						//add operandR VR to Result VR if not present
						String comparedValue = VRForOperandR.getPrimaryKey();
						boolean Noexist =true;
						for(VariantRow ResultRow:Result){
							if(comparedValue.equals(ResultRow.getPrimaryKey()))
							{
								//exist
								Noexist = false;
								break;
							}
						}
						// Rows are appended after the criterion rows, in operand order. A key
						// already present, including a key added earlier from another operand, is
						// skipped.
						if(Noexist)
							Result.add(VRForOperandR);
					}
					
				}
				String filteredFile = Filtering_directory.getAbsolutePath()+"/"+filtred_file_name;
				System.out.println("filteredFile : "+filteredFile);
				WritingVariantFile(filteredFile, Result);
				System.out.println("# of Variants (ExecuteUnion) : "+Result.size());
			}
			
		}	
		
		
	}
	
	
	public void ExecuteIntersection(){
		File Filtering_directory = new File(configuration.outputDir+"/filtering");
		BufferedReader[] br = null;
		FilteringRule filteredResult_index0 = FilteredFilteringRules.get(0);
		int NumOffilteredFiles = filteredResult_index0.getFilteredFiles().size();
		{ // getOperandFiles gives every operand at once, so each file is written once
			for(int j=0; j<NumOffilteredFiles; j++){
				String filtred_file_name = filteredResult_index0.getFilteredFiles().get(j).getName();
				filtred_file_name =filtred_file_name.replaceAll(Pattern.quote(filteredResult_index0.getAlias()) + "(?=\\.txt$)", Matcher.quoteReplacement(FR.getAlias()));
				ArrayList<File> OperandFiles = getOperandFiles(j);// operand files
				ArrayList<VariantRow> Result = readingVariantFileAndSetheader(OperandFiles.get(0)); // criterion
				for(int x=1; x<OperandFiles.size(); x++){
					// Result always stores criterion or its results.
					//Result_VariantRowOperandR: Temporal results
					ArrayList<VariantRow> Result_VariantRowOperandR = new ArrayList<VariantRow>();
					ArrayList<VariantRow> VariantRowOperandR = readingVariantFile(OperandFiles.get(x));
					for(VariantRow VRForOperandR:VariantRowOperandR){
						String comparedValue = VRForOperandR.getPrimaryKey();						
						for(VariantRow ResultRow:Result){
							// A key repeated in the operand adds the matching criterion row once
							// for each repeat.
							if(comparedValue.equals(ResultRow.getPrimaryKey()))
							{
								//exist then letf it
								//add intersection into Retult_VariantRowOperandR row
								Result_VariantRowOperandR.add(ResultRow);
								break; //If it exists in the Result then to compare for others VR from Operand
							}
						}
						
					}
					// Each further operand narrows the result, so the final set holds only keys
					// present in every operand. For example, {a,b,c} ∩ {b,c,d} ∩ {c} = {c}.
					Result = Result_VariantRowOperandR;
				
				}
				
				String filteredFile = Filtering_directory.getAbsolutePath()+"/"+filtred_file_name;
				System.out.println("FilteredFile : "+filteredFile);
				WritingVariantFile(filteredFile, Result);
				System.out.println("# of Variants (ExecuteIntersection) : "+Result.size());
			}
		}	
		
	}
	
	
	
	public void DoIntersection(){
		File Filtering_directory = new File(configuration.outputDir+"/filtering");
		BufferedReader[] br = null;
		FilteringRule FilteredFilteringRule_criterion = FilteredFilteringRules.get(0);
		ArrayList<File> tmp_filteredResultFiles = FilteredFilteringRule_criterion.getFilteredFiles();
		for(int i=1; i<FilteredFilteringRules.size(); i++){
			int NumFilteredFiles = tmp_filteredResultFiles.size();
			FilteringRule FilteredFilteringRule_Operand = FilteredFilteringRules.get(i);
			
			if(NumFilteredFiles > 1){// One to One
				for(int j=0; j<NumFilteredFiles; j++){
					
				}
				
			}else{// One to many
				 
			}
			
			
		}
		
		
	}
	
	// Get files from filtering result which belongs to same group #
	// OperandFiles[0] is Criterion
	public ArrayList<File> getOperandFiles(int index){ //the same filename
		ArrayList<File> OperandFiles = new ArrayList<File>();
		for(int i=0; i<FilteredFilteringRules.size(); i++){
			FilteringRule ResultFile = FilteredFilteringRules.get(i);
			// All operand rules must have at least index+1 filtered files. Files are paired by
			// list position, not by name, so the lists must be in the same group order.
			OperandFiles.add(ResultFile.getFilteredFiles().get(index));
		}
		return OperandFiles;
	}
	
	// Reads the variant rows, skipping the header line
	public ArrayList<VariantRow> readingVariantFile(File f){
		ArrayList<VariantRow> result = new ArrayList<VariantRow>();
		String line= "";
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(f));
			// The first line is a header. It is discarded here, unlike in
			// readingVariantFileAndSetheader.
			line = br.readLine();
			while((line =br.readLine())!=null){
				result.add(new VariantRow(primarykey,line));
			}
			br.close();
		} catch (IOException e) {
			// An I/O error is printed and ends the run.
			e.printStackTrace();
			System.exit(1);
		}		
		return result;
	}
	
	
	 public void WritingVariantFile(String filteredfile,ArrayList<VariantRow> FilteredVariantRow){
			FileWriter filtered_file = null;
			try {
				filtered_file = new FileWriter(filteredfile,false);
				filtered_file.write(header+"\n");
				filtered_file.flush();
				
				// A null list still produces a file containing only the header.
				if(FilteredVariantRow == null){
					filtered_file.close();
					return;
				}				
				for(VariantRow vr : FilteredVariantRow){
					filtered_file.write(vr.getLine()+"\n");
					filtered_file.flush();
				}
				filtered_file.close();
			} catch (IOException e) {
				e.printStackTrace();
				System.exit(1);
			}
			this.Output.add(new File(filteredfile));
		}
	  
	 public ArrayList<VariantRow> readingVariantFileAndSetheader(File f){
	  	ArrayList<VariantRow> result = new ArrayList<VariantRow>();
	  	String line= "";
	  	BufferedReader br = null;
	  	try {
			br = new BufferedReader(new FileReader(f));
			// The header is overwritten on every call, so the last criterion file read decides the
			// header.
			header = br.readLine();
			while((line =br.readLine())!=null){
				result.add(new VariantRow(primarykey,line));
			}
			br.close();
			
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}
		
	  	return result;
	 }  
		
		
	
	
}
