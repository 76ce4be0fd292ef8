package configurator;

/**
 * Each constant's name, via toString(), is the command-line option name registered in CreateOption
 * and looked up in setconfiguration, so renaming a constant renames its option.
 */
public enum GVAFOptions {
	//general options
	homedir,				//GVAF_home path
	input,					//input files path
	threads,				//number of threads
	outputdir,				//output directory
	//using for Preprocessing options
	genotype_field,			//set genotype field
	genotype_format_field,	//set genotype format field
	//using for annotation options
	annotate,				//set annotation fields
	annotation_file,		//set annotation file
	delimiter,				//set delimiter for input file
	//using for Filtering options
	FieldDefinition_File,	//definition of fields
	FilteringRule_File,		//main filtering rule file
	ListFiltering_field,	//target list filtering field
	ListFiltering_file,		//target list filtering file
	NAStrings,				//string that means missing
	//using for Format
	format_file				//format file path
}
