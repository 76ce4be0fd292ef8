package filtering;

import configurator.State;
import configurator.UtilsForConfigurator;
import configurator.configuration;

import format.FieldDefinition;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class Filteringstep 
{	
    private HashMap<String,ArrayList<File>> GroupInfomration;  //<Name of Group, input files>	
    private ArrayList<FilteringRule> AllFilteringRule;	//save all filtering rules
    private HashMap<String,FieldDefinition> FieldDefinitionForFiltering; //<fieldname, metahearder>
    private ArrayList<String> indexOfField; //field name of input files which can be used for filtering
    private int[] primarykey;//primarykey for filtering
    
    //Differeciate filtering rule according to filtering type
    public static enum InputGourpAliasORFilteringRule
    {
        InputGourpAlias, FilteringRule, NONE
    }
   
    public Filteringstep()
    {
    	this.GroupInfomration = new HashMap<String,ArrayList<File>>();
    	this.AllFilteringRule = new ArrayList<FilteringRule>();
    	// Order matters: the map is built from the current running-file fields first, then the
    	// definition file only overwrites names already in it, and rule parsing needs indexOfField
    	// for the key indexes.
    	this.FieldDefinitionForFiltering = getFieldDefinitionFromRunningFiles();
    	this.indexOfField=configuration.IndexOfFieldForRunningFile;
    	SetFieldDefinitionForFiltering();
    	setFilteringRules();
    }
    
    //Field Definition from running file
    public HashMap<String,FieldDefinition> getFieldDefinitionFromRunningFiles()
    {
    	HashMap<String,FieldDefinition> FieldDefinitionFromRunningFiles = new  HashMap<String,FieldDefinition>();
    	ArrayList<FieldDefinition> FieldDefinitionForRunningFile = (ArrayList<FieldDefinition>) configuration.FieldDefinitionForRunningFile.clone();
    	for(FieldDefinition fd : FieldDefinitionForRunningFile)
    		FieldDefinitionFromRunningFiles.put(fd.name, fd);
    	return FieldDefinitionFromRunningFiles;
    }
    
    //main execution steps
    public void execute()
    {
    	System.out.println("[Start] Filtering Step");
    	
    	ArrayList<File> filtered_output_files = null;
    	//Sigle thread
    	if(configuration.threads_num==1)
    		filtered_output_files=SingleExectue();
    	//multi thread
    	else
    		filtered_output_files=ParallelExecute(configuration.threads_num);
    	
    	// The rebuilt list follows indexOfField order and uses the entries as overwritten from the
    	// definition file.
    	setFeildDefinitionRunningFile();
    	
    	// The running files are replaced by the filtered outputs of all rules, comparison results
    	// first, then set operation results.
    	configuration.RunningFiles= filtered_output_files.toArray(new File[filtered_output_files.size()]);
    	
    	System.out.println("[END] Filtering Step");
    }
    
    //reset feildDefinitionRunningFile	
    public void setFeildDefinitionRunningFile()
    {
    	ArrayList<FieldDefinition>  MetaHearderRunningFileAfterFiltration = new ArrayList<FieldDefinition>();
    	for(String headerName : indexOfField)
    	{
    		FieldDefinition h =FieldDefinitionForFiltering.get(headerName);
    		MetaHearderRunningFileAfterFiltration.add(h);
    	}
    	configuration.FieldDefinitionForRunningFile = MetaHearderRunningFileAfterFiltration;
    }
   
    //******************************************************
    // SingleThread 
    //******************************************************
	public ArrayList<File> SingleExectue()
	{
		ArrayList<File> output = new ArrayList<File>(); //for return the filtered file
		ArrayList<FilteringRule> ComparisionOP = new ArrayList<FilteringRule>(); //save all comparative filtering rules
		ArrayList<FilteringRule> SetOP = new ArrayList<FilteringRule>(); //save all set operation
		ArrayList<FilteringRule> result = new ArrayList<FilteringRule>(); //result after filtering step
		
		//between setoperation from comparative filtereing rule
		for(FilteringRule Filter : AllFilteringRule)
		{
			if(Filter.getTypeOP()==OP.ComparisionOperator)		
				ComparisionOP.add(Filter);				
			else
				SetOP.add(Filter);
		}
		
		//Execute Comparative filtering
		for(FilteringRule Filter_COP : ComparisionOP)
		{
			ComparisonOPHandler FilterForCOP = new ComparisonOPHandler(FieldDefinitionForFiltering, indexOfField, Filter_COP);
			FilteringRule Result_FilterForCOP = FilterForCOP.execute();
	    	result.add(Result_FilterForCOP);			
		}
		
		//Execute Set operation
		for(FilteringRule Filter_SOP : SetOP)
		{			
			// Set operations run only after every comparison rule has finished, and they get the
			// full rule list and the primary key indexes.
			SetOPHandler FilterForSOP = new SetOPHandler(Filter_SOP,FieldDefinitionForFiltering,indexOfField,AllFilteringRule,primarykey);
			result.add(FilterForSOP.Execute());
		}

		//return filtered output files
		for(FilteringRule ResultFitlerFules : result)
			for(File f : ResultFitlerFules.getFilteredFiles())
				output.add(f);
		return output;
	}

    //***************************************************************
	// MultiThread
    //***************************************************************
	public ArrayList<File> ParallelExecute(int NumThread)
	{	
		ArrayList<Future<FilteringRule>> output_filtering_ForComparisonOP = new ArrayList<Future<FilteringRule>>();
		
		//result after filtering step through comparison operations
		ArrayList<File> output = new ArrayList<File>();
		
		//save all comparative filtering rules
		ArrayList<FilteringRule> ComparisionOP = new ArrayList<FilteringRule>();
		
		//save all set operations
		ArrayList<FilteringRule> SetOP = new ArrayList<FilteringRule>();
		
		//result after filtering step after set operations
		ArrayList<FilteringRule> result = new ArrayList<FilteringRule>();
		for(FilteringRule Filter : AllFilteringRule)
		{
			if(Filter.getTypeOP()==OP.ComparisionOperator)		
				ComparisionOP.add(Filter);				
			else
				SetOP.add(Filter);
		}
		
		/////---------WorkerThreadExceution
		//Thread for Comparison Operation
    	ExecutorService threadPool = Executors.newFixedThreadPool(NumThread);
    	
    	//Exectue Comparison OP
    	for(FilteringRule Filter_COP : ComparisionOP)
		{
    		ComparisonOPHandlerUsingThread FilterForCOP = new ComparisonOPHandlerUsingThread(FieldDefinitionForFiltering, indexOfField, Filter_COP);
    		output_filtering_ForComparisonOP.add(threadPool.submit(FilterForCOP));
		}
    	
    	threadPool.shutdown();
    	// Busy-waits until all submitted comparison tasks are done, so every Future below is
    	// already finished before get is called.
    	while(!threadPool.isTerminated()){}
    	
    	// Collect the result of each Comparison operation
    	for(Future<FilteringRule> tmp : output_filtering_ForComparisonOP)
    	{
    		try {
    			// A task that throws is printed and ends the run, as it does with one thread.
    			result.add(tmp.get());
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    			System.exit(1);
    		} catch (ExecutionException e) {
    			e.printStackTrace();
    			System.exit(1);
    		}
    	}
    	
    	//Execute Set Operation
    	for(FilteringRule Filter_SOP : SetOP){
    		SetOPHandler FilterForSOP = new SetOPHandler(Filter_SOP,FieldDefinitionForFiltering,indexOfField,AllFilteringRule,primarykey);
    		result.add(FilterForSOP.Execute());
    	}

		//return output files after filtering step
    	for(FilteringRule ResultFitlerFules : result){
    		for(File f : ResultFitlerFules.getFilteredFiles()){
    			output.add(f);
    		}
    	}
    	
		return output;
	}

	//**********************************************************
	// all filtering rules parsing
	//**********************************************************		
	public void setFilteringRules()
	{
		BufferedReader br = null;	
		ArrayList<File> AllFilesForRunningFiles = new ArrayList<File>(Arrays.asList(configuration.RunningFiles));
		ArrayList<String> AllFilteringRuleAlias = new ArrayList<String>();
		//group "all" includes every running file
		GroupInfomration.put("all", AllFilesForRunningFiles);		
		
		try 
		{
			br = new BufferedReader(new FileReader(configuration.FilteringRuleFile));
			String line;
			boolean ISPrimaryKey= false;
			InputGourpAliasORFilteringRule check = InputGourpAliasORFilteringRule.NONE;	
			//read all lines
			while((line=br.readLine())!=null)
			{
				//skip empty line
				if(line.equals(""))
					continue;
				
				//[buildingprimarykey] starting and setting using an elements for buildingkey
				if(line.contains("BuildingPrimarykey"))
				{
					ISPrimaryKey=true; //BuildingPrimarykeyExsit
					String[] ExtractedPrimaryKey = line.split(":");
					// Form is "BuildingPrimarykey:f1,f2"; fields are trimmed and each must be in
					// indexOfField. Example: "BuildingPrimarykey:Chr,Start" gives {index of Chr,
					// index of Start}.
					if(ExtractedPrimaryKey.length==2)
					{
						String[] PrimaryKey = ExtractedPrimaryKey[1].split(",");
						
						this.primarykey = new int[PrimaryKey.length];						
						for(int i=0;i<PrimaryKey.length;i++)
						{
							String fieldforPrimaryKey = PrimaryKey[i];
							int index = this.indexOfField.indexOf(fieldforPrimaryKey.trim());
							if(index !=-1)
								primarykey[i]=index;
							else
							{
								System.err.println("Invalid field [BuildingPrimarykey] in FilteringRuleFile : "+line);//invalid primarykey
								System.exit(1);
							}
						}
					}
					else
					{
						System.err.println("Invalid form [BuildingPrimarykey] in FilteringRuleFile : "+line);//invalid primarykey
						System.exit(1);
					}
					continue;
				}
				//[InputGroupAlias] starting
				else if(line.contains("<InputGroupAlias"))
				{
					check = InputGourpAliasORFilteringRule.InputGourpAlias;
					continue;
				}
				//[FilteringRule] Starting
				else if(line.contains("<FilteringRule"))
				{
					check = InputGourpAliasORFilteringRule.FilteringRule;
					continue;
				}
				else if(check.equals(InputGourpAliasORFilteringRule.InputGourpAlias))
				{
					//[InputGroupAlias] ending
					if(line.equals(">"))
						continue;
					
					// Group file lists are matched by position: the index of an input file in this
					// list picks the running file at the same index.
					ArrayList<File> IndexofInputFile = new ArrayList<File>(Arrays.asList(UtilsForConfigurator.InputfileStringToFile()));
					// Form is "path1,path2==alias"; each path is a file or a directory whose files
					// are all listed. An alias used again replaces the earlier group.
					String[] InputFileAndGourpAlias = line.split("==");
					
					//specific input files using alias
					if(InputFileAndGourpAlias.length==2)//there are filenames
					{
						String GroupAlias = InputFileAndGourpAlias[1];
						String[] InputFilesWithString = InputFileAndGourpAlias[0].split(",");
						ArrayList<File> InputFilePerGroup = new ArrayList<File>();
						
						for(int i=0;i<InputFilesWithString.length;i++)
						{
							File f = new File(InputFilesWithString[i].trim()).getAbsoluteFile();
							if(f.exists())
							{
								if(f.isDirectory()) //if f is directory
								{
									for(File file :f.listFiles())
									{
										int index = IndexofInputFile.indexOf(file);
										if(index!=-1)
											InputFilePerGroup.add(AllFilesForRunningFiles.get(index));
										else
										{
											System.err.println("No such this file in input files"+file.getAbsolutePath());
											System.exit(1);
										}
									}										
								}
								//if f is file
								else
								{
									int index = IndexofInputFile.indexOf(f);
									if(index!=-1)
										InputFilePerGroup.add(AllFilesForRunningFiles.get(index));
									else
									{
										System.err.println("No such this file in input files "+f.getAbsolutePath());
										System.exit(1);
									}
								}
							}
							else
							{
								System.err.println("No such this file or directory "+f.getAbsolutePath());
								System.exit(1);
							}
						}
						//add group information
						GroupInfomration.put(GroupAlias, InputFilePerGroup);
					}
					else
					{
						System.err.println("Invalid form input field in condition file (e.g., F1==groupname)"+line);
						System.exit(1);
					}
				}
				//parsing [FilteringRule]
				if(check.equals(InputGourpAliasORFilteringRule.FilteringRule))
				{
					//[FilteringRule] ending
					if(line.equals(">"))
						continue;
					
					FilteringRule FR = new FilteringRule();
					FR.State=State.NOEXECUTE;
					System.out.println("FilteringRules: "+line);
					
					//more than one ';' is an invalid form of filteringrule
					String[] SplitedFilteringRuleAndGroups = line.split(";");
					String[] groups=null;
					
					if(SplitedFilteringRuleAndGroups.length==1)
						groups = new String[]{"all"};
					//if there are groups for filteringrule
					else if(SplitedFilteringRuleAndGroups.length==2)
						groups = SplitedFilteringRuleAndGroups[1].trim().split("\\s*,\\s*");
					else
					{
						System.err.println("Invalid syntax of filteringRule:"+line);
						System.exit(1);
					}			
					//set group
					FR.setInputGroups(groups);					
					//Seperate filtering rule and alias of the filtering rule
					
					String[] SplitedFilteringExprAndAlias = SplitedFilteringRuleAndGroups[0].split("==");		
					if(SplitedFilteringExprAndAlias.length==2)
					{
						String Expr = SplitedFilteringExprAndAlias[0].trim();
						String Alias = SplitedFilteringExprAndAlias[1].trim();
						// Alias names must be unique across all rules; a repeat stops the program.
						if(!AllFilteringRuleAlias.contains(Alias))
							AllFilteringRuleAlias.add(Alias);
						else
						{
							System.err.println("Duplicated filtering rule alias:"+Alias);
							System.exit(1);								
						}
						FR.setAlias(Alias.trim());//set Alias
						
						//Find filtering types
						if(Expr.contains("#"))//if Setoperator
						{
							FR.setTypeOP(OP.SetOperator);
						 	FR.setExpression(Expr.substring(1));
						}
						else //comparison operator
						{
							FR.setTypeOP(OP.ComparisionOperator);
						 	FR.setExpression(Expr);
						}
					}
					else
					{
						System.err.println("Invalid syntax of filteringRule:"+line);
						System.exit(1);
					}	
					this.AllFilteringRule.add(FR);
				}
			}
			
			//no [BuildingPrimarykey] given: use the default primary key fields
			if(!ISPrimaryKey)
			{
				String[] PrimaryKey = {"Chr", "Start", "End", "Ref", "Alt"};
				this.primarykey = new int[PrimaryKey.length];
				for(int i=0;i<PrimaryKey.length;i++)
				{
					String fieldforPrimaryKey = PrimaryKey[i];
					int index = this.indexOfField.indexOf(fieldforPrimaryKey.trim());
					if(index !=-1)
						primarykey[i]=index;
					else
					{
						System.err.println("No such field name :"+fieldforPrimaryKey+" in the input files for BuildingPrimarykey");
						System.exit(1);
					}
				}
			}
			br.close();
		}
		catch (IOException e) 
		{
			// A rule file that cannot be read ends the run.
			e.printStackTrace();
			System.exit(1);
		}						
		SetInputFilePerFilteringRule();		
	}

	//***************************************************
	// get FiledDefinition of input files for filtering
    //***************************************************
	public void SetFieldDefinitionForFiltering()
	{
		BufferedReader br = null;
		try 
		{
			br = new BufferedReader(new FileReader(configuration.FieldDefinitionFile));
			// The first line is read and thrown away as a header.
			String line =br.readLine();
			while((line=br.readLine())!=null)
			{
				if(line.equals(""))
					continue;
									
				String[] Splitedline = line.split("\t");
				//three columns per field definition
				if(Splitedline.length==3)
				{
					FieldDefinition temp = new FieldDefinition(Splitedline[0].trim(), Splitedline[1].trim(), Splitedline[2].trim());		
					//update FieldDefinitionForFiltering
					if(this.FieldDefinitionForFiltering.containsKey(temp.name))
						this.FieldDefinitionForFiltering.put(temp.name, temp);							
				}
				//two columns per field definition
				else if(Splitedline.length==2)
				{
					FieldDefinition temp = new FieldDefinition(Splitedline[0].trim(), Splitedline[1].trim());		
					//update FieldDefinitionForFiltering
					if(this.FieldDefinitionForFiltering.containsKey(temp.name))
						this.FieldDefinitionForFiltering.put(temp.name, temp);							
				}
				else {
					System.err.println("Invalid information :" +line);
					System.exit(1);
				}					
			}		
			br.close();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
			System.exit(1);
		} 		
	}
	
	//**************************************************
	//Input file, Group relationship
	//**************************************************
	public void SetInputFilePerFilteringRule()
	{
		for(int index=0; index < AllFilteringRule.size();index++)
		{
			FilteringRule FR = AllFilteringRule.get(index);
			ArrayList<File> InputFilePerFilteringRule = new ArrayList<File>();
			// Only a group named exactly "all" takes the "all" branch.
			if(!Arrays.asList(FR.getInputGroups()).contains("all")) //if the groups do not include all, merge the input files of every group
			{
				String[] Groups = FR.getInputGroups();
				// A group name with no alias block gives null here and throws. The first group is
				// cloned so the shared group list is not changed.
				InputFilePerFilteringRule = (ArrayList<File>) GroupInfomration.get(Groups[0]).clone();					
				
				for(int i=1;i<Groups.length;i++)
				{
					String group = Groups[i]; //get group name (alias)
					ArrayList<File> SingleGroupInputFile = GroupInfomration.get(group);//get group's input file
					for(File f : SingleGroupInputFile)
					{
						// Files are merged in group order with duplicates dropped; contains makes
						// this quadratic in file count.
						if(!InputFilePerFilteringRule.contains(f))//add if the file is not included in InputFilePerFilteringRule yet
							InputFilePerFilteringRule.add(f);
					}
				}				
			}
			else
				InputFilePerFilteringRule = (ArrayList<File>) GroupInfomration.get("all").clone();
			
			AllFilteringRule.get(index).setInputFilePerFilteringRule(InputFilePerFilteringRule);				
		}	
	}	
}
