/*
 * Drives Mitomi2.main on small oligo and data files in a temporary folder and checks the files it
 * writes, whose names join the data file, the ratio column and the averaging mode. The arguments
 * are the oligo file, the data file, the ratio column, 0 for average or 1 for median, and o or m.
 * The write helper builds the shared inputs and scores reads a kmerScores file back into a map, so
 * each test starts from the same rows.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Mitomi2Test {
	/** Replicates of AAAAAAAA, a row with nan in the chamber column, and the best probe last. */
	private static String[] write(Path dir) throws Exception {
		// Oligo ids map to sequences; id 3, CCCCCCCC, appears only on the nan row, so its absence
		// from the rap, med and exp files shows that such rows are dropped.
		Files.writeString(dir.resolve("oligos.txt"), "1\tAAAAAAAA\n2\tACGGAT\n3\tCCCCCCCC\n4\tTACGGTACGG\n");
		Files.writeString(dir.resolve("data.txt"), "id\tprotein\tdna\tcol3\tchamber\tratio\n"
				+ "1\t1\t1\t1\t1\t1.0\n2\t1\t1\t1\t1\t4.0\n3\t1\t1\t1\tnan\t100\n1\t1\t1\t1\t1\t3.0\n4\t1\t1\t1\t1\t8E0\n");
		// Column 5 is the ratio column, counting from 0.
		return new String[] {dir.resolve("oligos.txt").toString(), dir.resolve("data.txt").toString(), "5"};
	}

	private static Map<String, Double> scores(Path file) throws Exception {
		Map<String, Double> map = new HashMap<>();
		for (String line : Files.readAllLines(file))
			map.put(line.split("\t")[0], Double.parseDouble(line.split("\t")[1]));
		return map;
	}

	@Test
	void averageOfOneRunRanksEveryValidProbe(@TempDir Path dir) throws Exception {
		String[] a = write(dir);
		Mitomi2.main(new String[] {a[0], a[1], a[2], "0", "o"});
		String base = "data.txt_5_average";
		assertEquals(16, dir.toFile().list((d, name) -> name.startsWith(base)).length);
		// The rap file keeps each replicate as its own line, sorted by ratio from highest down,
		// and 8E0 is read as 8.0.
		assertEquals(List.of("TACGGTACGG\t8.0", "ACGGAT\t4.0", "AAAAAAAA\t3.0", "AAAAAAAA\t1.0"),
				Files.readAllLines(dir.resolve(base + "_out.rap")));
		// The med file has one line per sequence, and AAAAAAAA's replicates of 1.0 and 3.0 give
		// 2.0.
		assertEquals(Set.of("AAAAAAAA\t2.0", "ACGGAT\t4.0", "TACGGTACGG\t8.0"),
				Set.copyOf(Files.readAllLines(dir.resolve(base + "_out.med"))));
		// The exp file numbers the kept rows by rank, not by oligo id.
		assertEquals("ID\tSignalMean\n1\t8.0\n2\t4.0\n3\t3.0\n4\t1.0\n", Files.readString(dir.resolve(base + "_out.exp")));
		Map<String, Double> fourmers = scores(dir.resolve(base + "_kmerScores_4.txt"));
		// ACGG is in the probes of ratio 4 and 8, twice in the second; CCGT, its other strand, is left out.
		assertEquals(6.0, fourmers.get("ACGG"));
		assertEquals(null, fourmers.get("CCGT"));
	}

	@Test
	void medianAndMultipleCountsDifferFromAverageOfOne(@TempDir Path dir) throws Exception {
		String[] a = write(dir);
		Mitomi2.main(new String[] {a[0], a[1], a[2], "1", "o"});
		// The median of 4 and 8 is read at index 2/2, the upper one.
		assertEquals(8.0, scores(dir.resolve("data.txt_5_median_kmerScores_4.txt")).get("ACGG"));
		Mitomi2.main(new String[] {a[0], a[1], a[2], "0", "m"});
		// With m, both ACGG copies in TACGGTACGG count: (4 + 8 + 8) / 3.
		assertEquals(20.0 / 3, scores(dir.resolve("data.txt_5_average_kmerScores_4.txt")).get("ACGG"), 1e-9);
	}

	@Test
	void fiveFieldRowsServeAnEarlierIndex(@TempDir Path dir) throws Exception {
		String[] a = write(dir);
		Files.writeString(dir.resolve("data.txt"), "id\tprotein\tdna\tcol3\tchamber\n1\t1\t1\t1\t2.0\n2\t1\t1\t1\t4.0\n");
		Mitomi2.main(new String[] {a[0], a[1], "4", "0", "o"});
		// These rows have five fields, so column 4 carries the ratio and the output name takes 4.
		assertEquals(List.of("ACGGAT\t4.0", "AAAAAAAA\t2.0"), Files.readAllLines(dir.resolve("data.txt_4_average_out.rap")));
	}

	@Test
	void fourArgumentsPrintTheUsage(@TempDir Path dir) throws Exception {
		String[] a = write(dir);
		String out = Captured.out(() -> Mitomi2.main(new String[] {a[0], a[1], a[2], "0"}));
		assertTrue(out.startsWith("Wrong parameters. Usage:"), out);
		// No rap file shows that the run stopped after printing the usage.
		assertEquals(0, dir.toFile().list((d, name) -> name.endsWith(".rap")).length);
	}
}
