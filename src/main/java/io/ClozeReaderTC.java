/*
 * Turns a tab-separated cloze file into one CAS per line, with the gap filled by its correct
 * answer. initialize loads the lines of the first resource into memory and sets an iterator over
 * them. hasNext and getNext then walk that iterator, and completed counts the lines consumed for
 * getProgress. Each CAS gets tokens, one sentence, a Gap with its error rate, a text
 * classification unit and outcome, and one GapCandidate per answer option.
 */
package io;

import de.tudarmstadt.ukp.dkpro.core.api.io.ResourceCollectionReaderBase;
import de.tudarmstadt.ukp.dkpro.core.api.metadata.type.DocumentMetaData;
import de.tudarmstadt.ukp.dkpro.core.api.segmentation.type.Sentence;
import de.tudarmstadt.ukp.dkpro.core.api.segmentation.type.Token;
import de.tudarmstadt.ukp.dkpro.tc.api.type.TextClassificationOutcome;
import de.tudarmstadt.ukp.dkpro.tc.api.type.TextClassificationUnit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.math.ArgumentOutsideDomainException;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.CASException;
import org.apache.uima.collection.CollectionException;
import org.apache.uima.fit.descriptor.ConfigurationParameter;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.StringArray;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.resource.ResourceSpecifier;
import org.apache.uima.util.Progress;
import org.apache.uima.util.ProgressImpl;

import types.Gap;
import types.GapCandidate;

public class ClozeReaderTC extends ResourceCollectionReaderBase{
	
	
		public static final String PARAM_IS_REGRESSION = "outcomeMode";
		@ConfigurationParameter(name = PARAM_IS_REGRESSION, mandatory = false, defaultValue = "false")
	    private boolean isRegression;
	    
	    public static final String PARAM_LANGUAGE = "languagecode";
		/**
		 * When the caller sets no language, as the experiment driver does, documents are tagged
		 * en.
		 */
		@ConfigurationParameter(name = PARAM_LANGUAGE, mandatory = true, defaultValue = "en")
		private String language;
		
		private List<String> questions;
		Iterator<String> it;
		int completed=0;


		@Override
	    public boolean initialize(ResourceSpecifier aSpecifier, Map<String, Object> aAdditionalParams)
	        throws ResourceInitializationException
	    {
	        super.initialize(aSpecifier, aAdditionalParams);
			
			// The whole collection is the lines of the first resource returned here.
			Resource res = nextFile();
			
			try (BufferedReader br = new BufferedReader(new InputStreamReader(res.getInputStream()))) {
				questions = new ArrayList<String>();
				
				String line;
				while((line=br.readLine()) !=null){
					questions.add(line);
				}
				it = questions.iterator();
				return true;
				
			} catch (IOException e) {
				
				throw new ResourceInitializationException(e);
			}
	    }

		@Override
		public void getNext(CAS aCAS) throws IOException, CollectionException {
			
			// Expected columns are id, the sentence with the gap written as _____, five answer
			// options, the 1-based number of the correct option, and the error rate.
			// copyOfRange(2, 7) takes columns 2 to 6, so if column 7 holds 3 the solution is
			// answers[2], which is column 4.
			String[] questionElements = it.next().split("\t");
			String id = questionElements[0]; 
			String question = questionElements[1];
			// Prefixing each period with a space makes it a token of its own when the sentence is
			// split on spaces.
			question = question.replace(".", " .");
			String[] answers = Arrays.copyOfRange(questionElements, 2, 6+1);
			String solution= answers[Integer.parseInt(questionElements[7]) -1];
			double errorRate = Double.parseDouble(questionElements[8]);
			
		
			//SENTENCE METADATA
	        DocumentMetaData docMetaData;
			try {
				docMetaData = DocumentMetaData.create(aCAS);
				docMetaData.setDocumentId(id);
		        docMetaData.setDocumentUri(id);
			} catch (CASException | IllegalStateException ex) {
			}
			JCas jcas;
			try {
				jcas = aCAS.getJCas();
			} catch (CASException e) {
				throw new CollectionException(e);
			}
			
			// Each token is written followed by one space, and tokenOffset advances by its length
			// plus one, so annotation offsets match the built text. For "The _____ ." with the
			// solution cat, the tokens span 0-3, 4-7 and 8-9, and tokenOffset ends at 10.
			String[] tokens = question.split(" ");
			
			int tokenOffset = 0;
			
			StringBuilder text = new StringBuilder();
			//iterate over all tokens
			for(String token : tokens){
				if(token.equals("_____")){
					Token tok = new Token(jcas, tokenOffset, tokenOffset+solution.length());
					tok.addToIndexes(jcas);
					Gap gap = new Gap(jcas, tokenOffset, tokenOffset+solution.length());
					text.append(solution + " ");
					tokenOffset += solution.length()+1;
					//set gap information
					gap.setId(Integer.parseInt(id));
					gap.setErrorRate(errorRate);
					gap.setSolutions(new StringArray(jcas, 1));
					gap.setSolutions(0, solution);
					gap.setPrefix("");
					gap.setPostfix("");
					gap.addToIndexes();
					//Set the text classification unit/gap candidate and outcome
			        TextClassificationUnit unit = new TextClassificationUnit(jcas, gap.getBegin(), gap.getEnd());
			        unit.addToIndexes();
			        TextClassificationOutcome outcome = new TextClassificationOutcome(jcas, gap.getBegin(), gap.getEnd());
			        // The error rate becomes either a regression value or a class label; a rate
			        // that the classification step rejects surfaces as an IOException.
			        if(isRegression){
			        	outcome.setOutcome(TestReaderUtil.setRegressionOutcome(errorRate));
			        }
			        else{
			        	try {
							outcome.setOutcome(TestReaderUtil.setClassificationOutcome(errorRate));
						} catch (ArgumentOutsideDomainException e) {
							throw new IOException(e);
						}
			        }
			        outcome.addToIndexes();
			        for(String answer : answers){
						//every answer option becomes a candidate for the gap
						GapCandidate cand = new GapCandidate(jcas, gap.getBegin(), gap.getEnd());
				        cand.setCandidateWord(answer);
				        cand.addToIndexes();
					}
				
				}else{
					Token tok = new Token(jcas, tokenOffset, tokenOffset+token.length());
					tok.addToIndexes(jcas);
					text.append(token + " ");
					tokenOffset += token.length()+1;
				}
				
			}
			// tokenOffset - 1 drops the trailing space, so the sentence ends where the trimmed
			// text ends (9 in the example above).
			Sentence sent = new Sentence(jcas, 0, tokenOffset - 1);
		    sent.addToIndexes(jcas);
			jcas.setDocumentText(text.toString().trim());
		    jcas.setDocumentLanguage(language);
		    
			completed++;
		}

		
		@Override
		public boolean hasNext() {
			return it.hasNext();
		}


		@Override
		public Progress[] getProgress() 
		{
			// The total is the number of lines loaded in initialize, so progress reaches it once
			// every line has been read.
			return new Progress[] { new ProgressImpl(completed, questions.size(),
					"file") };
		}

}
