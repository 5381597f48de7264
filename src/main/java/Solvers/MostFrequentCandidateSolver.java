/*
 * Ranks candidates by raw Web1T unigram count; the counts are read once in initialize from the
 * language's folder under the web1t workspace.
 */
package Solvers;

import de.tudarmstadt.ukp.dkpro.core.api.resources.DkproContext;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.uima.UimaContext;
import org.apache.uima.jcas.JCas;
import org.apache.uima.resource.ResourceInitializationException;

import types.Gap;
import util.CandidateAnnotator;

/**
 * Chooses the candidate with the highest Web1T unigram count (workspace web1t/<languagecode>).
 */
public class MostFrequentCandidateSolver extends SolverBase {

	private Map<String, Long> unigrams;

	@Override
	public void initialize(UimaContext context) throws ResourceInitializationException {
		super.initialize(context);
		try {
			unigrams = CandidateAnnotator.readUnigrams(new File(new DkproContext().getWorkspace("web1t"), language));
		} catch (IOException e) {
			throw new ResourceInitializationException(e);
		}
	}

	@Override
	protected List<String> rank(JCas jcas, Gap gap, List<String> candidates) {
		// An unknown word counts 0, and equal counts keep the candidates' order, e.g. car 40, cat
		// 10, cap 5 puts car first.
		return rankByValue(candidates, word -> (double) unigrams.getOrDefault(word, 0L));
	}
}
