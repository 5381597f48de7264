package io;

import org.apache.commons.math.ArgumentOutsideDomainException;

/**
 * Shared by the test readers: the kinds of test and the outcome of a gap from its error rate.
 */
public class TestReaderUtil {

	public enum TestType { ctest, prefix }

	public static String setRegressionOutcome(double errorRate) {
		return String.valueOf(errorRate);
	}

	/**
	 * Four difficulty classes in steps of 0.25; an error rate outside 0..1 throws.
	 */
	public static String setClassificationOutcome(double errorRate) throws ArgumentOutsideDomainException {
		if (errorRate < 0 || errorRate > 1)
			throw new ArgumentOutsideDomainException(errorRate, 0, 1);
		if (errorRate < 0.25)
			return "veryEasy";
		if (errorRate < 0.5)
			return "easy";
		if (errorRate < 0.75)
			return "difficult";
		return "veryDifficult";
	}
}
