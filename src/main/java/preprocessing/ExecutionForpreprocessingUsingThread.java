/*
 * Does the same genotype-column rewrite as ExecutionForpreprocessing, but as a Callable so a
 * thread pool can process one file per task. call delegates to execute. Each task reads its own
 * input and writes its own "preprocessing_<name>" file in preprocessing_genotype, while every task
 * reads configuration.outputDir and configuration.NAStrings. An IOException or an unknown genotype
 * function calls System.exit, which stops every thread of the process, not only this task.
 */
package preprocessing;

import configurator.configuration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

public class ExecutionForpreprocessingUsingThread implements Callable<File>{

	private File input;
	private int genotype_index;
	private int genotype_format_field_index;
	private String print_genotype;
	private String headerLineAfterpreprocessingStep;

	public ExecutionForpreprocessingUsingThread(File f, int genotype_index,int index_genotype_format_field, String print_genotype,
			String headerLineAfterpreprocessingStep) {


		super();
		this.input = f;
		this.genotype_index = genotype_index;
		this.genotype_format_field_index = index_genotype_format_field;
		this.print_genotype = print_genotype;
		this.headerLineAfterpreprocessingStep = headerLineAfterpreprocessingStep;
	}

	/**
	 * Unchecked errors, such as a row too short for the genotype indexes, reach the Future as an
	 * ExecutionException; IOExceptions end the process inside execute.
	 */
	@Override
	public File call() throws Exception {
		return execute();
	}

	public File execute(){
		// Several tasks may reach this check at the same moment; mkdirs returns false without
		// throwing when the directory already exists.
		File output_dir_preporcessing = new File(configuration.outputDir + "/preprocessing_genotype");
		if (!output_dir_preporcessing.exists()) {
			output_dir_preporcessing.mkdirs();
		}
		File output = new File(output_dir_preporcessing + "/" + "preprocessing_" + input.getName());
		BufferedReader br = null;
		FileWriter fw = null;
		
		try {
			br = new BufferedReader(new FileReader(input));
			fw = new FileWriter(output);

			// The old header is replaced because one genotype cell can become several columns.
			br.readLine();
			
				fw.write(headerLineAfterpreprocessingStep+ "\n");
				fw.flush();
			
			String line;
			while( (line=br.readLine())!=null){
				String SplitedLine[]=line.split("\t");
				String newline="";
				// Both indexes must exist in every row; with the format cell "GT:DP" and the
				// genotype "1/1:12", the print list "het/hom,total" yields HetHom("1/1"), a tab,
				// then getTotalRead("12").
				String result_genotype=Result_print_genotype(SplitedLine[genotype_index],SplitedLine[genotype_format_field_index]);
				for(int i=0;i<SplitedLine.length;i++){
					// Only the genotype position is replaced, and every other cell is copied in
					// its original order.
					if(i!=genotype_index){
						newline+=SplitedLine[i];
					}else{
						newline+=result_genotype;
					}
					// No trailing tab is written, and empty cells at the row's end are already
					// lost to split.
					if(i!=SplitedLine.length-1){
						newline+="\t";
					}
				}
				fw.write(newline+"\n");
				fw.flush();
			}
			// On an IOException these closes are skipped and the run ends.
			br.close();
			fw.close();

		} catch (IOException e) {

			e.printStackTrace();
			System.exit(1);
		}
		return output;
	}
	
	/**
	 * Returns the trimmed keys in order, so a key's index matches the position of its value in the
	 * genotype string.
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
	 * Builds the tab-separated replacement for one genotype cell, in print_genotype order. A key
	 * absent from the format, or past the end of the genotype value, yields
	 * configuration.NAStrings.get(0); for example, "ref" with the format "GT" gives that NA
	 * string.
	 */
	public String Result_print_genotype(String genotype,String genotype_format){
		String result="";
		
		String Splitedgenotype[]=genotype.split(":");
		String printed_genotype_fields[]=print_genotype.split(",");
		ArrayList<String> Genotypeformat=getGenotypeformat(genotype_format);

		Genotype Genotypefunction=new Genotype();

		for(int i=0;i<printed_genotype_fields.length;i++){
			String function=printed_genotype_fields[i];
			
			// Empty or single-space entries are skipped, but the separator after the previous
			// value is still added when the skipped entry is last.
			if(!function.equals(" ")&& function.length()!=0){
				// Names are compared trimmed and lower-cased.
				if(function.trim().toLowerCase().equals("het/hom"))
					{
						
						// A genotype value with fewer ":" parts than the format gives the NA
						// string for the keys it lacks.
						int index_genotype_format =Genotypeformat.indexOf("GT");
						if(index_genotype_format!=-1 && index_genotype_format<Splitedgenotype.length){
							result+=Genotypefunction.HetHom(Splitedgenotype[index_genotype_format].trim());
						}else{
							result+=configuration.NAStrings.get(0);
						}
					}
					else if(function.trim().toLowerCase().equals("refread") || function.trim().toLowerCase().equals("ref"))
					{	
						// The same AD part feeds both ref and alt, split on ",".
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
						
						// Genotype quality comes from the GQ part.
						int index_genotype_format =Genotypeformat.indexOf("GQ");
						if(index_genotype_format!=-1 && index_genotype_format<Splitedgenotype.length){
							result+=Genotypefunction.getGenotypeQuality(Splitedgenotype[index_genotype_format].trim());
						}else{
							result+=configuration.NAStrings.get(0);
						}
					}
					else{
						// Exits the JVM from a worker thread, stopping the whole pool.
						System.err.println("No such genotype function :" +function);
						System.exit(1);	
					}	
				if(i!=printed_genotype_fields.length-1){
					result+="\t";
				}
			}
		}
		
		// An empty result is logged and still written as an empty cell.
		if(result.equals("") || result.length()==0){
			System.out.println("result : "+result+", genotype : "+genotype);
			
		}
		return result;
	}

}
