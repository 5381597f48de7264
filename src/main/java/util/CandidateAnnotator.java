/*
 * Generates gap candidates from a Web1T vocabulary loaded once in initialize. process tests every
 * vocabulary word against every Gap and adds a GapCandidate on the gap's exact span for each
 * match, which is where SolverBase finds them. A gap whose answer is not in the vocabulary may get
 * no candidates at all.
 */
package util;

import io.TestReaderUtil.TestType;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.fit.component.JCasAnnotator_ImplBase;
import org.apache.uima.fit.descriptor.ConfigurationParameter;
import org.apache.uima.fit.util.JCasUtil;
import org.apache.uima.jcas.JCas;
import org.apache.uima.resource.ResourceInitializationException;

import types.Gap;
import types.GapCandidate;

/**
 * Adds a GapCandidate for each Web1T unigram that shows the gap's seen part and whose length is
 * within length_variability of the first solution's.
 */
public class CandidateAnnotator extends JCasAnnotator_ImplBase {

	@ConfigurationParameter(name = "length_variability", mandatory = true)
	private int lengthVariability;

	@ConfigurationParameter(name = "language", mandatory = true)
	private String language;

	@ConfigurationParameter(name = "directoryOfWeb1T", mandatory = true)
	private String directoryOfWeb1T;

	@ConfigurationParameter(name = "testtype", mandatory = true)
	private TestType testType;

	private Map<String, Long> unigrams;

	@Override
	public void initialize(UimaContext context) throws ResourceInitializationException {
		super.initialize(context);
		try {
			unigrams = readUnigrams(new File(directoryOfWeb1T));
		} catch (IOException e) {
			throw new ResourceInitializationException(e);
		}
	}

	/** The counts of <directory>/1gms/vocab (lines word TAB count), in its order. */
	public static Map<String, Long> readUnigrams(File directory) throws IOException {
		// A LinkedHashMap keeps file order, which becomes the candidates' order and so decides
		// ties in rankByValue.
		Map<String, Long> counts = new LinkedHashMap<String, Long>();
		for (String line : Files.readAllLines(new File(directory, "1gms/vocab").toPath(), StandardCharsets.UTF_8)) {
			String[] fields = line.split("\t");
			// Lines that do not split into exactly two fields are skipped; a repeated word keeps
			// its later count, and a non-numeric count throws.
			if (fields.length == 2)
				counts.put(fields[0], Long.parseLong(fields[1].trim()));
		}
		return counts;
	}

	@Override
	public void process(JCas jcas) throws AnalysisEngineProcessException {
		for (Gap gap : JCasUtil.select(jcas, Gap.class)) {
			// The length comes from the first solution, e.g. they, 4 letters, with variability 0
			// admits then but not the.
			int length = gap.getSolutions(0).length();
			// Each gap scans the whole vocabulary, so the work grows with gaps times vocabulary
			// size.
			for (String word : unigrams.keySet()) {
				boolean showsSeenPart = testType == TestType.ctest ? word.startsWith(gap.getPrefix())
						: word.endsWith(gap.getPostfix());
				if (showsSeenPart && Math.abs(word.length() - length) <= lengthVariability) {
					GapCandidate candidate = new GapCandidate(jcas, gap.getBegin(), gap.getEnd());
					candidate.setCandidateWord(word);
					candidate.addToIndexes();
				}
			}
		}
	}
}
