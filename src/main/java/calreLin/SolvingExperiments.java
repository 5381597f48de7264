/*
 * Runs a fixed series of gap-solving experiments and collects everything printed into one text
 * file. calculateSolvingAccuracy redirects System.out to a results file in a new timestamped
 * directory. It then prints human mean scores and calls the run* helpers, each of which prints a
 * header and then runs one UIMA pipeline over a dataset. C-test and prefix data pass through a
 * candidate annotator before the solver, while cloze data goes straight from reader to solver.
 * getMean, getVariance and getStdDev are standalone population statistics helpers.
 */
package calreLin;

import static org.apache.uima.fit.factory.AnalysisEngineFactory.createEngineDescription;
import static org.apache.uima.fit.factory.CollectionReaderFactory.createReaderDescription;

import Solvers.AverageHumanSolver;
import Solvers.EsaBasedSolver;
import Solvers.LmBasedClozeSolver;
import Solvers.LmBasedTestSolver;
import Solvers.MostFrequentCandidateSolver;

import de.tudarmstadt.ukp.dkpro.core.api.resources.DkproContext;
import de.tudarmstadt.ukp.dkpro.core.treetagger.TreeTaggerPosTagger;

import io.ClozeReaderTC;
import io.TestReaderTC;
import io.TestReaderUtil.TestType;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.uima.UIMAException;
import org.apache.uima.analysis_engine.AnalysisEngineDescription;
import org.apache.uima.collection.CollectionReaderDescription;
import org.apache.uima.fit.factory.AnalysisEngineFactory;
import org.apache.uima.fit.pipeline.SimplePipeline;

import util.CandidateAnnotator;

public class SolvingExperiments {
	

	public static void main(String[] args) throws Exception {
		
		calculateSolvingAccuracy();
		
	}
	
	private static void calculateSolvingAccuracy() throws IOException, UIMAException{
		
		// Kept so the console can be restored once the runs end, even on a failure.
		PrintStream oldOut = System.out;

		// The minute-level timestamp names the results directory, so runs in different minutes
		// keep separate files; a second run in the same minute reuses the directory and truncates
		// AllSolvingResults.txt.
		String time = new SimpleDateFormat("MM_dd_HH:mm").format(new Date());
		File outpath = new File("src/main/resources/candidateAmbiguityResults_"+time);
		outpath.mkdirs();
		PrintStream fileOut = new PrintStream(new File(outpath + "/AllSolvingResults.txt"));
		// From here on every System.out.println, including any made inside the pipelines, goes to
		// the results file until the finally block restores the console.
		System.setOut(fileOut);
		try {
		
		
		//RESULTS FOR HUMAN SOLVING
		
		String path = "/home/user/Desktop/DissData/Chapter3_2_DifficultyDatasets/Data_Sources/";
		System.out.println("\nResults for average human solving");
		// Each line prints the value AverageHumanSolver.calcMeanScore returns for one dataset's
		// resultMatrix file under the data root above.
		System.out.println("Mean for c-test en: "+AverageHumanSolver.calcMeanScore(path+"Ctest_en_Spz2013-14/Ctest_en_Spz_SoSe2014/resultMatrix"));
		System.out.println("Mean for c-test fr: "+AverageHumanSolver.calcMeanScore(path+"Ctest_fr_Spz_2014/resultMatrix"));
		System.out.println("Mean for c-test de: "+AverageHumanSolver.calcMeanScore(path+"C-test_de_TestDaf_2011/preprocessing/resultMatrix"));
		System.out.println("Mean for prefix de: "+AverageHumanSolver.calcMeanScore(path+"Prefix_de_Duisburg2012-13/resultMatrix"));
		
		
		//RESULTS FOR MOST FREQUENT CANDIDATE SOLVING
		
		System.out.println("\nResults for most-frequent candidate solving");
		
		// path is reused from here on as the root of the datasets in the reader format, with one
		// subdirectory per test type and language.
		path = "../corpora/tcFormat/";
		String outputPath = "results/";
		runMostFrequentCandidateSolving("en", TestType.ctest, path+"SpzCTest/en", outputPath);
		runMostFrequentCandidateSolving("fr", TestType.ctest, path+"SpzCTest/fr", outputPath);
		runMostFrequentCandidateSolving("de", TestType.ctest, path+"TestDaf/de", outputPath);
		runMostFrequentCandidateSolving("de", TestType.prefix, path+"PrefixDeletion/de", outputPath);
		// Cloze items need no candidate annotator because ClozeReaderTC itself adds each answer
		// option as a GapCandidate.
		runMostFrequentCandidateClozeSolving("en", path+"Cloze/First100.csv", outputPath);
		
		//RESULTS FOR LM BASED SOLVING
		
		String sentenceScoresPath = "../corpora/sentenceScoring/";		
		System.out.println("\nResults for lm-based solving:");
		runLmBasedSolving("en", TestType.ctest, path+"SpzCTest/en", sentenceScoresPath, outputPath);
		runLmBasedSolving("fr", TestType.ctest, path+"SpzCTest/fr", sentenceScoresPath, outputPath);
		runLmBasedSolving("de", TestType.ctest, path+"TestDaf/de", sentenceScoresPath, outputPath);
		runLmBasedSolving("de", TestType.prefix, path+"PrefixDeletion/de", sentenceScoresPath, outputPath);
		
		// Unlike the other LM runs, cloze solving is given a language model file instead of the
		// sentence scores directory and an output path.
		runLmBasedClozeSolving("en", path+"Cloze/First100.csv", "/home/user/dkpro/corpora/Leipzig/leipzig-en-news_1M/leipzigLM.berkeley.binary");		
		
		System.out.println("\nResults for Esa-based cloze solving:");
		runEsaBasedClozeSolving("en", path+"Cloze/First100.csv");
		
		
		
		} finally {
		// The console is restored before the file stream is closed, so nothing printed afterwards
		// is written to a closed stream.
		System.setOut(oldOut);
		fileOut.close();
		}
		

	}
	
	/**
	 * Reader, candidate annotator and solver run in the order given over each document matching
	 * the include pattern in sourceLocation.
	 */
	static void runMostFrequentCandidateSolving(String language, TestType testType, String sourceLocation, String outputPath) throws IOException, UIMAException {

		System.out.println("Run mfc solving for " + language + " " + testType+" ");
		

		// "outcomeMode" is the same key as ClozeReaderTC.PARAM_IS_REGRESSION; the "[+]*.txt"
		// pattern includes every .txt file in the source location.
		CollectionReaderDescription reader = createReaderDescription(TestReaderTC.class,
						TestReaderTC.PARAM_SOURCE_LOCATION, sourceLocation,
						"outcomeMode", true,
						"testtype", testType,
						"languagecode", language,
						TestReaderTC.PARAM_PATTERNS, new String[] { "[+]*.txt" });

		// The Web1T directory is the DKPro workspace folder named web1t with the language code
		// appended, e.g. .../web1t/en for English.
		AnalysisEngineDescription candAnnotator = AnalysisEngineFactory.createEngineDescription(CandidateAnnotator.class,
						"length_variability", 0, 
						"language", language, 
						"directoryOfWeb1T", new DkproContext().getWorkspace("web1t").getAbsolutePath()+"/"+language,
						"testtype", testType);

		AnalysisEngineDescription solver = AnalysisEngineFactory.createEngineDescription(MostFrequentCandidateSolver.class,
				"languagecode", language,
				"outputPath", outputPath);
				
		SimplePipeline.runPipeline(reader, candAnnotator,solver);
		
	}
	
	static void runMostFrequentCandidateClozeSolving(String language, String sourceFile, String outputPath) throws IOException, UIMAException {

		System.out.println("Run mfc cloze solving for " + language + " ");
		
		
		CollectionReaderDescription reader = createReaderDescription(ClozeReaderTC.class,
						ClozeReaderTC.PARAM_SOURCE_LOCATION, sourceFile,
						ClozeReaderTC.PARAM_IS_REGRESSION, true
						);

		AnalysisEngineDescription solver = AnalysisEngineFactory.createEngineDescription(MostFrequentCandidateSolver.class,
				"languagecode", language,
				"outputPath", outputPath);
				
		SimplePipeline.runPipeline(reader, solver);
		
		
	}
	
	
	/**
	 * Uses the same reader and candidate annotator setup as the most-frequent run; only the solver
	 * differs, and it also takes the test type and the sentence scores directory.
	 */
	static void runLmBasedSolving(String language, TestType testType, String sourceLocation, String sentenceScoresPath, String outputPath) throws IOException, UIMAException {

		System.out.println("Run solving for " + language + " " + testType+" ");
		
		
		CollectionReaderDescription reader = createReaderDescription(TestReaderTC.class,
						TestReaderTC.PARAM_SOURCE_LOCATION, sourceLocation,
						"outcomeMode", true,
						"testtype", testType,
						"languagecode", language,
						TestReaderTC.PARAM_PATTERNS, new String[] { "[+]*.txt" });

		AnalysisEngineDescription candAnnotator = AnalysisEngineFactory.createEngineDescription(CandidateAnnotator.class,
						"length_variability", 0, 
						"language", language, 
						"directoryOfWeb1T", new DkproContext().getWorkspace("web1t").getAbsolutePath()+"/"+language,
						"testtype", testType);

		AnalysisEngineDescription solver = AnalysisEngineFactory.createEngineDescription(LmBasedTestSolver.class,
				"languagecode", language,
				"testtype", testType,
				"pathForSentenceScores", sentenceScoresPath,
				"outputPath", outputPath);
				
		SimplePipeline.runPipeline(reader, candAnnotator,solver);
		
		
		
	}
	
	static void runLmBasedClozeSolving(String language, String sourceFile, String lmFile) throws IOException, UIMAException {

		System.out.println("Run cloze solving for " + language + " ");
		
		
		CollectionReaderDescription reader = createReaderDescription(ClozeReaderTC.class,
						ClozeReaderTC.PARAM_SOURCE_LOCATION, sourceFile,
						ClozeReaderTC.PARAM_IS_REGRESSION, true
						);

		

		AnalysisEngineDescription solver = AnalysisEngineFactory.createEngineDescription(LmBasedClozeSolver.class,
				"languagecode", language,
				"lmFile", lmFile);
				
		SimplePipeline.runPipeline(reader,solver);
		
		
		
	}
	
	
	
	static void runEsaBasedClozeSolving(String language, String sourceFile) throws IOException, UIMAException {

		System.out.println("Run cloze solving for " + language + " ");
		
		
		CollectionReaderDescription reader = createReaderDescription(ClozeReaderTC.class,
						ClozeReaderTC.PARAM_SOURCE_LOCATION, sourceFile,
						ClozeReaderTC.PARAM_IS_REGRESSION, true
						);

		// TreeTagger writes lemmas and POS tags between reader and solver; its language is fixed
		// to en whatever language is passed in.
		AnalysisEngineDescription lemmatizer = createEngineDescription(TreeTaggerPosTagger.class, 
				"writeLemma", true, 
				"writePOS", true,
				"language", "en"); 
		
		AnalysisEngineDescription solver = AnalysisEngineFactory.createEngineDescription(EsaBasedSolver.class,
				"languagecode", language);
		

				
		SimplePipeline.runPipeline(reader, lemmatizer, solver);
		
	}
	


	/**
	 * Arithmetic mean; an empty array gives 0.0/0, which is NaN.
	 */
	public static double getMean(double[] data) {
		double sum = 0.0;
		for(double a : data)
			sum += a;
		return sum/data.length;
	}

	/**
	 * Population variance, dividing by n rather than n-1: for {1, 2, 3} the mean is 2, the squared
	 * deviations sum to 2, and the result is 2/3 ≈ 0.667.
	 */
	public static double getVariance(double[] data) {
		double mean = getMean(data);
		double sumOfSquares = 0;
		for(double a :data)
			sumOfSquares += (mean-a)*(mean-a);
		return sumOfSquares/data.length;
	}

	/**
	 * Square root of the population variance; for {1, 2, 3} this is about 0.816.
	 */
	public static double getStdDev(double[] data) {
		return Math.sqrt(getVariance(data));
	}
	

}
