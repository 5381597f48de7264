/*
 * Turns one test file into one CAS. Each line's first field becomes a Token in a space-joined
 * document text, and blank lines close Sentences. A line with at least three fields also becomes a
 * Gap, plus the DKPro TC unit and outcome spanning it. The outcome is either the raw error rate or
 * its difficulty class, chosen by outcomeMode.
 */
package io;

import de.tudarmstadt.ukp.dkpro.core.api.io.ResourceCollectionReaderBase;
import de.tudarmstadt.ukp.dkpro.core.api.segmentation.type.Sentence;
import de.tudarmstadt.ukp.dkpro.core.api.segmentation.type.Token;
import de.tudarmstadt.ukp.dkpro.tc.api.type.TextClassificationOutcome;
import de.tudarmstadt.ukp.dkpro.tc.api.type.TextClassificationUnit;
import io.TestReaderUtil.TestType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.math.ArgumentOutsideDomainException;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.CASException;
import org.apache.uima.collection.CollectionException;
import org.apache.uima.fit.descriptor.ConfigurationParameter;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.StringArray;

import types.Gap;

/**
 * Reads C-tests and prefix-deletion tests in the tc format, one CAS a file: UTF-8, one token a line,
 * an empty line ends a sentence. A gap line holds, tab-separated, the word, the part the learner sees
 * (its beginning in a C-test, its end in a prefix test), the error rate and further solutions.
 */
public class TestReaderTC extends ResourceCollectionReaderBase {

	@ConfigurationParameter(name = "outcomeMode", mandatory = false, defaultValue = "false")
	private boolean isRegression;

	@ConfigurationParameter(name = "testtype", mandatory = true)
	private TestType testType;

	@ConfigurationParameter(name = "languagecode", mandatory = true, defaultValue = "en")
	private String language;

	@Override
	public void getNext(CAS aCAS) throws IOException, CollectionException {
		Resource res = nextFile();
		initCas(aCAS, res);
		JCas jcas;
		try {
			jcas = aCAS.getJCas();
		} catch (CASException e) {
			throw new CollectionException(e);
		}

		StringBuilder text = new StringBuilder();
		// -1 means no sentence is open; it stays so across repeated blank lines, so those produce
		// no empty Sentence.
		int sentenceBegin = -1;
		int gapId = 0;
		try (BufferedReader br = new BufferedReader(new InputStreamReader(res.getInputStream(), "UTF-8"))) {
			// The loop leaves only through the break at end of input, which first closes any
			// sentence still open.
			for (String line = br.readLine(); ; line = br.readLine()) {
				if (line == null || line.trim().isEmpty()) {
					if (sentenceBegin >= 0)
						new Sentence(jcas, sentenceBegin, text.length() - 1).addToIndexes();
					sentenceBegin = -1;
					if (line == null)
						break;
					continue;
				}
				String[] fields = line.split("\t");
				int begin = text.length();
				int end = begin + fields[0].length();
				if (sentenceBegin < 0)
					sentenceBegin = begin;
				text.append(fields[0]).append(' ');
				new Token(jcas, begin, end).addToIndexes();
				// A line with one or two fields is a plain token.
				if (fields.length < 3)
					continue;

				double errorRate = Double.parseDouble(fields[2]);
				Gap gap = new Gap(jcas, begin, end);
				// Ids count from 1 within each file.
				gap.setId(++gapId);
				gap.setErrorRate(errorRate);
				// the word itself, then the further accepted solutions after the error rate
				gap.setSolutions(new StringArray(jcas, fields.length - 2));
				gap.setSolutions(0, fields[0]);
				for (int i = 3; i < fields.length; i++)
					gap.setSolutions(i - 2, fields[i]);
				// Only the field that matches the test type is kept; the other stays empty.
				gap.setPrefix(testType == TestType.ctest ? fields[1] : "");
				gap.setPostfix(testType == TestType.prefix ? fields[1] : "");
				gap.addToIndexes();
				new TextClassificationUnit(jcas, begin, end).addToIndexes();
				TextClassificationOutcome outcome = new TextClassificationOutcome(jcas, begin, end);
				try {
					// An error rate outside 0..1 fails only in classification mode and surfaces as
					// an IOException.
					outcome.setOutcome(isRegression ? TestReaderUtil.setRegressionOutcome(errorRate)
							: TestReaderUtil.setClassificationOutcome(errorRate));
				} catch (ArgumentOutsideDomainException e) {
					throw new IOException(e);
				}
				outcome.addToIndexes();
			}
		}
		// trim drops the space after the last token.
		jcas.setDocumentText(text.toString().trim());
		jcas.setDocumentLanguage(language);
	}
}
