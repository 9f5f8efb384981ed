/*
 * Counts k-mers in the sequence line of each four-line read record, with one file per selection
 * cycle, and writes enrichment tables and position weight matrices from those counts. main reads
 * each cycle file through readFile into an array indexed by the base-4 code that getInt and
 * getString convert between. It also fits a Markov model on 4-mers of cycle 0, then passes the
 * shared counts array to printCounts, printCountsRC and printPWM. A frequency is a count over that
 * cycle's total, and a ratio compares a later cycle with the previous one or with cycle 0.
 */
import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Pattern;

public class SELEX
{
	// Compiled once: readFile tests every k-mer of every read against it.
	private static final Pattern ACGT = Pattern.compile("[ACGT]+");
 	/**
 	 * Holds one k-mer's counts in two rounds, both alone and with its reverse complement folded
 	 * in. The constructor derives both ratios, while the freq fields stay 0 until other code sets
 	 * them.
 	 */
 	public static class Kmer {
 		String str;
 		int count0, count1;
 		int count0RC, count1RC;
 		double freq0, freq1;
 		double freq0RC, freq1RC;
 	 	double ratio;
 	 	double ratioRC;
 	 	/**
 	 	 * Orders k-mers by ratio from high to low. The method never returns 0, so two k-mers with
 	 	 * equal ratios each compare as greater than the other.
 	 	 */
 	 	public static class KmerCompare implements Comparator<Kmer> {
 	 		public int compare (Kmer kmer1, Kmer kmer2) {
 	 			if (kmer1.ratio > kmer2.ratio) {
 	 				return -1;
 	 			}
 				return 1;
 	 		}
 	 	}
 	 	/**
 	 	 * Same descending order as KmerCompare, but on ratioRC.
 	 	 */
 	 	public static class KmerRCCompare implements Comparator<Kmer> {
 	 		public int compare (Kmer kmer1, Kmer kmer2) {
 	 			if (kmer1.ratioRC > kmer2.ratioRC) {
 	 				return -1;
 	 			}
 				return 1;
 	 		}
 	 	}
 	 	/**
 	 	 * The ratio is the round-1 count over the round-0 count in double arithmetic, so counts 10
 	 	 * and 2 give 5.0; a zero count0 gives Infinity, or NaN when both counts are zero.
 	 	 */
 	 	public Kmer(String str, int count0, int count1, int count0RC, int count1RC) {
 	 		this.str = str;
 	 		this.count0 = count0;
 	 		this.count1 = count1;
 	 		this.count0RC = count0RC;
 	 		this.count1RC = count1RC;
 	 		this.ratio = (double)count1/(double)count0;
 	 		this.ratioRC = (double)count1RC/(double)count0RC;
 	 	}
 	}
    /**
     * Builds an order-letter transition table whose row is the code of the preceding order letters
     * and whose column is the code of the next letter. counts must be indexed by getInt of
     * (order+1)-mers, as readFile returns with k = order+1.
     */
    public static double [][] markovModel(int order, int [] counts) {
    	double [][] mm = new double [(int)Math.pow(4,order)][4];
 		// Each (order+1)-mer code is split into its first order letters and its last letter; with
 		// order 1, i=6 is "GC", so counts[6] goes to row 2 (G), column 1 (C).
 		for (int i = 0; i < Math.pow(4,order+1); i++) {
 			mm[getInt(getString(i,order+1).substring(0,order))][getInt(getString(i,order+1).charAt(order))]+=counts[i];
 		}
 		// One pseudocount per cell keeps every probability above zero, and an empty row becomes
 		// 0.25 each; counts 3,0,1,0 become 4,1,2,1 over 8, that is 0.5, 0.125, 0.25, 0.125.
 		for (int i = 0; i < Math.pow(4,order); i++) {
 			double tot=0;
 			for (int j = 0; j < 4; j++) tot+=(mm[i][j]+1);
			for (int j = 0; j < 4; j++) mm[i][j]=(mm[i][j]+1)/tot;
		}
    	return mm;
    }
    /**
     * Estimates the count of k-mer code j as the count of its first order letters times mm's
     * probability of each later letter given the order letters before it. The order is recovered
     * as log base 4 of mm.length, so 64 rows give 3, and counts must then be indexed by 3-letter
     * codes.
     */
    public static double getEst(int j, int k, double [][] mm, int [] counts) {
    	String kmer = getString(j,k);
 		int order = (int)(Math.log(mm.length)/Math.log(4.));
 		double rc = counts[getInt(kmer.substring(0,order))];
 		for (int i = order; i < k; i++) {
 			rc*=mm[getInt(kmer.substring(i-order,i))][getInt(kmer.charAt(i))];
 		}
 		return rc;
   }
	
	private static int [] readFile(String f, String barcode, int k, int length) throws IOException {
		System.out.println("Reading "+f);
		int count = 0;
		DataInputStream dis;
		dis = new DataInputStream(new BufferedInputStream(new FileInputStream(f)));
		int [] counts = new int [(int)Math.pow(4, k)];
		// Reads four-line records and keeps only the second, the sequence. Every read starting
		// with barcode is counted, but only reads of exactly length letters give k-mers, taken
		// after the barcode; a k-mer holding a letter other than A, C, G, T is skipped. Length 20,
		// barcode 6 and k 8 give 7 k-mers.
		while (dis.available() != 0) {
	    	dis.readLine();
	    	String line = dis.readLine();
	    	dis.readLine();
	    	dis.readLine();
	    	if (line.startsWith(barcode)) {
	    		count++;
	    		if (line.length()==length){
		        	for (int j = barcode.length(); j < line.length()-k+1; j++) {
		        		String kmer = line.substring(j,j+k);
			    		if (ACGT.matcher(kmer).matches()) counts[getInt(kmer)]++;
			        }
	    		}
	    	}
	    }
		dis.close();
		// The printed count includes barcode reads of the wrong length, which gave no k-mers.
		System.out.println(count);
		return counts;
    } 
	/**
	 * Counts k-mers per barcode in hash maps, only for reads of exactly 18 letters, taking k-mers
	 * from position 6 with no letter check, and copies each such read to f_k.filtered. Each read
	 * is tested against every barcode, so it counts once for each barcode it starts with.
	 */
	private static Vector<HashMap<String,Integer>> readFile(String f, String[] barcodes, int k) throws IOException {
		System.out.println("Reading "+f);
		int count = 0;
		DataInputStream dis;
		dis = new DataInputStream(new BufferedInputStream(new FileInputStream(f)));
		Vector<HashMap<String,Integer>> counts = new Vector<HashMap<String,Integer>>();
		for (int i = 0; i < barcodes.length; i++) {
			counts.add(new HashMap<String,Integer>());
		}
		int length = 9;
		int [] counters = new int [barcodes.length];
		int [] countNot18 = new int [2];
		int [] countAbove18 = new int [2];
		BufferedWriter out = new BufferedWriter(new FileWriter(f+"_"+k+".filtered"));
		while (dis.available() != 0) {
	    	dis.readLine();
	    	String line = dis.readLine();
	    	dis.readLine();
	    	dis.readLine();
	    	// count covers every record, with or without a barcode, and is the base for the
	    	// no-barcode percentage below.
	    	count++;
	    	for (int i = 0; i < barcodes.length; i++) {
	    		if (line.startsWith(barcodes[i])) {
	    			counters[i]++;
	    			if (line.length()==length*2){
			        	for (int j = 6; j < line.length()-k+1; j++) {
			        		String kmer = line.substring(j,j+k);
			        		if (counts.get(i).get(kmer)==null) counts.get(i).put(kmer,0);
			        		counts.get(i).put(kmer,counts.get(i).get(kmer)+1);
			        	}
						out.write(line+"\n");
	    			}
	    			else {
	    				countNot18[i]++;
	    				if (line.length()>length*2) {
	    					countAbove18[i]++;
	    				}
	    			}
	    		}
	    	}
	    }
		dis.close();
		out.close();
		// The summary reports barcodes 0 and 1 only, matching the two slots in countNot18 and
		// countAbove18; a zero counter makes its percentage print NaN or Infinity.
		System.out.println(counters[0]+" of barcode "+barcodes[0]+" and "+counters[1]+" of barcode "+barcodes[1]);
		System.out.println((count-counters[0]-counters[1])+" lines with no barcode out of "+count+" which is "+Math.ceil(100*(double)(count-counters[0]-counters[1])/(double)count)+"%");
		System.out.println((countNot18[0]+countNot18[1])+" line of length not "+length*2+" out of "+(counters[0]+counters[1])+" lines with barcode which is "+Math.ceil((double)(100*(countNot18[0]+countNot18[1]))/(double)(counters[0]+counters[1]))+"%");
		System.out.println("Not "+length*2+": "+Math.ceil(100*((double)countNot18[0])/(double)counters[0])+" of barcode "+barcodes[0]+" and "+Math.ceil(100*((double)countNot18[1])/(double)(counters[1]))+" of barcode "+barcodes[1]);
		System.out.println("Above "+length*2+": "+Math.ceil(100*(double)countAbove18[0]/countNot18[0])+" of barcode "+barcodes[0]+" and "+Math.ceil(100*((double)countAbove18[1])/(double)(countNot18[1]))+" of barcode "+barcodes[1]);
		System.out.println(Math.ceil(100*(double)(countAbove18[0]+countAbove18[1])/(double)(countNot18[0]+countNot18[1])));
		return counts;
    } 

	/**
	 * Argument order is k, barcode, read length, three output paths, seed, then the cycle files
	 * with cycle 0 first; requiring nine arguments means at least two cycle files.
	 */
	public static void main(String[] argv) throws IOException {
		if (argv.length >= 9) {
	    	int k = Integer.parseInt(argv[0]);
	    	String barcode = argv[1];
	    	int length = Integer.parseInt(argv[2]);
	    	String output_file = argv[3];
	    	String output_file_RC = argv[4];
	    	String pwm_output_file = argv[5];
	    	String seed = argv[6];
	    	String [] cycle_files = new String[argv.length-7];
	    	for (int i = 0; i < cycle_files.length; i++) {
	    		cycle_files[i]=argv[7+i];
	    	}
	    	int [][] counts = new int [cycle_files.length][(int)Math.pow(4,k)];
	    	for (int i = 0; i < cycle_files.length; i++) {
	    		counts[i]=readFile(cycle_files[i], barcode, k, length);
	    	}
	    	int order = 3;
	    	// Cycle 0 is read a second time with k = 4, so that markovModel(3, ...) gets its 256
	    	// 4-mer counts.
	    	int [] counts_for_mm = readFile(cycle_files[0], barcode, order+1, length);
			double [][] mm = markovModel(order,counts_for_mm);
	    	printCounts(output_file,counts,k,mm,counts_for_mm);
	    	printCountsRC(output_file_RC,counts,k);
	    	printPWM(pwm_output_file,counts,k,seed);
        } else {
        	System.out.println("Usage: java -jar SELEX.jar <k> <barcode> <length> <output_file> <output_file_RC> <output_file_pwms> <seed> <cycle_0_file> <cycle_1_file> ...");
        }
    }
	/**
	 * Writes one row per reverse-complement pair, summing the counts of a k-mer and its reverse
	 * complement in every cycle.
	 */
	public static void printCountsRC(String output_file,int[][] counts,int k) throws IOException {
		BufferedWriter out = new BufferedWriter(new FileWriter(output_file));
		out.write("Kmer\tKmer_RC\tCount_0\tFreq_0");
		for (int i = 1; i < counts.length; i++) {
			out.write("\tCount_"+i+"\tFreq_"+i+"\tRatio_"+i+"\tRatio_0");
		}
		out.write("\n");
		int [] totals = new int [counts.length];
		double [][] freqs = new double [counts.length][counts[0].length];
		for (int i = 0; i < counts.length; i++) {
			for (int j = 0; j < counts[i].length; j++) {
				totals[i]+=counts[i][j];
				// A k-mer equal to its own reverse complement, such as "AT" for k 2, is added to
				// the total twice. This matches its row, where j equals rc and
				// counts[i][j]+counts[i][rc] doubles it as well.
				if (getString(j,k).compareTo(reverse(getString(j,k)))==0) {
					totals[i]+=counts[i][j];					
				}
			}
		}
		for (int i = 0; i < counts.length; i++) {
			for (int j = 0; j < counts[i].length; j++) {
				freqs[i][j]=(double)counts[i][j]/(double)totals[i];
			}
		}
		for (int j = 0; j < counts[0].length; j++) {
			int rc = getInt(reverse(getString(j,k)));
			// Only the member with the smaller code writes the row: for k 2, "AC" is code 4 and
			// "GT" is 14, so the pair appears once, under AC.
			if (j <= rc ) {
				out.write(getString(j,k)+"\t"+reverse(getString(j,k))+"\t"+(counts[0][j]+counts[0][rc])+"\t"+(double)(counts[0][j]+counts[0][rc])/(double)totals[0]);
				for (int i = 1; i < counts.length; i++) {
					// The third value is the pair's frequency over the previous cycle's frequency;
					// the next write adds its frequency over cycle 0's.
					out.write("\t"+(counts[i][j]+counts[i][rc])+"\t"+(double)(counts[i][j]+counts[i][rc])/(double)totals[i]+"\t"+((double)(counts[i][j]+counts[i][rc])/(double)totals[i])/((double)(counts[i-1][j]+counts[i-1][rc])/(double)totals[i-1]));
					out.write("\t"+((double)(counts[i][j]+counts[i][rc])/(double)totals[i])/((double)(counts[0][j]+counts[0][rc])/(double)totals[0]));
				}
				out.write("\n");
			}
		}
		out.close();
	}
	/**
	 * Writes one row per k-mer code, from 0 to 4^k-1, with the count and frequency for each cycle
	 * plus ratios to the previous cycle and to cycle 0; a zero frequency in a denominator prints
	 * Infinity or NaN.
	 */
	public static void printCounts(String output_file,int[][] counts,int k,double [][] mm, int [] counts_for_mm) throws IOException {
		BufferedWriter out = new BufferedWriter(new FileWriter(output_file));
		out.write("Kmer\tCount_0\tFreq_0");
		for (int i = 1; i < counts.length; i++) {
			out.write("\tCount_"+i+"\tFreq_"+i+"\tRatio_"+i+"\tRatio_0");
		}
		out.write("\n");
		int [] totals = new int [counts.length];
		double [][] freqs = new double [counts.length][counts[0].length];
		for (int i = 0; i < counts.length; i++) {
			for (int j = 0; j < counts[i].length; j++) {
				totals[i]+=counts[i][j];
			}
		}
		for (int i = 0; i < counts.length; i++) {
			for (int j = 0; j < counts[i].length; j++) {
				freqs[i][j]=(double)counts[i][j]/(double)totals[i];
			}
		}
		for (int j = 0; j < counts[0].length; j++) {
			out.write(getString(j,k)+"\t"+counts[0][j]+"\t"+freqs[0][j]);
			for (int i = 1; i < counts.length; i++) {
				out.write("\t"+counts[i][j]+"\t"+freqs[i][j]+"\t"+freqs[i][j]/freqs[i-1][j]+"\t"+freqs[i][j]/freqs[0][j]);
			}
			out.write("\n");
		}
		out.close();
	}
	/**
	 * For each cycle, writes a 4-by-k matrix built around seed, whose getInt code and letters
	 * index the k-mer tables, so it is read as k letters from A, C, G, T.
	 */
	public static void printPWM(String output_file,int[][] counts,int k,String seed) throws IOException {
		BufferedWriter out = new BufferedWriter(new FileWriter(output_file));
		int [] totals = new int [counts.length];
		double [][] freqs = new double [counts.length][counts[0].length];
		for (int i = 0; i < counts.length; i++) {
			for (int j = 0; j < counts[i].length; j++) {
				totals[i]+=counts[i][j];
			}
		}
		for (int i = 0; i < counts.length; i++) {
			for (int j = 0; j < counts[i].length; j++) {
				freqs[i][j]=(double)counts[i][j]/(double)totals[i];
			}
		}
		for (int i = 0; i < freqs.length; i++) {
			// Find top kmer
			int imax = 0;
			double max = 0;
			for (int j = 0; j < freqs[i].length; j++) {
				if (i > 0 && freqs[i][j]/freqs[0][j] > max) {
					max=freqs[i][j]/freqs[0][j];
					imax = j;
				}
				else if (i == 0 && freqs[0][j] > max) {
					max=freqs[0][j];
					imax = j;
				}
			}
			System.out.println("Top kmer (cycle "+i+") = "+getString(imax,k)+"\t(seed = "+seed+")");
			imax = getInt(seed);
			double [][] pwm = new double [k][4];
			// Get population of 1-mutants of the seed kmer
			for (int j = 0; j < freqs[i].length; j++) {
				// Each k-mer one mismatch from the seed adds its score (frequency in cycle 0,
				// enrichment over cycle 0 later) to its own letter at the differing position; for
				// seed "AC", "GC" adds to position 0, letter G.
				if (ham(getString(imax,k),getString(j,k))==1) {
					int index=mut(getString(imax,k),getString(j,k));
					if (i > 0) pwm[index][getInt(getString(j,k).charAt(index))]+=freqs[i][j]/freqs[0][j];
					else pwm[index][getInt(getString(j,k).charAt(index))]+=freqs[0][j];
				}
			}
			// Add the seed kmer itself at every position of the PWM
			for (int l = 0; l < k; l++) {
				// At each position, the seed letter's cell thus holds the seed's score and the
				// other three cells hold its single mutants' scores.
				if (i > 0) pwm[l][getInt(getString(imax,k).charAt(l))]+=freqs[i][imax]/freqs[0][imax];
				else pwm[l][getInt(getString(imax,k).charAt(l))]+=freqs[0][imax];
			}
			// Normalize to add to 1
			double [] total = new double [k];
			for (int l = 0; l < pwm.length; l++) {
				for (int j = 0; j < pwm[l].length; j++) {
					total[l]+=pwm[l][j];
				}
			}
			for (int l = 0; l < pwm.length; l++) {
				for (int j = 0; j < pwm[l].length; j++) {
					// Each position's four values now sum to 1; a position whose scores are all
					// zero gives 0 over 0, which is NaN.
					pwm[l][j]/=total[l];
				}
			}
			printPWM(out,pwm);
		}
		out.close();
	}
	/**
	 * Writes the matrix transposed: one line per letter A, C, G, T, each holding one tab-separated
	 * value per position.
	 */
	private static void printPWM(BufferedWriter out, double [][] pwm) throws IOException {
		for (int i = 0; i < pwm[0].length; i++) {
			out.write(getChar(i)+":");
			for (int j = 0; j < pwm.length; j++) {
				out.write("\t"+pwm[j][i]);
			}
			out.write("\n");
		}
	}
	/**
	 * Opens two files per barcode, barcode_k_0 from counts1 and barcode_k_1 from counts2. Each
	 * line holds a k-mer, its reverse complement and its count, in the unspecified HashMap key
	 * order.
	 */
	public static void printForBeeml(String [] barcodes, Vector<HashMap<String,Integer>> counts1, Vector<HashMap<String,Integer>> counts2, int k) throws IOException{
		BufferedWriter [][] out = new BufferedWriter [barcodes.length][2];
		for (int j = 0; j < 2; j++) {
			for (int i = 0; i < out.length; i++) {
				out[i][j] = new BufferedWriter(new FileWriter(barcodes[i]+"_"+k+"_"+j+"_beeml.txt"));
			}
		}
		for (int i = 0; i < out.length; i++) {
			String [] keys1 = counts1.get(i).keySet().toArray(new String [0]);
			String [] keys2 = counts2.get(i).keySet().toArray(new String [0]);
			for (int j = 0; j < keys1.length; j++) {
				out[i][0].write(keys1[j]+"\t"+reverse(keys1[j])+"\t"+counts1.get(i).get(keys1[j])+"\n");
			}
			for (int j = 0; j < keys2.length; j++) {
				out[i][1].write(keys2[j]+"\t"+reverse(keys2[j])+"\t"+counts2.get(i).get(keys2[j])+"\n");
			}
		}
		for (int i = 0; i < out.length; i++) {
			for (int j = 0; j < 2; j++) {
				out[i][j].close();
			}
		}
	}
	/**
	 * Writes, per barcode, one file with every k-mer and one folded by reverse complement. Entry 0
	 * of kmers[i] is printed as the top k-mer, so the caller's ordering of kmers[i] decides what
	 * prints.
	 */
	public static void printRatios(String [] barcodes,Kmer [][] kmers,int[][] counts1,int k) throws IOException{
		BufferedWriter [][] out = new BufferedWriter [barcodes.length][2];
		for (int j = 0; j < 2; j++) {
			for (int i = 0; i < out.length; i++) {
				out[i][j] = new BufferedWriter(new FileWriter(barcodes[i]+"_"+k+"_"+j+"_ratio.txt"));
			}
		}
		for (int i = 0; i < out.length; i++) {
			System.out.println("Top kmer: "+kmers[i][0].str);
			for (int j = 0; j < counts1[i].length; j++) {
				out[i][0].write(kmers[i][j].str+"\t"+kmers[i][j].ratio+"\t"+kmers[i][j].freq0+"\t"+kmers[i][j].freq1+"\t"+kmers[i][j].count0+"\t"+kmers[i][j].count1+"\n");
			}
		}
		for (int i = 0; i < out.length; i++) {
			System.out.println("Top kmer (RC folded): "+kmers[i][0].str);
			for (int j = 0; j < counts1[i].length; j++) {
				// A folded row is written when the reverse complement's code is not above the
				// k-mer's own code; the partner is read at kmers[i][getInt(reverse(str))]. The
				// last two columns are the larger of the pair's two frequency ratios in round 0
				// and in round 1, so 1.0 means the two frequencies are equal.
				if (getInt(reverse(kmers[i][j].str)) <= getInt(kmers[i][j].str)) {
					out[i][1].write(kmers[i][j].str+"\t"+reverse(kmers[i][j].str)+"\t"+kmers[i][j].ratioRC+"\t"+kmers[i][j].freq0RC+"\t"+kmers[i][j].freq1RC+"\t"+kmers[i][j].count0RC+"\t"+kmers[i][j].count1RC+"\t"+Math.max(kmers[i][getInt(reverse(kmers[i][j].str))].freq0/kmers[i][j].freq0,kmers[i][j].freq0/kmers[i][getInt(reverse(kmers[i][j].str))].freq0)+"\t"+Math.max(kmers[i][getInt(reverse(kmers[i][j].str))].freq1/kmers[i][j].freq1,kmers[i][j].freq1/kmers[i][getInt(reverse(kmers[i][j].str))].freq1)+"\n");
				}
			}
		}
		for (int i = 0; i < out.length; i++) {
			for (int j = 0; j < 2; j++) {
				out[i][j].close();
			}
		}
	}
	/**
	 * Sums freq0 times ln(freq0 times 4^6): a freq0 of 1/4096 adds ln 1 = 0, and a freq0 of 0
	 * gives 0 times negative infinity, NaN.
	 */
	private static double calcKL(Kmer [] kmers) {
		double score = 0;
		for (int i = 0; i < kmers.length; i++) {
			score += kmers[i].freq0 * Math.log(kmers[i].freq0*Math.pow(4,6));
		}
		return score;
	}
	/**
	 * True for zero or one mismatch; it compares over s2's length, so s1 must be at least as long.
	 */
	private static boolean oneHamDistance(String s1,String s2) {
		int n = 0;
		for (int i = 0; i < s2.length(); i++) {
			if (s1.charAt(i)!=s2.charAt(i)) n++;
		}
		if (n<=1) return true;
		return false;
	}
	/**
	 * Reads s as base-4 digits with the first letter least significant, the inverse of getString;
	 * "GC" gives 2 + 4*1 = 6. A letter other than A, C, G or T adds -4^i, which is why readFile
	 * matches ACGT first.
	 */
	private static int getInt(String s) {
		int rs = 0;
		for (int i = s.length()-1; i >= 0; i--) {
			rs+=Math.pow(4,i)*getInt(s.charAt(i));
		}
		return rs;
	}
    /**
     * Get the encoded value for the given <tt>char</tt>.
     *
     * @param c character
     * @return the encoded value or <tt>-1</tt> if <tt>c</tt> is not one of 'A', 'C', 'G', 'T'
     */
	private static int getInt(char c) {
		switch (c) {
	      case 'A':
	        return 0;
	      case 'C':
	        return 1;
	      case 'G':
	        return 2;
	      case 'T':
	        return 3;
	      default:
	        return -1;
	    }
	}
	/**
	 * Looks past the first 6 letters and is true when removing all copies of some single letter
	 * leaves fewer than 7; a 12-letter tail holding 6 A's leaves 6, so it is true.
	 */
	private static boolean sticky(String line) {
		for (int i = 0; i < 4; i++) {
			if (line.substring(6).replace(getChar(i)+"","").length()<7) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Counts mismatches over s1's length; s2 must be at least as long.
	 */
	private static int ham(String s1,String s2) {
		int ham = 0;
		for (int i = 0; i < s1.length(); i++) {
			if (s1.charAt(i)!=s2.charAt(i)) {
				ham++;
			}
		}
		return ham;
	}
	/**
	 * Returns the index of the first mismatch, or s1.length() when there is none; printPWM calls
	 * it only on pairs one mismatch apart.
	 */
	private static int mut(String s1,String s2) {
		for (int i = 0; i < s1.length(); i++) {
			if (s1.charAt(i)!=s2.charAt(i)) {
				return i;
			}
		}
		return s1.length();
	}
    /**
     * Emits j's base-4 digits least significant first; j 6 with kmer 2 gives 6%4=2 (G), then 1
     * (C), so "GC". Digits beyond kmer are dropped.
     */
    public static String getString(int j, int kmer)
    {
        int key = j;
        String output = "";
        for(int i = 0; i < kmer; ++i)
        {
            int mod = key % 4;
            output = output + getChar(mod);
            key /= 4;
        }
        return output;
    }
    /**
     * Get the character corresponding to the specified encoded nucleotide value.
     *
     * @param i an encoded nucleotide value (0 &lt;= <tt>i</tt> &lt;= 3)
     * @return 'A' if <tt>i</tt> = 0, 'C' if <tt>i</tt> = 1, 'G' if <tt>i</tt> = 2
     *     'T' if <tt>i</tt> = 3, 'N' otherwise
     */
    private static char getChar(int i){
    	switch (i) {
    	case 0:
    		return 'A';
    	case 1:
    		return 'C';
    	case 2:
    		return 'G';
    	case 3:
    		return 'T';
    	}
    	return 'N';
    }
    /**
     * Returns the complementary base; any other letter prints a message and returns 'E'.
     */
    private static char reversechar(char c){
        if (c == 'A'){
            return 'T';
        }
        else if(c == 'C'){
            return 'G';
        }
        else if(c == 'G'){
            return 'C';
        }
        else if(c == 'T'){
            return 'A';
        }
        System.out.println("UNKNOWN LETTER");
        return 'E';
    }
    
    /**
     * Walks seq from its end and complements each letter, so "ACG" gives "CGT".
     */
    public static String reverse(String seq){
		String rc = "";
		for (int i = seq.length()-1; i >= 0; i--) {
			rc+=SELEX.reversechar(seq.charAt(i));
		}
    	return rc;
    }
}
