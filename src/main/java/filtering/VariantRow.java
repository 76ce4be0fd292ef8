package filtering;

public class VariantRow {
	// primary key for comparing
	private String PrimaryKey; 
	private String Line;
	
	//constructor
	public VariantRow(int[] pk, String l){
		this.Line = l;
		this.PrimaryKey = getPKString(pk);
	}
	
	
	 //connect primary key from the line 
	private String getPKString(int[] Index_primarykey){
		
		// Columns are tab-separated. A key index beyond the column count throws
		// ArrayIndexOutOfBoundsException.
		String[] Splitedline = Line.split("\t");
		// Key columns are joined with a tab, so columns "1","30313" and "13","0313" stay apart.
		String PrimaryKey = Splitedline[Index_primarykey[0]];
		for(int i=1; i<Index_primarykey.length; i++)
			PrimaryKey += "\t" + Splitedline[Index_primarykey[i]];
		return PrimaryKey;
	}
	
	public String getLine(){
		return this.Line;
	}
	
	public String getPrimaryKey(){
		return this.PrimaryKey;
	}
	
}
