/*
 * Ranks a gap's candidates by ESA relatedness to the rest of its sentence. The vector index is
 * opened once in initialize from the language's folder under the DKPro workspace. Each rank call
 * compares every candidate, as a one-word bag, with the bag of the sentence's other lemmas, then
 * orders the candidates through rankByValue.
 */
package Solvers;

import de.tudarmstadt.ukp.dkpro.core.api.resources.DkproContext;
import de.tudarmstadt.ukp.dkpro.core.api.segmentation.type.Token;
import dkpro.similarity.algorithms.api.SimilarityException;
import dkpro.similarity.algorithms.vsm.VectorComparator;
import dkpro.similarity.algorithms.vsm.store.LuceneVectorReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.jcas.JCas;
import org.apache.uima.resource.ResourceInitializationException;

import types.Gap;

/**
 * Chooses the candidate most related by ESA (index in workspace esa/<languagecode>) to the lemmas
 * of the gap's sentence; a word not in the index scores 0.
 */
public class EsaBasedSolver extends SolverBase {

	private VectorComparator esa;

	@Override
	public void initialize(UimaContext context) throws ResourceInitializationException {
		super.initialize(context);
		try {
			// An IOException while opening the index fails initialization, before any document is
			// processed.
			esa = new VectorComparator(new LuceneVectorReader(new File(new DkproContext().getWorkspace("esa"), language)));
		} catch (IOException e) {
			throw new ResourceInitializationException(e);
		}
		esa.setReportNotFoundAsZero(true);
	}

	@Override
	protected List<String> rank(JCas jcas, Gap gap, List<String> candidates) throws AnalysisEngineProcessException {
		// The gap token is skipped because the document text holds the real answer at the gap,
		// which would otherwise join the context.
		List<String> lemmas = new ArrayList<String>();
		for (Token token : sentenceOf(jcas, gap))
			if (token.getBegin() != gap.getBegin())
				lemmas.add(token.getLemma().getValue());
		Map<String, Double> relatedness = new HashMap<String, Double>();
		try {
			for (String candidate : candidates)
				relatedness.put(candidate, esa.getSimilarity(Collections.singleton(candidate), lemmas));
		} catch (SimilarityException e) {
			throw new AnalysisEngineProcessException(e);
		}
		// Every candidate was put into the map, so the lookup never yields null; a repeated
		// candidate keeps a single value.
		return rankByValue(candidates, relatedness::get);
	}
}
