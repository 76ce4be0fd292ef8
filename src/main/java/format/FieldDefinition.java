/*
 * Holds a field's name, its comparison type and an optional delimiter string. Constructors take
 * the type either as a CompareType or as a text code, which StringToCompareType maps
 * case-insensitively to S, D or I, with any other text giving NULL. Constructors without a
 * delimiter argument leave it null, and the name-only constructor also sets the type to NULL.
 */
package format;

public class FieldDefinition {
	public String name;
	public CompareType type;
	public String delimiters;
	
	public FieldDefinition(String name, String type, String delimiters) {
		super();
		this.name = name;
		this.type = StringToCompareType(type);
		this.delimiters = delimiters;
		
	}

	public FieldDefinition(String name, CompareType type, String delimiters) {
		super();
		this.name = name;
		this.type =type;
		this.delimiters = delimiters;
		
	}

	public FieldDefinition(String name) {
		super();
		this.name = name;
		this.type = CompareType.NULL;
		this.delimiters = null;
	}
	
	public FieldDefinition(String name,CompareType type) {
		super();
		this.name = name;
		this.type = type;
		this.delimiters = null;
	}
	
	public FieldDefinition(String name,String type) {
		super();
		this.name = name;
		this.type = StringToCompareType(type);
		this.delimiters = null;
	}
	
	public void setTypeAnddelimiters(String type,String delimiters){
		this.type =StringToCompareType(type);
		this.delimiters =delimiters;
	}
	
	/**
	 * Input is upper-cased before matching, so "d" and "D" both give D; a null argument throws
	 * NullPointerException at toUpperCase.
	 */
	public CompareType StringToCompareType(String s){

		String t = s.toUpperCase();

		if(t.equals(CompareType.S.toString())){
			return CompareType.S;
		}else if(t.equals(CompareType.D.toString())){
			return CompareType.D;
		}else if(t.equals(CompareType.I.toString()))
		{
			return CompareType.I;
		}
		else{
		return CompareType.NULL;
		}
	}
	
	
	public String toString(){
		// A null delimiter is printed as the text "null" by string concatenation.
		return  name+"\t"+type.toString()+"\t"+delimiters;
	}

	public String getHeaderInformationFile(){
		return "Name\tType\t+delimiter";
	}

}
