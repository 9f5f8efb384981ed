/*
 * Checks SELEX end to end on two tiny FASTQ cycles, then checks its helpers one at a time. The
 * main run takes k, the barcode, the read length, three output paths, the seed k-mer and one FASTQ
 * file per cycle. It writes k-mer counts, strand-merged counts and one PWM per cycle. The helper
 * test builds a Markov background from pair counts, derives an expected count from it, and writes
 * the BEEML and ratio exports under a barcode prefix.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SELEXTest {
	private static String fastq(String... reads) {
		StringBuilder sb = new StringBuilder();
		for (String read : reads)
			sb.append("@r\n").append(read).append("\n+\n").append("I".repeat(read.length())).append("\n");
		return sb.toString();
	}

	@Test
	void countsFoldsAndBuildsPwmsOverCycles(@TempDir Path dir) throws Exception {
		String barcode = "ACGTAC";
		// Cycle 0 holds GATT once, and every one-letter variant of the seed GATT, so no ratio is 0/0.
		String[] variants = {"AATT", "CATT", "TATT", "GCTT", "GGTT", "GTTT", "GAAT", "GACT", "GAGT", "GATA", "GATC", "GATG"};
		String[] cycle0 = new String[variants.length + 1];
		for (int i = 0; i < variants.length; i++)
			cycle0[i] = barcode + "AAAA" + variants[i] + "AAAA";
		cycle0[variants.length] = barcode + "AAAAGATTAAAA";
		Files.writeString(dir.resolve("c0.fq"), fastq(cycle0));
		Files.writeString(dir.resolve("c1.fq"), fastq(barcode + "AAAAGATTAAAA", barcode + "AAAAGATTAAAA",
				"TTTTTTGATTGATTGATT", barcode + "GATTGATT", barcode + "AAAANATTAAAA"));
		String[] args = {"4", barcode, "18", "counts.txt", "rc.txt", "pwm.txt", "GATT", "c0.fq", "c1.fq"};
		for (int i = 3; i < args.length; i++)
			if (i != 6) args[i] = dir.resolve(args[i]).toString();
		String out = Captured.out(() -> SELEX.main(args));
		assertTrue(out.contains("Top kmer (cycle 1) = GATT\t"), out);

		Map<String, String[]> counts = new HashMap<>();
		for (String line : Files.readAllLines(dir.resolve("counts.txt")))
			counts.put(line.split("\t")[0], line.split("\t"));
		assertEquals("1", counts.get("GATT")[1]);
		// GATT's cycle 1 count of 2 comes only from the two full-length barcoded reads; the read
		// with no barcode and the 14-base read would each have added more.
		assertEquals("2", counts.get("GATT")[3]);

		List<String> rc = Files.readAllLines(dir.resolve("rc.txt"));
		int columns = rc.get(0).split("\t").length;
		for (String line : rc)
			assertEquals(columns, line.split("\t").length, line);
		String[] pair = rc.stream().filter(l -> l.startsWith("AATC\tGATT\t")).findFirst().get().split("\t");
		// The AATC and GATT line adds the counts of both strands: AATC's own counts plus GATT's 1
		// in cycle 0 and 2 in cycle 1.
		assertEquals(Integer.parseInt(counts.get("AATC")[1]) + 1, Integer.parseInt(pair[2]));
		assertEquals(Integer.parseInt(counts.get("AATC")[3]) + 2, Integer.parseInt(pair[4]));

		List<String> pwm = Files.readAllLines(dir.resolve("pwm.txt"));
		// There are four rows per cycle, one per base, and each of the four position columns sums
		// to 1.
		assertEquals(8, pwm.size());
		for (int cycle = 0; cycle < 2; cycle++)
			for (int column = 1; column <= 4; column++) {
				double sum = 0;
				for (int row = 0; row < 4; row++)
					sum += Double.parseDouble(pwm.get(4 * cycle + row).split("\t")[column]);
				assertEquals(1.0, sum, 1e-9);
			}
	}

	@Test
	void fewerThanNineArgumentsPrintTheUsage() throws Exception {
		String out = Captured.out(() -> SELEX.main(new String[] {"4", "ACGTAC", "18", "a", "b", "c", "GATT", "c0.fq"}));
		assertTrue(out.startsWith("Usage: "), out);
	}

	@Test
	void backgroundModelAndExports(@TempDir Path dir) throws Exception {
		// 2-mers are indexed first letter lowest: AA = 0, AC = 4, AG = 8, AT = 12.
		int[] pairs = new int[16];
		pairs[0] = 3;
		pairs[4] = 1;
		double[][] mm = SELEX.markovModel(1, pairs);
		// The row for A matches one added to each pair count: 3+1, 1+1, 0+1 and 0+1, over 8; C has
		// no pairs, so its row is uniform.
		assertArrayEquals(new double[] {4 / 8.0, 2 / 8.0, 1 / 8.0, 1 / 8.0}, mm[0], 1e-12);
		assertArrayEquals(new double[] {0.25, 0.25, 0.25, 0.25}, mm[1], 1e-12);
		int[] singles = {10, 0, 0, 0};
		// Index 4 is AC, so the estimate is A's count of 10 times the 2/8 chance of C after A.
		assertEquals(10 * 2 / 8.0, SELEX.getEst(4, 2, mm, singles), 1e-12);

		String[] barcodes = {dir.resolve("b").toString()};
		Vector<HashMap<String, Integer>> counts1 = new Vector<>(List.of(new HashMap<>(Map.of("GATT", 5))));
		Vector<HashMap<String, Integer>> counts2 = new Vector<>(List.of(new HashMap<>(Map.of("ACGT", 2))));
		SELEX.printForBeeml(barcodes, counts1, counts2, 4);
		// Each export line holds the k-mer, its reverse complement and its count; ACGT is its own
		// complement.
		assertEquals("GATT\tAATC\t5\n", Files.readString(dir.resolve("b_4_0_beeml.txt")));
		assertEquals("ACGT\tACGT\t2\n", Files.readString(dir.resolve("b_4_1_beeml.txt")));

		SELEX.Kmer[][] kmers = new SELEX.Kmer[1][4];
		String letters = "ACGT";
		for (int i = 0; i < 4; i++) {
			kmers[0][i] = new SELEX.Kmer(letters.substring(i, i + 1), 2, 6, 4, 8);
			kmers[0][i].freq0 = (i + 1) / 8.0;
			kmers[0][i].freq1 = 0.001;
		}
		SELEX.printRatios(barcodes, kmers, new int[1][4], 1);
		assertEquals(4, Files.readAllLines(dir.resolve("b_1_0_ratio.txt")).size());
		List<String> folded = Files.readAllLines(dir.resolve("b_1_1_ratio.txt"));
		// Each pair once: G with C, T with A; the last columns are the strands' frequency ratios.
		assertEquals(List.of("G\tC\t2.0\t0.0\t0.0\t4\t8\t1.5\t1.0", "T\tA\t2.0\t0.0\t0.0\t4\t8\t4.0\t1.0"), folded);
	}
}
