/*
 * Drives every solver. process collects, for each Gap, the words of the GapCandidates within its
 * span and hands them to the subclass's rank. It then checks the first ranked word against the
 * gap's solutions and buffers one result line per gap. The counters run over every CAS the
 * instance sees and are read only in collectionProcessComplete. The static helpers give subclasses
 * two ways to rank: by a value per word, or by a score for the gap's sentence with the word put
 * in.
 */
package Solvers;

import de.tudarmstadt.ukp.dkpro.core.api.metadata.type.DocumentMetaData;
import de.tudarmstadt.ukp.dkpro.core.api.segmentation.type.Sentence;
import de.tudarmstadt.ukp.dkpro.core.api.segmentation.type.Token;
import io.SentenceCandidate;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.fit.component.JCasAnnotator_ImplBase;
import org.apache.uima.fit.descriptor.ConfigurationParameter;
import org.apache.uima.fit.util.JCasUtil;
import org.apache.uima.jcas.JCas;

import types.Gap;
import types.GapCandidate;

/**
 * What the solvers share: each gap's candidates are ranked, the first is the choice, and the gap is
 * solved when it is one of the gap's solutions. Given an outputPath, a line per gap is appended to
 * <outputPath><SolverName>_<languagecode>.txt; at collection end the accuracy is printed.
 */
public abstract class SolverBase extends JCasAnnotator_ImplBase {

	@ConfigurationParameter(name = "languagecode", mandatory = true)
	protected String language;

	@ConfigurationParameter(name = "outputPath", mandatory = false)
	private String outputPath;

	/**
	 * Running totals over the whole collection, never reset between documents.
	 */
	private int solved = 0;
	private int all = 0;

	/** The candidates' words, best first; a word may be left out. */
	protected abstract List<String> rank(JCas jcas, Gap gap, List<String> candidates) throws AnalysisEngineProcessException;

	@Override
	public void process(JCas jcas) throws AnalysisEngineProcessException {
		StringBuilder lines = new StringBuilder();
		for (Gap gap : JCasUtil.select(jcas, Gap.class)) {
			List<String> candidates = new ArrayList<String>();
			for (GapCandidate candidate : JCasUtil.selectCovered(GapCandidate.class, gap))
				candidates.add(candidate.getCandidateWord());
			// rank is skipped for a gap without candidates, so subclasses never get an empty list;
			// the choice is then the empty string, just as when a ranking dropped every word.
			List<String> ranked = candidates.isEmpty() ? candidates : rank(jcas, gap, candidates);
			String choice = ranked.isEmpty() ? "" : ranked.get(0);
			all++;
			if (Arrays.asList(gap.getSolutions().toArray()).contains(choice))
				solved++;
			// Fields are document id, gap id, first solution, choice and candidate count, e.g.
			// t1.txt, 1, cat, car, 3.
			if (outputPath != null)
				lines.append(DocumentMetaData.get(jcas).getDocumentId() + "\t" + gap.getId() + "\t" + gap.getSolutions(0)
						+ "\t" + choice + "\t" + candidates.size() + "\n");
		}
		// With no outputPath nothing was buffered, so this return also keeps a null path from
		// being written; a document without gaps writes nothing either.
		if (lines.length() == 0)
			return;
		File file = new File(outputPath + getClass().getSimpleName() + "_" + language + ".txt");
		file.getAbsoluteFile().getParentFile().mkdirs();
		// Opened for appending, so lines from every document, and from earlier runs, pile up in
		// one file per solver class and language.
		try (Writer out = new FileWriter(file, true)) {
			out.write(lines.toString());
		} catch (IOException e) {
			throw new AnalysisEngineProcessException(e);
		}
	}

	@Override
	public void collectionProcessComplete() {
		// With no gaps seen, 0 / 0 as a double prints NaN.
		System.out.println("Accuracy: " + (double) solved / all + " (" + solved + " of " + all + " gaps solved)");
	}

	/** The words by their values, highest first; ties keep the words' order. */
	protected static List<String> rankByValue(List<String> words, Function<String, Double> value) {
		List<String> ranked = new ArrayList<String>(words);
		// List.sort is stable, so even the reversed comparator keeps tied words in input order;
		// value must give a non-null Double for each word, since comparing null throws.
		ranked.sort(Comparator.comparing(value).reversed());
		return ranked;
	}

	protected static List<Token> sentenceOf(JCas jcas, Gap gap) {
		// Takes the first Sentence covering the gap; a gap outside any sentence makes get(0)
		// throw.
		return JCasUtil.selectCovered(Token.class, JCasUtil.selectCovering(jcas, Sentence.class, gap).get(0));
	}

	/** The words as SentenceCandidate orders their sentences' scores; no score (null): left out. */
	protected static List<String> rankBySentenceScore(JCas jcas, Gap gap, List<String> words,
			Function<List<String>, Double> score) {
		Map<String, String> wordOfSentence = new HashMap<String, String>();
		List<SentenceCandidate> sentences = new ArrayList<SentenceCandidate>();
		List<Token> sentenceTokens = sentenceOf(jcas, gap);
		for (String word : words) {
			List<String> tokens = new ArrayList<String>();
			for (Token token : sentenceTokens)
				tokens.add(token.getBegin() == gap.getBegin() ? word : token.getCoveredText());
			Double value = score.apply(tokens);
			String sentence = String.join(" ", tokens);
			// put runs only for a scored word and returns null the first time a sentence appears,
			// so a repeated word adds a single SentenceCandidate.
			if (value != null && wordOfSentence.put(sentence, word) == null)
				sentences.add(new SentenceCandidate(sentence, value));
		}
		// Highest score first, equal scores ordered by sentence text.
		Collections.sort(sentences);
		List<String> ranked = new ArrayList<String>();
		for (SentenceCandidate sentence : sentences)
			ranked.add(wordOfSentence.get(sentence.getSentence()));
		return ranked;
	}
}
