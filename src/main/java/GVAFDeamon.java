/*
 * Runs up to four pipeline steps in a fixed order: preprocessing, annotation, filtering, then
 * format. Each step runs only when its configuration state is EXECUTE, and each is timed, as is
 * the whole run. main calls init first, so the step flags are set from the arguments before they
 * are read. The steps hand data to each other through static configuration fields; the annotation
 * step, for example, leaves its output files in configuration.RunningFiles.
 */
import annotation.Annotationstep;

import configurator.State;
import configurator.configuration;

import filtering.Filteringstep;

import format.Formatstep;

import preprocessing.Preprocessingstep;

public class GVAFDeamon {
	/**
	 * Created by the static initializer when the class loads, so the start banner prints before
	 * main begins.
	 */
	public static GVAFDeamon instance;
	static{
		instance=new GVAFDeamon();
	}
	private GVAFDeamon(){
		System.out.println("[START] "+GVAFDeamon.class.getName());
	}
	public static void main(String[] args){
		instance.init(args);
		
		// Taken after init, so parsing the arguments is not counted in the total time.
		long start=System.currentTimeMillis();

		//run preprocessing step
		if(configuration.preprocessing.equals(State.EXECUTE)){
			System.out.println("[START] GVAF  ");
			long start_preprocessing=System.currentTimeMillis();
			Preprocessingstep preprocessing=new Preprocessingstep();
			preprocessing.ExecutePrepeocessing();
			// Elapsed milliseconds are divided by 1000.0 to get fractional seconds; for example,
			// 2500 ms prints as 2.5sec.
			System.out.println("preprocessing time: "+(System.currentTimeMillis()-start_preprocessing)/1000.0+"sec");
			System.out.println("[END] GVAF preprocessingstep");
		}
		//run annotation step
		if(configuration.Annoation_State==State.EXECUTE){
			System.out.println("[START] GVAF AnnotationStep");
			long start_annotation=System.currentTimeMillis();

			Annotationstep annotation=new Annotationstep();
			annotation.executeAnnotation();

			System.out.println("Annotation time: "+(System.currentTimeMillis()-start_annotation)/1000.0+"sec");
			System.out.println("[END] GVAF AnnotationStep");
		}

		//run filtering step
		if(configuration.Filtering_State==State.EXECUTE){
			System.out.println("[START] GVAF filtering step");
			long start_filtration=System.currentTimeMillis();
			Filteringstep filtering=new Filteringstep();
			filtering.execute();
			System.out.println("Filtration time: "+(System.currentTimeMillis()-start_filtration)/1000.0+"sec");
			System.out.println("[END] GVAF filtering step");
		}
		//run format step
		if(configuration.Format_State==State.EXECUTE){
			System.out.println("[START] GVAF formatstep");
			long start_format=System.currentTimeMillis();
			Formatstep format=new Formatstep();
			format.execute();
			System.out.println("format time: "+(System.currentTimeMillis()-start_format)/1000.0+"sec");
			System.out.println("[END] GVAF GVAF formatstep");
		}


		System.out.println("GVAF time: "+(System.currentTimeMillis()-start)/1000.0+"sec");
		System.out.println("[END]"+GVAFDeamon.class.getName());
	}
	
	
	/**
	 * Must run before main reads any step state, because the states only exist once configuration
	 * has parsed the arguments.
	 */
	public void init(String[] args){
		//configuration
		configuration.setconfiguration(args);
		
		
	}
	

	
}
