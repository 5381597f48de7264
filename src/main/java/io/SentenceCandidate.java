/*
 * Pairs a sentence with its probability and orders such pairs so that sorting puts the most
 * probable sentence first.
 */
package io;

public class SentenceCandidate implements Comparable<SentenceCandidate>{
	
	private String sentence;
	
	private double probability;
	
	
	/**
	 * compareTo puts higher probabilities first.
	 */
	public SentenceCandidate(String sentence, double probability) {
		this.sentence = sentence;
		this.probability = probability;
	}
	
	
	

	public String getSentence() {
		return sentence;
	}




	public double getProbability() {
		return probability;
	}




	@Override
	public int compareTo(SentenceCandidate c2) {
		
		//order by decreasing probability, ties by sentence
		
		if(this.getProbability() == c2.getProbability()){
			if(this.getSentence().equals(c2.getSentence()))
				return 0;
			// Equal probabilities fall back to String order, so two candidates compare as 0 only
			// when both fields match.
			return getSentence().compareTo(c2.getSentence());
		}
			
		
		if(this.getProbability() > c2.getProbability())
			return -1;
		
		return 1;
				
	}
	
	@Override
	public String toString(){
		return sentence + "\t" + probability;
		
	}
	
}
