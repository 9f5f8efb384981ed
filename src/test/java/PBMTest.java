/*
 * Writes a small probe table, runs PBM.main on it and checks the 6-mer file written beside it,
 * which gives each 6-mer its mean probe score and orders the lines by the sum of those scores.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PBMTest {
	@Test
	void writesMeanScoresOrderedBySummedScore(@TempDir Path dir) throws Exception {
		Path probes = dir.resolve("probes.txt");
		Files.writeString(probes, "sequence\tscore\nAACGTTAC\t2.0\nCCGTTACA\t4.0\nGGGGGG\t5.0\nCGTTACGG\tNA\nCGTTACTT\n");
		PBM.main(new String[] {probes.toString()});
		List<String> lines = Files.readAllLines(dir.resolve("probes.txt_6mers.txt"));
		// CGTTAC sums 6 (mean 3) and so comes before GGGGGG, whose mean of 5 sums to only 5.
		assertEquals(List.of("CGTTAC\t3.0", "GGGGGG\t5.0"), lines.subList(0, 2));
		// Lines with equal sums are compared as sets, since their order is not fixed.
		assertEquals(Set.of("GTTACA\t4.0", "CCGTTA\t4.0"), Set.copyOf(lines.subList(2, 4)));
		assertEquals(Set.of("ACGTTA\t2.0", "AACGTT\t2.0"), Set.copyOf(lines.subList(4, 6)));
		// Six lines in all, so the rows scored NA or with no score add no 6-mer.
		assertEquals(6, lines.size());
	}
}
