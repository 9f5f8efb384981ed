/*
 * Tests TRF2 on a folder laid out as it reads it: DPE and Inr element lists, plus a kmerScores
 * file and an out.rap file for each isoform. The first test reads the result lines that TRF2.main
 * prints, and the second reads the combined GTT scores. The third calls the statistics and string
 * helpers directly on small oligo arrays, whose ranks are traced in the comments.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TRF2Test {
	private static final Vector<String> DPE = new Vector<>(List.of("AGACGT", "GGTCGT"));
	private static final Vector<String> INR = new Vector<>(List.of("TCAGTA"));

	/** The DPE elements lead both kinds of file, on either strand; the 16.10.13 file would add two probes. */
	private static String folder(Path dir) throws Exception {
		Files.writeString(dir.resolve("dpe_elements_sort_uniq.txt"), "#DPE\nAGACGT\nGGTCGT\n");
		Files.writeString(dir.resolve("initiator.txt"), "#Inr\nTCAGTA\n");
		for (String isoform : new String[] {"long", "short", "TNT"}) {
			Path sub = Files.createDirectories(dir.resolve("output_files").resolve(isoform));
			Files.writeString(sub.resolve("a_kmerScores_6.txt"), "CCAAAC\t6\nAGACGT\t9\nACGTCT\t8.5\nCGAGTT\t8\nCCAAAA\t7\n"
					+ "CCAACA\t5\nTCAGTA\t4\nCCAACC\t3\nCCACAA\t2\nCCACAC\t1\n");
			Files.writeString(sub.resolve("a_out.rap"), "CCAGACGTCCAC\t9\nCCCCGGTCGTCC\t8\nCCACCCACCCAA\t7\nCCACCCACCCAC\t6\n"
					+ "TTCAGTACCCAA\t5\nCCACCCACCCCA\t4\nCCACCCACCCCC\t3\nCCACCCACCAAA\t2\nCCACCCACCAAC\t1\nCCACCCACCACA\t0.5\n");
			Files.writeString(sub.resolve("b_16.10.13_out.rap"), "CCCCCCCCCCCC\t1.0\nAAAAGGTCGTAA\t0.1\n");
		}
		return dir.toString() + "/";
	}

	@Test
	void enrichmentOfElementsPerIsoformAndType(@TempDir Path dir) throws Exception {
		String out = Captured.out(() -> TRF2.main(new String[] {folder(dir)}));
		List<String> results = out.lines().filter(l -> l.startsWith("\t")).toList();
		// Six result lines: two file kinds in each of three isoforms.
		assertEquals(6, results.size(), out);
		for (String line : results) {
			String[] values = line.split("\t");
			assertEquals(5, values.length, line);
			// KS of the DPE elements at ranks 1 and 2 of 10: 1 - 2/10.
			assertEquals(0.8, Double.parseDouble(values[1]), 1e-12);
			assertTrue(Double.parseDouble(values[3]) < 0.05, line);
		}
		assertTrue(out.contains("sample = 2 out of 10"), out);
		// No "out of 12" means the b_16.10.13 file is never counted.
		assertFalse(out.contains("out of 12"), out);
	}

	@Test
	void gttSixmersCombinedByRankWeight(@TempDir Path dir) throws Exception {
		String path = folder(dir);
		List<String> lines = Captured.out(() -> TRF2.GTT_analysis(path)).lines().toList();
		assertEquals("CGAGTT\t12.8", lines.get(lines.indexOf("Combined long") + 1));
		assertEquals("CGAGTT\t16.0", lines.get(lines.indexOf("Combined short") + 1));
		// The three isoform files are identical, yet CGAGTT's combined scores differ, so the
		// weighting differs by isoform.
		assertEquals("CGAGTT\t32.0", lines.get(lines.indexOf("Combined TNT") + 1));
	}

	@Test
	void elementStatistics() throws Exception {
		String both = "AGACGTTCAGTA";
		TRF2.oligo[] oligos = {new TRF2.oligo(both, 4), new TRF2.oligo("CCCCCC", 3), new TRF2.oligo("TCAGTACC", 2), new TRF2.oligo("AGACGT", 1)};
		// Ranks 1 and 4 of 4: 1/2 - 1/4.
		assertEquals(0.25, new TRF2().calcKS(oligos, DPE, null), 1e-12);
		NormalDistribution normal = new NormalDistribution(0, 1);
		// Ranks 1 and 4 of 4 against rank 1 among the three holding either list.
		assertEquals(normal.cumulativeProbability((5 - 5) / Math.sqrt(20 / 12.0)), TRF2.calcMann(oligos, DPE, null), 1e-12);
		// The expected rank sum is n1(N+1)/2, with variance n1n2(N+1)/12: 2·5/2 = 5 over 20/12
		// here, then 1·4/2 = 2 over 8/12.
		assertEquals(normal.cumulativeProbability((1 - 2) / Math.sqrt(8 / 12.0)), TRF2.calcMann(oligos, DPE, INR), 1e-12);

		// ACGTCT is the other strand of AGACGT, so a match on either strand counts.
		assertTrue(TRF2.contains("AAACGTCTAA", DPE, null));
		// With a second list both lists must appear: this string lacks an Inr, and the next one
		// holds TACTGA, the Inr's other strand.
		assertFalse(TRF2.contains("AGACGTCC", DPE, INR));
		assertTrue(TRF2.contains("AGACGTTACTGA", DPE, INR));
		// AGACGT and ACGTCT overlap here, and each is counted once.
		assertEquals(2, TRF2.count("AGACGTCT", DPE));
		String spaced = "TCAGTA" + "C".repeat(23) + "AGACGT";
		assertEquals(0, TRF2.spacing(spaced, DPE, INR));
		// AGACGT starts 29 bases after TCAGTA; CAGACG in the second call starts at 28.
		assertEquals(1, TRF2.spacing(spaced + "C", new Vector<>(List.of("CAGACG")), INR));
		TRF2.oligo[] counted = {new TRF2.oligo("AGACGTAGACGT", 3), new TRF2.oligo("AGACGT", 2), new TRF2.oligo("CCCCCC", 1)};
		// DPE counts of 2, 1 and 0 fall with the scores 3, 2 and 1, a perfect correlation.
		assertEquals(1.0, TRF2.calcCorr(counted, DPE), 1e-12);

		Vector<String> functional = TRF2.createFunctional();
		assertEquals(144, new HashSet<>(functional).size());
		String pwm = Captured.out(() -> TRF2.printAsPWM(functional));
		List<String[]> rows = pwm.lines().map(l -> l.split("\t")).toList();
		assertEquals(4, rows.size());
		// Each of the six position columns from index 2 sums to 1.
		for (int column = 2; column < 8; column++) {
			double sum = 0;
			for (String[] row : rows)
				sum += Double.parseDouble(row[column]);
			assertEquals(1.0, sum, 1e-9);
		}
	}
}
