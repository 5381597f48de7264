/*
 * Ranks candidates by sentence scores computed ahead of time. initialize loads every sentence and
 * its score into a map, and rank looks up each filled-in sentence by its tokens joined with single
 * spaces.
 */
package Solvers;

import io.TestReaderUtil.TestType;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.uima.UimaContext;
import org.apache.uima.fit.descriptor.ConfigurationParameter;
import org.apache.uima.jcas.JCas;
import org.apache.uima.resource.ResourceInitializationException;

import types.Gap;

/**
 * Chooses the candidate whose sentence scores best in
 * <pathForSentenceScores><languagecode>_<testtype>.txt (lines sentence TAB log-probability).
 */
public class LmBasedTestSolver extends SolverBase {

	@ConfigurationParameter(name = "testtype", mandatory = true)
	private TestType testType;

	@ConfigurationParameter(name = "pathForSentenceScores", mandatory = true)
	private String pathForSentenceScores;

	private Map<String, Double> scores = new HashMap<String, Double>();

	@Override
	public void initialize(UimaContext context) throws ResourceInitializationException {
		super.initialize(context);
		try {
			// The parts are joined without a separator, so pathForSentenceScores needs its own
			// trailing slash, e.g. dir/ + en + _ + ctest gives dir/en_ctest.txt.
			for (String line : Files.readAllLines(Paths.get(pathForSentenceScores + language + "_" + testType + ".txt"),
					StandardCharsets.UTF_8)) {
				// Splitting at the last tab lets a sentence hold tabs; a line with no tab, or with
				// an empty sentence, is skipped, and a repeated sentence keeps its later score.
				int tab = line.lastIndexOf('\t');
				if (tab > 0)
					scores.put(line.substring(0, tab), Double.parseDouble(line.substring(tab + 1)));
			}
		} catch (IOException e) {
			throw new ResourceInitializationException(e);
		}
	}

	@Override
	protected List<String> rank(JCas jcas, Gap gap, List<String> candidates) {
		// A sentence missing from the file yields null, which drops that candidate from the
		// ranking.
		return rankBySentenceScore(jcas, gap, candidates, tokens -> scores.get(String.join(" ", tokens)));
	}
}
