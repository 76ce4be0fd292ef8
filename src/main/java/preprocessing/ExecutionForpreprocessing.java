/*
 * Rewrites one tab-separated file into preprocessing_genotype, replacing each row's genotype cell
 * with the values named in print_genotype. These values are computed from the row's
 * colon-separated genotype value, which is keyed by the colon-separated format cell. execute
 * streams the rows and calls Result_print_genotype per row. That method finds the GT, AD, DP or GQ
 * position in the format and passes the matching part to a Genotype method. The input header is
 * replaced by the supplied header line, and an IOException or an unknown function name ends the
 * process.
 */
package preprocessing;

import configurator.configuration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class ExecutionForpreprocessing {

	private File input;
	private int genotype_index;
	private int genotype_format_field_index;
	private String print_genotype;
	private String headerLineAfterpreprocessingStep;

	public ExecutionForpreprocessing(File f, int genotype_index,int index_genotype_format_field, String print_genotype,
			String headerLineAfterpreprocessingStep) {
		super();
		this.input = f;
		this.genotype_index = genotype_index;
		this.genotype_format_field_index = index_genotype_format_field;
		this.print_genotype = print_genotype;
		this.headerLineAfterpreprocessingStep = headerLineAfterpreprocessingStep;
	}

	public File execute(){
		File output_dir_preporcessing = new File(configuration.outputDir + "/preprocessing_genotype");
		if (!output_dir_preporcessing.exists()) {
			output_dir_preporcessing.mkdirs();
		}
		// The output name comes only from the input's file name, so inputs with equal names
		// overwrite each other's output.
		File output = new File(output_dir_preporcessing + "/" + "preprocessing_" + input.getName());
		BufferedReader br = null;
		FileWriter fw = null;
		
		try {
			br = new BufferedReader(new FileReader(input));
			fw = new FileWriter(output);

			// Discards the original header, which no longer matches once the genotype cell expands
			// into several columns.
			br.readLine();
			
				fw.write(headerLineAfterpreprocessingStep+ "\n");
				fw.flush();
			
			String line;
			while( (line=br.readLine())!=null){
				String SplitedLine[]=line.split("\t");
				String newline="";
				// Each row must contain both indexes, or ArrayIndexOutOfBoundsException is thrown.
				String result_genotype=Result_print_genotype(SplitedLine[genotype_index],SplitedLine[genotype_format_field_index]);
				for(int i=0;i<SplitedLine.length;i++){
					// With genotype_index 3, format index 2 and print_genotype "het/hom,ref", the
					// row "1\t100\tGT:AD\t0/1:5,3" keeps cells 0 to 2 and gets HetHom("0/1")
					// followed by a tab and getRefRead("5,3",",") at position 3, so the row gains
					// one column.
					if(i!=genotype_index){
						newline+=SplitedLine[i];
					}else{
						newline+=result_genotype;
					}
					// Tabs are placed only between cells; trailing empty cells were already
					// dropped by split.
					if(i!=SplitedLine.length-1){
						newline+="\t";
					}
				}
				fw.write(newline+"\n");
				fw.flush();
			}
			// Closed only on success; an IOException ends the run.
			br.close();
			fw.close();

		} catch (IOException e) {

			e.printStackTrace();
			System.exit(1);
		}
		return output;
	}
	/**
	 * Keys are trimmed, so "GT: AD" gives [GT, AD]; a key's list position is the position of its
	 * value in the genotype string.
	 */
	public ArrayList<String> getGenotypeformat(String genotype_format){
		ArrayList<String> Genotypeformat=new ArrayList<String>();
		String format[]=genotype_format.split(":");
		for(String f:format){
			Genotypeformat.add(f.trim());
		}

		return Genotypeformat;
	}
	
	/**
	 * Produces one tab-separated value per entry of print_genotype, in the configured order. If a
	 * key is absent from the format, or the genotype value has fewer parts, the first NA string is
	 * used; with the format "GT:AD:DP" and the genotype "0/1:5,3", "total" yields the NA string
	 * because DP's position 2 is past the two parts.
	 */
	public String Result_print_genotype(String genotype,String genotype_format){
		String result="";
		
		String Splitedgenotype[]=genotype.split(":");
		String printed_genotype_fields[]=print_genotype.split(",");
		ArrayList<String> Genotypeformat=getGenotypeformat(genotype_format);

		Genotype Genotypefunction=new Genotype();

		for(int i=0;i<printed_genotype_fields.length;i++){
			String function=printed_genotype_fields[i];
			
			// Entries that are empty or a single space are skipped, but with "het/hom, " the tab
			// after "het/hom" is still added because it is not the last entry.
			if(!function.equals(" ")&& function.length()!=0){
				// Function names are matched after trimming and lower-casing, so " Het/Hom" is
				// accepted.
				if(function.trim().toLowerCase().equals("het/hom"))
					{
						
						// A key missing from the format, or from a shorter genotype value, prints
						// the first configured NA string.
						int index_genotype_format =Genotypeformat.indexOf("GT");
						if(index_genotype_format!=-1 && index_genotype_format<Splitedgenotype.length){
							result+=Genotypefunction.HetHom(Splitedgenotype[index_genotype_format].trim());
						}else{
							// NAStrings needs at least one entry.
							result+=configuration.NAStrings.get(0);
						}
					}
					else if(function.trim().toLowerCase().equals("refread") || function.trim().toLowerCase().equals("ref"))
					{	
						// ref and alt both read the AD part, and "," separates its counts.
						int index_genotype_format =Genotypeformat.indexOf("AD");
						if(index_genotype_format!=-1 && index_genotype_format<Splitedgenotype.length){
							result+=Genotypefunction.getRefRead(Splitedgenotype[index_genotype_format].trim(),",");
						}else{
							result+=configuration.NAStrings.get(0);
						}
					}
					else if(function.trim().toLowerCase().equals("altread") || function.trim().toLowerCase().equals("alt"))
					{	
						int index_genotype_format =Genotypeformat.indexOf("AD");
						if(index_genotype_format!=-1 && index_genotype_format<Splitedgenotype.length){
							result+=Genotypefunction.getAltRead(Splitedgenotype[index_genotype_format].trim(),",");
						}else{
							result+=configuration.NAStrings.get(0);
						}
					}
					else if(function.trim().toLowerCase().equals("totalread") || function.trim().toLowerCase().equals("total"))
					{	
						
						// Total reads come from the DP part.
						int index_genotype_format =Genotypeformat.indexOf("DP");
						if(index_genotype_format!=-1 && index_genotype_format<Splitedgenotype.length){
							result+=Genotypefunction.getTotalRead(Splitedgenotype[index_genotype_format].trim());
						}else{
							result+=configuration.NAStrings.get(0);
						}
					}
					else if(function.trim().toLowerCase().equals("genotypequality") || function.trim().toLowerCase().equals("total"))
					{	
						
						// Quality comes from the GQ part.
						int index_genotype_format =Genotypeformat.indexOf("GQ");
						if(index_genotype_format!=-1 && index_genotype_format<Splitedgenotype.length){
							result+=Genotypefunction.getGenotypeQuality(Splitedgenotype[index_genotype_format].trim());
						}else{
							result+=configuration.NAStrings.get(0);
						}
					}
					else{
						// Exits the whole JVM, including other threads.
						System.err.println("No such genotype function :" +function);
						System.exit(1);	
					}	
				if(i!=printed_genotype_fields.length-1){
					result+="\t";
				}
			}
		}
		
		// An empty result is only logged; the row is still written with an empty cell.
		if(result.equals("") || result.length()==0){
			System.out.println("result : "+result+", genotype : "+genotype);
			
		}
		return result;
	}
	
}
