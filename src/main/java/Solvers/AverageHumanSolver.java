package Solvers;

import calreLin.SolvingExperiments;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * The mean of a result matrix: a row per participant, 1 where the gap was solved, 0 where not.
 */
public class AverageHumanSolver {

	public static double calcMeanScore(String resultMatrixFile) throws IOException {
		return SolvingExperiments.getMean(Files.readAllLines(Paths.get(resultMatrixFile)).stream()
				.flatMap(line -> Arrays.stream(line.trim().split("\\s+"))).filter(value -> !value.isEmpty())
				.mapToDouble(Double::parseDouble).toArray());
	}
}
