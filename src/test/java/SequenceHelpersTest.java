import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SequenceHelpersTest {
	@Test
	void reverseComplementsAndKmerStrings() {
		assertEquals("CGTT", PBM.reverse("AACG"));
		assertEquals("CGTT", Mitomi2.reverse("AACG"));
		assertEquals("CGTT", SELEX.reverse("AACG"));
		assertEquals("ACTT", TRF2.reverse("AAGT"));
		// rc drops what is not A, C, G or T, where reverse writes 'E'.
		assertEquals("CGTT", Mitomi2.rc("AANCG"));
		assertEquals("CGETT", Mitomi2.reverse("AANCG"));
		assertEquals("GC", SELEX.getString(6, 2));
	}
}
