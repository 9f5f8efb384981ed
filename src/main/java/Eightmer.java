/*
 * Holds a k-mer with its score, count and optional string list; close() calls two k-mers near when
 * they differ in under three positions, aligned or shifted one place.
 */
import java.util.Vector;

class Eightmer {
	String kmer;
	double score;
	int count;
	boolean rep=false;
	Vector<String> list;

	public Eightmer(String i_eightmer, double i_score, int i_count) { 
		kmer = i_eightmer;
		score = i_score;
		count = i_count;
	}
	public Eightmer(String i_eightmer, double i_score, int i_count, Vector<String> i_list) { 
		kmer = i_eightmer;
		score = i_score;
		count = i_count;
		list = i_list;
	}

	public double score() { return score; }
	public int count(){ return count; }
	public Vector<String> list(){ return list; }
	
	public boolean close(Eightmer e) {
		// Example: TACGTACG shifted by one gives ACGTACG, which matches ACGTACGT with zero
		// mismatches.
		if(hamming(kmer,e.kmer)<3 || hamming(kmer,e.kmer.substring(1))<3 || hamming(kmer.substring(1),e.kmer)<3) {
			return true;
		}
		return false;
	}
	
	private int hamming(String s1, String s2) {
		int dist=0;
		// Stops at the shorter length, so extra trailing characters add no mismatches.
		for(int i=0;i<Math.min(s1.length(), s2.length());i++) {
			if(s1.charAt(i)!=s2.charAt(i)) dist++;
		}
		return dist;
	}
}
