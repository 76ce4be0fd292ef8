package preprocessing;

import configurator.configuration;

public class Genotype {
	
	/**
	 * Splits a genotype on '/' or '|' and returns "Het" if any allele differs from the first after
	 * trimming, otherwise "Hom". A genotype with no separator, such as a missing call "." or a
	 * haploid call, gives the first NA string.
	 */
	public String HetHom(String GT) {
		GT = GT.replaceAll("\"", "");

		// The character class "[/||]" matches a single '/' or '|'; the doubled '|' adds nothing.
		String[] SplitedGT = GT.split("[/||]");
		String SplitedGT_index0 = SplitedGT[0].trim();
		
		if(SplitedGT.length == 1){ return configuration.NAStrings.get(0);}
		
		for (int i = 1; i < SplitedGT.length; i++) {
			if (!SplitedGT_index0.equals(SplitedGT[i].trim()))
				return "Het";
		}
		return "Hom";
	}

	public String RefAlt(String AD, String delimiter) {
		// Needs at least two parts after the split; fewer throws ArrayIndexOutOfBoundsException,
		// and parts past the second are ignored.
		String[] SplitedAD = AD.split(delimiter);
		return SplitedAD[0].trim() + "\t" + SplitedAD[1].trim();		
	}
	
	public String getRefRead(String AD, String delimiter) {
		String[] SplitedAD = AD.split(delimiter);
		// Only exactly two counts yield a value; one allele or several alternates give the first
		// NA string.
		if (SplitedAD.length == 2)
			return SplitedAD[0].trim();
		return configuration.NAStrings.get(0);
	}
	
	public String getAltRead(String AD, String delimiter) {
		String[] SplitedAD = AD.split(delimiter);
		if (SplitedAD.length == 2)
			return SplitedAD[1].trim();
		return configuration.NAStrings.get(0);
	}
	
	public String getGenotypeQuality(String GQ) {
		// Non-numeric input, including an NA marker, gives the first NA string.
		try {
			return String.valueOf(Integer.parseInt(GQ));
		} catch (NumberFormatException e) {
			return configuration.NAStrings.get(0);
		}
	}	 
	
	public String getTotalRead(String DP) {
		
		return DP.trim();
	}
	
	public String getTotalReadheader(){
		return "TotalRead";
	}
	
	public String getGenotypeQualityheader(){
		return "GenotypeQuality";
	}
}
