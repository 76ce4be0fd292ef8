/*
 * Holds one filtering rule: its alias, expression, operation kind, input group names, the files it
 * reads and the files it produced, plus a public State. A rule is either built whole by the
 * five-argument constructor or built empty and filled through setters.
 */
package filtering;

import configurator.State;

import java.io.File;
import java.util.ArrayList;

public class FilteringRule
{
	private String[] InputGroups;
	private String Alias;
	private String Expression;
	private OP Op;
	private ArrayList<File> InputFilePerFilteringRule;	//input files for a filtering rule
	private ArrayList<File> FilteredFiles;	//save final output files
	public State State;	
	
	public FilteringRule(State st, String Alias, String Expr,String[] gs, OP op)
	{
		this.State=st;
		this.Alias = Alias;
		this.Expression = Expr;
		this.InputGroups = gs;
		this.Op = op;
	}
	
	/**
	 * Leaves State and both file lists null and Op as OP.NONE until they are set.
	 */
	public FilteringRule()
	{
		this.Alias = null;
		this.Expression = null;
		this.Op = OP.NONE;
		this.InputGroups = null;
	}
	
	public void setFilteredFiles(ArrayList<File> result)
	{
		this.FilteredFiles=result;
	}
	
	public ArrayList<File> getFilteredFiles(){return this.FilteredFiles;}
	
	public void setInputGroups(String[] gs){this.InputGroups = gs;}
	
	public String[] getInputGroups(){return this.InputGroups;}
	
	public void setAlias(String alias)
	{
		this.Alias = alias;
	}
	
	public String getAlias()
	{
		return this.Alias;
	}
	
	public void setTypeOP(OP opt)
	{
		this.Op = opt;
	}
	
	public OP getTypeOP()
	{
		return this.Op;
	}
	public void setExpression(String Expr)
	{
		this.Expression = Expr;
	}
	
	public String getExpression()
	{
		return this.Expression;
	}
	
	//merge all filtering rule groups by ","
	public String getGroupNameToString()
	{
		// Needs at least one group, since a null or empty array throws here. For {"g1","g2"} the
		// loop appends once and returns "g1, g2".
		String groups = InputGroups[0];
		for(int i=1;i<InputGroups.length;i++)
		{
			String g = InputGroups[i];
			if(i!=InputGroups.length)
				groups+=", "+g;
			else
				groups+=g;
		}
		return groups;
	}
	
	public void setInputFilePerFilteringRule(ArrayList<File> InputFilePerFilteringRule){this.InputFilePerFilteringRule=InputFilePerFilteringRule;}
	
	public ArrayList<File> getInputFilePerFilteringRule(){return this.InputFilePerFilteringRule;}
}
