/*
 * Ranks candidates by the BerkeleyLM score of the gap's sentence with each candidate put in; the
 * binary model is loaded once in initialize.
 */
package Solvers;

import edu.berkeley.nlp.lm.NgramLanguageModel;
import edu.berkeley.nlp.lm.io.LmReaders;

import java.util.List;

import org.apache.uima.UimaContext;
import org.apache.uima.fit.descriptor.ConfigurationParameter;
import org.apache.uima.jcas.JCas;
import org.apache.uima.resource.ResourceInitializationException;

import types.Gap;

/**
 * Chooses the candidate whose sentence the BerkeleyLM binary at lmFile scores best.
 */
public class LmBasedClozeSolver extends SolverBase {

	@ConfigurationParameter(name = "lmFile", mandatory = true)
	private String lmFile;

	private NgramLanguageModel<String> lm;

	@Override
	public void initialize(UimaContext context) throws ResourceInitializationException {
		super.initialize(context);
		lm = LmReaders.readLmBinary(lmFile);
	}

	@Override
	protected List<String> rank(JCas jcas, Gap gap, List<String> candidates) {
		// The score is never null, so no candidate is dropped; ties between sentences fall to
		// SentenceCandidate's order.
		return rankBySentenceScore(jcas, gap, candidates, tokens -> (double) lm.scoreSentence(tokens));
	}
}
