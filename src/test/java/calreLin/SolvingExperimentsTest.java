/*
 * Runs the solving experiments end to end on tiny hand-made data. setUp writes Web1T vocabularies
 * into the workspace and a C-test and a cloze file into a temporary folder. It also sends
 * System.out to a buffer so tests can compare the printed accuracy lines; restore brings back the
 * console after each test. The expected accuracies follow from tracing the fixed counts, scores
 * and concepts through the solvers.
 */
package calreLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.tudarmstadt.ukp.dkpro.core.api.resources.DkproContext;
import de.tudarmstadt.ukp.dkpro.tc.api.type.TextClassificationOutcome;
import edu.berkeley.nlp.lm.io.MakeKneserNeyArpaFromText;
import edu.berkeley.nlp.lm.io.MakeLmBinaryFromArpa;
import esa.EsaIndexBuilder;
import io.ClozeReaderTC;
import io.SentenceCandidate;
import io.TestReaderUtil.TestType;
import Solvers.AverageHumanSolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.math.ArgumentOutsideDomainException;
import org.apache.uima.fit.factory.CollectionReaderFactory;
import org.apache.uima.fit.pipeline.JCasIterable;
import org.apache.uima.fit.util.JCasUtil;
import org.apache.uima.jcas.JCas;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SolvingExperimentsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	String dir;
	PrintStream console = System.out;
	ByteArrayOutputStream out = new ByteArrayOutputStream();

	// the correct option is not the first, so a solver that ignores its scores fails
	static final String CLOZE = "1\tThe cat sat on the _____.\that\tsky\tmat\trun\tthe\t3\t0.25\n"
			+ "2\tThey _____ home.\tgo\tcat\twent\tcar\tthen\t3\t0.75\n3\tA _____ b.\tfoo\tbar\tbaz\tqux\tquux\t1\t0.1\n";

	// gaps: cat (seen ca), they (th), zebra (ze, no candidate), then (th, also accepts they)
	static final String CTEST = "The\ncat\tca\t0.5\nsat\n.\n\nso\nthey\tth\t0.2\nleft\n.\n\na\nzebra\tze\t0.9\nran\n.\n\n"
			+ "and\nthen\tth\t0.4\tthey\n?\n";

	/**
	 * An absolute path is used as given and any other is taken under the temporary folder; parent
	 * folders are created and the file's path is returned.
	 */
	String write(String path, String content) throws Exception {
		File file = new File(path.startsWith("/") ? path : dir + path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes("UTF-8"));
		return file.getPath();
	}

	@Before
	public void setUp() throws Exception {
		dir = tmp.getRoot() + "/";
		String web1t = new DkproContext().getWorkspace("web1t").getPath();
		// Placed where MostFrequentCandidateSolver reads for a language: <web1t
		// workspace>/en/1gms/vocab.
		write(web1t + "/en/1gms/vocab", "the\t100\nthen\t50\nthey\t80\ncat\t10\ncar\t40\ncap\t5\nmat\t200\n");
		// usen begins with the seen part "us" but does not end with it
		write(web1t + "/de/1gms/vocab", "haus\t30\nmaus\t20\nlaus\t5\nusen\t1000\n");
		write("ctest/en/t1.txt", CTEST);
		write("cloze.csv", CLOZE);
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void restore() {
		System.setOut(console);
	}

	@Test
	public void startPrintsIntoAFolderNamedByDayAnd24HourTime() throws Exception {
		String time = new SimpleDateFormat("MM_dd_HH:mm").format(new Date());
		PrintStream before = System.out;
		try {
			// no data lies at main's own paths here: it stops at the first result matrix
			SolvingExperiments.main(new String[0]);
			fail();
		} catch (NoSuchFileException e) {
			assertTrue(e.getMessage().endsWith("Ctest_en_Spz_SoSe2014/resultMatrix"));
		}
		// main must hand back System.out unchanged even when it throws, here the capture stream
		// set in setUp.
		assertTrue(before == System.out);
		File results = new File("src/main/resources/candidateAmbiguityResults_" + time + "/AllSolvingResults.txt");
		// Deleting the file and then its folder fails unless main left nothing else there.
		assertTrue(results.delete() && results.getParentFile().delete());
	}

	@Test
	public void statistics() {
		double[] data = { 1, 2, 3, 4 };
		assertEquals(2.5, SolvingExperiments.getMean(data), 1e-9);
		// Population variance: the squared deviations 2.25, 0.25, 0.25, 2.25 sum to 5, and 5 / 4
		// gives 1.25.
		assertEquals(1.25, SolvingExperiments.getVariance(data), 1e-9);
		assertEquals(Math.sqrt(1.25), SolvingExperiments.getStdDev(data), 1e-9);
	}

	@Test
	public void sentenceCandidatesOrderHighestFirstThenBySentence() {
		List<SentenceCandidate> list = Arrays.asList(new SentenceCandidate("b", -1), new SentenceCandidate("c", -3),
				new SentenceCandidate("a", -1), new SentenceCandidate("d", 0));
		Collections.sort(list);
		assertEquals("[d\t0.0, a\t-1.0, b\t-1.0, c\t-3.0]", list.toString());
	}

	@Test
	public void humanMeanOverAllParticipantsAndGaps() throws Exception {
		// The doubled space still splits cleanly, so six values with five ones give 5/6.
		assertEquals(5.0 / 6, AverageHumanSolver.calcMeanScore(write("resultMatrix", "1 1 0\n1  1 1\n")), 1e-9);
	}

	List<String> outcomes(boolean regression) throws Exception {
		List<String> outcomes = new ArrayList<String>();
		for (JCas jcas : new JCasIterable(CollectionReaderFactory.createReaderDescription(ClozeReaderTC.class,
				ClozeReaderTC.PARAM_SOURCE_LOCATION, dir + "cloze.csv", ClozeReaderTC.PARAM_IS_REGRESSION, regression)))
			outcomes.add(JCasUtil.selectSingle(jcas, TextClassificationOutcome.class).getOutcome());
		return outcomes;
	}

	@Test
	public void readerOutcomes() throws Exception {
		assertEquals(Arrays.asList("0.25", "0.75", "0.1"), outcomes(true));
		// Each class includes its lower bound, so 0.25 is easy and 0.75 is veryDifficult.
		assertEquals(Arrays.asList("easy", "veryDifficult", "veryEasy"), outcomes(false));
		write("cloze.csv", "1\tA _____.\ta\tb\tc\td\te\t1\t1.5\n");
		try {
			outcomes(false);
			fail();
		} catch (Exception e) {
			// Walks the cause chain to the domain error; if none is there, e turns null and the
			// next getCause throws, failing the test.
			while (!(e.getCause() instanceof ArgumentOutsideDomainException))
				e = (Exception) e.getCause();
		}
	}

	@Test
	public void mostFrequentCandidateSolvingOfCtestsAndPrefixTests() throws Exception {
		write("prefix/de/p1.txt", "das\nmaus\taus\t0.3\nund\nhaus\tus\t0.1\n");
		SolvingExperiments.runMostFrequentCandidateSolving("en", TestType.ctest, dir + "ctest/en", dir);
		SolvingExperiments.runMostFrequentCandidateSolving("de", TestType.prefix, dir + "prefix/de", dir);
		// In English, cat picks car (40 over 10 and 5), they and then both pick they (80 over 50),
		// and zebra gets no candidate; in German, maus and haus both pick haus (30 over 20 and 5).
		assertEquals("Run mfc solving for en ctest \nAccuracy: 0.5 (2 of 4 gaps solved)\n"
				+ "Run mfc solving for de prefix \nAccuracy: 0.5 (1 of 2 gaps solved)\n", out.toString());
		// A count of 2 for they shows that the is left out, so the length window used here admits
		// no difference of one.
		assertEquals(Arrays.asList("t1.txt\t1\tcat\tcar\t3", "t1.txt\t2\tthey\tthey\t2", "t1.txt\t3\tzebra\t\t0",
				"t1.txt\t4\tthen\tthey\t2"), Files.readAllLines(new File(dir, "MostFrequentCandidateSolver_en.txt").toPath()));
	}

	@Test
	public void mostFrequentCandidateClozeSolvingKeepsTheFirstOfEqualCounts() throws Exception {
		SolvingExperiments.runMostFrequentCandidateClozeSolving("en", dir + "cloze.csv", dir);
		// mat (200) and then (50) lead the first two items; the third item's options all count 0,
		// so the stable sort keeps the first.
		assertTrue(out.toString().endsWith("Accuracy: 0.6666666666666666 (2 of 3 gaps solved)\n"));
	}

	@Test
	public void lmBasedSolvingTakesTheBestScoredSentenceAndLeavesOutUnscored() throws Exception {
		// Gap 1: cat scores -2 and beats car at -5. Gap 2: then scores -1 and beats they at -3.
		// Gap 4's sentences are missing, so all its candidates drop out and the choice is empty.
		write("en_ctest.txt", "The cat sat .\t-2.0\nThe car sat .\t-5.0\nso they left .\t-3.0\nso then left .\t-1.0\n");
		SolvingExperiments.runLmBasedSolving("en", TestType.ctest, dir + "ctest/en", dir, dir);
		assertTrue(out.toString().endsWith("Accuracy: 0.25 (1 of 4 gaps solved)\n"));
		assertEquals("t1.txt\t1\tcat\tcat\t3", Files.readAllLines(new File(dir, "LmBasedTestSolver_en.txt").toPath()).get(0));
	}

	@Test
	public void lmBasedClozeSolvingWithABerkeleyBinary() throws Exception {
		// A trigram Kneser-Ney model is built from two sentences, then turned into the binary the
		// solver loads.
		MakeKneserNeyArpaFromText.main(new String[] { "3", dir + "lm.arpa", write("text", "The cat sat on the mat .\nThey went home .\n") });
		MakeLmBinaryFromArpa.main(new String[] { dir + "lm.arpa", dir + "lm.binary" });
		// the third item's candidates are all unknown: the first sentence in order, "A bar b .", wins
		SolvingExperiments.runLmBasedClozeSolving("en", dir + "cloze.csv", dir + "lm.binary");
		assertTrue(out.toString().endsWith("Accuracy: 0.6666666666666666 (2 of 3 gaps solved)\n"));
	}

	@Test
	public void esaBasedClozeSolvingChoosesTheRelatedCandidate() throws Exception {
		// Each file is one concept; mat shares the pets concept with cat, and went shares the
		// travel concept with home.
		write("concepts/pets", "cat mat pet sat");
		write("concepts/hats", "hat head wear");
		write("concepts/travel", "went home house travel");
		EsaIndexBuilder.main(new String[] { dir + "concepts", new DkproContext().getWorkspace("esa") + "/en" });
		SolvingExperiments.runEsaBasedClozeSolving("en", dir + "cloze.csv");
		assertTrue(out.toString().endsWith("Accuracy: 1.0 (3 of 3 gaps solved)\n"));
	}
}
