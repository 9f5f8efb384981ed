/*
 * Turns a table of probe measurements into ranked probe files and k-mer score files. main first
 * maps oligo IDs to sequences. It then streams the data file row by row, building a Probe from
 * each valid row and adding its score to per-length tables of k-mers of lengths 4 to 9 and of
 * their reverse complements. When input runs out, it sorts the probes, writes the probe,
 * replicate-median and k-mer output files, and scores each k-mer by the mean or median of its
 * probes' scores. readPwmFile, calcRank and calcPseq work on a four-row matrix of per-position
 * base frequencies, with rows in the order A, C, G, T.
 */
import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class Mitomi2 {

	
	private final static String USAGE="Usage: java -jar Mitomi2.jar <oligosfile> <filename> <index> <average=0/median=1> <one=o/mult=m>";
	
	/**
	 * Orders probes by descending score, so the highest ratio comes first after sorting.
	 */
	private static class ProbeCompare implements Comparator<Probe>{
		public int compare(Probe e1, Probe e2){
			if(e1.score() > e2.score()) { return -1; }
			if(e2.score() > e1.score()) { return 1; }
			return 0;
		}
		
	}
	
	/**
	 * Orders probes by ascending occ_score, the reverse direction of ProbeCompare.
	 */
	private static class ProbeOccCompare implements Comparator<Probe>{
		public int compare(Probe e1, Probe e2){
			if(e1.occ_score > e2.occ_score) { return 1; }
			if(e2.occ_score > e1.occ_score) { return -1; }
			return 0;
		}
		
	}
	
	/**
	 * Returns the complementary base; any other character is reported on the console and mapped to
	 * 'E'.
	 */
	private static char reversechar(char a) {
		if(a == 'A') return 'T';
		else if(a == 'C') return 'G';
		else if(a == 'G') return 'C';
		else if(a == 'T') return 'A';
		else {
			System.out.println("UNKNOWN LETTER");
			return 'E';
		}
	}
	
	/**
	 * Sorts a copy of the scores and takes the element at length/2, computed in integer division
	 * before ceil. For 3 scores this is index 1, the middle one; for 4 scores it is index 2, the
	 * upper of the two middle values.
	 */
	private static double findMedian(Vector<Double> scores) {
		Double[] scoresArray = scores.toArray(new Double[0]);
		Arrays.sort(scoresArray);
		return scoresArray[(int) Math.ceil(scoresArray.length/2)];
	}

	/**
	 * Builds the reverse complement by walking the sequence backwards and complementing each base,
	 * e.g. "AACG" becomes "CGTT".
	 */
	public static String reverse(String seq) {
		String rc = "";
		for(int i=seq.length()-1;i>=0;i--) {
			rc+=reversechar(seq.charAt(i));
		}
		return rc;
	}
	
	/**
	 * Appends four frequency rows to pwm, one per base, each taken from the next line whose second
	 * character is ':' (e.g. "A:" followed by tab-separated values). Values are floored at 0.0001,
	 * which keeps calcPseq from producing zero. Read and format errors are printed rather than
	 * thrown, which can leave pwm partly filled.
	 */
	private static void readPwmFile(Vector<Vector<Double>> pwm, String filename) {
		File file = new File(filename);
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		DataInputStream dis = null;

		try {
			fis = new FileInputStream(file);
			bis = new BufferedInputStream(fis);
			dis = new DataInputStream(bis);
			for(int i=0;i<4;i++) {
				String line="";
				do {
					line = dis.readLine();
				} while(line.length()<2 || line.charAt(1)!=':');
				String[] freqs = line.split("\t");
				Vector<Double> freqs_vec = new Vector<Double>();
				for(int j=1;j<freqs.length;j++) {
					freqs_vec.add(Math.max(Double.parseDouble(freqs[j]),0.0001));
				}
				// keep the 12 central columns
				if(freqs_vec.size()>12) {
					// For rows longer than 12, (size-12)/2 columns are dropped from the front and
					// the rest is cut to 12. With 16 columns, 2 are dropped, so columns 3 to 14
					// remain.
					for(int j=0, front=(freqs_vec.size()-12)/2;j<front;j++) {
						freqs_vec.remove(0);
					}
					while(12<freqs_vec.size()) {
						freqs_vec.remove(12);
					}
				}
				pwm.add(freqs_vec);
				// Every row must have as many columns as the row before it, so all four rows end
				// up the same width.
				if(i>0 && pwm.get(i).size()!=pwm.get(i-1).size()) {
					throw new IOException("Different number of frequencies");
				}
			}
			// Anything left after the fourth matching line counts as an error.
			if(dis.available()!=0) {
				throw new IOException("More than 4 lines");
			}
			
			fis.close();
			bis.close();
			dis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Holds a running mean d over count scores. pos gets its Vector only when the first position
	 * is added in main; list is not filled by this class.
	 */
	private static class DoubleAverage {
		public double d;
		public int count;
		public Vector<TwoInts> pos;
		public Vector<String> list;

		public DoubleAverage() {
			d=0;
			count=0;
		}
	}
	
	/**
	 * Left-pads the number with spaces to the given width, e.g. 42 with width 5 gives "   42".
	 * Numbers already that wide or wider come back unchanged.
	 */
	private static String toStringWidth(int num, int width) {
		String ret = Integer.toString(num);
		int orgLen = ret.length();
			for(int i=0;i<width-orgLen;i++) {
			ret = " "+ret;
		}
		return ret;
	}
	
	/**
	 * Records one k-mer hit: the probe's position in the probes vector, its score cut to an int,
	 * and the k-mer's start offset in the probe sequence.
	 */
	private static class TwoInts {
		public int index,count,offset;
		public TwoInts(int i_index, int i_count, int i_offset) {
			index = i_index;
			count = i_count;
			offset = i_offset;
		}
	}
	
	/**
	 * Reverse complement like reverse, except characters other than A, C, G, T are dropped without
	 * any message.
	 */
	public static String rc(String str) {
    	String tmp="";
    	for (int i = str.length()-1; i>= 0; i--) {
    		if (str.charAt(i)=='A') { tmp += 'T'; }
    		if (str.charAt(i)=='C') { tmp += 'G'; }
    		if (str.charAt(i)=='G') { tmp += 'C'; }
    		if (str.charAt(i)=='T') { tmp += 'A'; }
    	}
    	return tmp;
	}
	
	/**
	 * One data-file row. Only seq, the button and chamber values, ratio and id are taken from
	 * input; row, col, flag and the final values are passed as 0 by main.
	 */
	private static class Probe {
		public String seq;
		public int row;
		public int col;
		public double protein_button;
		public double dna_button;
		public double dna_chamber;
		public double flag;
		public double ratio;
		public double dna_final;
		public double ratio_final;
		public int id;
		public boolean set;
		public int feature_count;
		public int gc_count;
		public double occ_score;
		public int rank;
		
		public Probe(String i_seq, 
					 int i_row,int i_col,
					 double i_flag, double i_protein_button, double i_dna_button, double i_dna_chamber, double i_ratio, 
					 double i_dna_final, double i_ratio_final, int i_id){
			seq = i_seq;
			row = i_row;
			col = i_col;
			flag = i_flag;
			protein_button = i_protein_button;
			dna_button = i_dna_button;
			dna_chamber = i_dna_chamber;
			ratio = i_ratio;
			dna_final = i_dna_final;
			ratio_final = i_ratio_final;
			id = i_id;
			set=false;
			gc_count=0;
			// gc_count counts the C and G bases of the sequence, e.g. 2 for "ACGT".
			for(int i=0;i<seq.length();i++) {
				if(seq.charAt(i) == 'C' || seq.charAt(i) == 'G') gc_count++;
			}
		}

		public double score(){ return ratio; }
	}
	
	
	
	/**
	 * Slides a window as wide as the matrix along seq and returns the sum of the window
	 * probabilities from calcPseq. A 20-base sequence and a 12-column matrix give 9 windows.
	 */
	private static double calcRank(String seq, Vector<Vector<Double>> pwm) { 
		double rank=1;
		double max=0;
		double sum=0;
		int pwmlen = pwm.get(0).size();
		for(int i=0;i<seq.length()-pwmlen+1;i++) {
			rank*=1-calcPseq(seq.substring(i, i+pwmlen),pwm);
			sum+=calcPseq(seq.substring(i, i+pwmlen),pwm);
			if(calcPseq(seq.substring(i, i+pwmlen),pwm)>max) max = calcPseq(seq.substring(i, i+pwmlen),pwm);
		}
		return sum;
	}
	
	/**
	 * Multiplies, over each position, the frequency of the sequence's base divided by that
	 * column's total over all four bases. A sequence shorter than the matrix uses only its first
	 * columns.
	 */
	private static double calcPseq(String seq, Vector<Vector<Double>> pwm) { 
		double pseq = 1;
		for(int i=0;i<seq.length();i++) {
			double sum=0;
			for(int j=0;j<4;j++) {
				sum+=pwm.get(j).get(i);
			}
			pseq*=pwm.get(convertLetter(seq.charAt(i))).get(i)/sum;
		}
		return pseq;
	}
	
	/**
	 * Maps a base to its matrix row: A=0, C=1, G=2, T=3.
	 */
	private static int convertLetter(char a) {
		if(a == 'A') return 0;
		else if(a == 'C') return 1;
		else if(a == 'G') return 2;
		else if(a == 'T') return 3;
		else {
			System.out.println("UNKNOWN LETTER");
			return 10;
		}
	}
	
	/**
	 * Exactly five arguments are required, in the order of USAGE. argv[3] equal to 1 selects
	 * the median, and argv[4] equal to "m" counts every occurrence of a k-mer.
	 */
	public static void main(String[] argv){
		if(argv.length!=5) {
			System.out.println("Wrong parameters. "+USAGE);
			return;
		}
		// Output names are built from the data-file name plus index and method, e.g. data.txt with
		// index 5 and median gives data.txt_5_median_out.rap.
		String filename = argv[1];
		String oligosfile = argv[0];
		int index = Integer.parseInt(argv[2]);
		boolean average=true;
		if(Integer.parseInt(argv[3])==1) average=false;
		boolean one=true;
		if(argv[4].compareTo("m")==0) one=false;
		
			try {
			System.out.println("Reading all oligos from: "+oligosfile);
			Hashtable<Integer, String> oligos = new Hashtable<Integer,String>();
			File oligosf = new File(oligosfile);
	        FileInputStream fiso = new FileInputStream(oligosf);
	        BufferedInputStream biso = new BufferedInputStream(fiso);
			DataInputStream diso = new DataInputStream(biso);
			// Oligo file rows are tab-separated ID and sequence; for a repeated ID only the first
			// sequence is kept.
			while (diso.available() != 0) {
				String line = diso.readLine();
				String[] words = line.split("\t");
				int number = Integer.parseInt(words[0]);
				String seq = words[1];
				
				if(!oligos.containsKey(number)) oligos.put(number, seq);
			}
			diso.close();

			System.out.println("\nReading data file "+filename);
			File file = new File(filename);
			FileInputStream fis = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(fis);
			DataInputStream dis = new DataInputStream(bis);
			BufferedWriter out=null;
			BufferedWriter out_exp=null;
			BufferedWriter out_rap=null;
			BufferedWriter out_med=null;
						
			int counter = 0;
			boolean firstTime=true;

			Vector<Hashtable<String, DoubleAverage>> fourmers = new Vector<Hashtable<String, DoubleAverage>>();
			Vector<Hashtable<String, Vector<Double>>> fourmersMedian = new Vector<Hashtable<String, Vector<Double>>>();
			Vector<Hashtable<String, DoubleAverage>> gapped_fourmers = new Vector<Hashtable<String, DoubleAverage>>();

			// Slots 0 to 9 exist, but only slots 3 to 8 are filled; slot i holds k-mers of length
			// i+1.
			for(int i=0;i<10;i++) {
				fourmers.add(new Hashtable<String,DoubleAverage>());
				fourmersMedian.add(new Hashtable<String, Vector<Double>>());
			}
			
			for(int i=0;i<11;i++) {
				gapped_fourmers.add(new Hashtable<String, DoubleAverage>());
			}
			
			Vector<Probe> probes = new Vector<Probe>();
			HashMap<String, Vector<Double>> uniqueProbes = new HashMap<String,Vector<Double>>();
			// Skips the data file's header line.
			dis.readLine();
			String avg="average";
			if(!average) avg="median";
			filename+="_"+index+"_"+avg;
			
			FileWriter fstream_rap = new FileWriter(filename+"_out"+".rap");
			out_rap = new BufferedWriter(fstream_rap);

			FileWriter fstream_med = new FileWriter(filename+"_out"+".med");
			out_med = new BufferedWriter(fstream_med);
			
			while (dis.available() != 0) {
				String line = dis.readLine();
				String[] words = line.split("\t");
				
				Probe p = null;
				// A row is used only if it has more than 4 columns, a non-empty ID other than "0",
				// column 4 not "nan" and column 3 not "#DIV/0!". The score column is argv index.
				if(words.length>4 && words[0].compareTo("0")!=0 && words[0].length()>0 && words[4].compareTo("nan")!=0 && words[3].compareTo("#DIV/0!")!=0){
					double num5 = 0;
					// For column 5, a value in E notation is split into mantissa and exponent,
					// e.g. "2.5E3" gives 2.5*10^3 = 2500.
					if(index==5 && words[5].contains("E")) {
						num5 = Double.parseDouble(words[5].split("E")[0])*Math.pow(10,Integer.parseInt(words[5].split("E")[1]));
					} 
					else if(index==5) num5 = Double.parseDouble(words[5]);

					p = new Probe(oligos.get(Integer.parseInt(words[0])), 0, 0, 0.0, Double.parseDouble(words[1]), 
												   Double.parseDouble(words[2]), Double.parseDouble(words[4]), 
												   index==5?num5:Double.parseDouble(words[index]), 0, 0, Integer.parseInt(words[0]));
				}
				// A rejected row is skipped unless it is the last one, so the report below still
				// runs at end of input. A valid row's probe is added before that report, so the last
				// row counts too.
				if(p==null) {
					if(dis.available()!=0) continue;
				}

				
				if(p!=null){
					
						probes.add(p);
						if(!uniqueProbes.containsKey(p.seq)) uniqueProbes.put(p.seq, new Vector<Double>());
						uniqueProbes.get(p.seq).add(p.ratio);
						counter++;
						
						// i runs from 3 to 8, so k-mer lengths 4 to 9; the last window ends at the
						// sequence's final base.
						for(int i=3;i<9;i++) {
							int len = i+1;
							String used="";
							for(int k=0;k<p.seq.length()-i;k++) {
								String fourmer = p.seq.substring(k,k+len);
								for(int l=0;l<2;l++) {
									if(l==1) fourmer = reverse(fourmer);
									// In "o" mode, used collects this probe's k-mers of the
									// current length separated by spaces, so each distinct k-mer,
									// including a palindrome that is its own reverse complement,
									// counts once per probe. In "m" mode every occurrence counts.
									if(!used.contains(fourmer) || !one) {
										DoubleAverage d = new DoubleAverage();
										if(fourmers.get(i).containsKey(fourmer)) d = fourmers.get(i).get(fourmer);
										// Incremental mean: a mean of 2 over 1 score plus a new
										// score 4 gives (2*1+4)/2 = 3.
										d.d=(d.d*d.count+p.score())/(d.count+1);
										d.count++;
										if(d.pos == null) d.pos = new Vector<TwoInts>();
										d.pos.add(new TwoInts(counter-1,(int)p.score(),k));
										fourmers.get(i).put(fourmer,d);
	
										Vector<Double> scores = new Vector<Double>();
										if(fourmersMedian.get(i).containsKey(fourmer)) scores = fourmersMedian.get(i).get(fourmer);
										scores.add(p.score());
										fourmersMedian.get(i).put(fourmer, scores);
										
									}
									used+=" "+fourmer;
								}
								
							}
						}
				}
					// firstTime makes the first row that reaches here skip the report, so the
					// report runs only on a later row and only when no input is left.
					if(!firstTime){
						// all data read: write the result files
						if(dis.available()==0){
							
								Probe[] array = new Probe[probes.size()];
							    probes.toArray(array);
							    Arrays.sort(array, new ProbeCompare());
							    								
							    for(int i=0;i<array.length;i++){
							    	// Rank 0 is the highest score; .rap lists sequence and score
							    	// in that order.
							    	array[i].rank=i;
									out_rap.write(array[i].seq+"\t"+array[i].score()+"\n");
								}

							    String[] keys = uniqueProbes.keySet().toArray(new String[0]);
							    for(int i=0;i<keys.length;i++) {
							    	int replicates = uniqueProbes.get(keys[i]).size();
							    	double median = 0;
							    	// With 3 replicates the median is the sum minus the max and
							    	// the min, e.g. 1, 5, 3 gives 9-5-1 = 3. With 2 replicates it
							    	// is their mean, and any other count uses the first value.
							    	if(replicates==3) {
							    		double max = Math.max(Math.max(uniqueProbes.get(keys[i]).get(0),uniqueProbes.get(keys[i]).get(1)),uniqueProbes.get(keys[i]).get(2));
							    		double min = Math.min(Math.min(uniqueProbes.get(keys[i]).get(0),uniqueProbes.get(keys[i]).get(1)),uniqueProbes.get(keys[i]).get(2));
							    		median = uniqueProbes.get(keys[i]).get(0)+uniqueProbes.get(keys[i]).get(1)+uniqueProbes.get(keys[i]).get(2)-max-min;
							    	} else if(replicates==2) { 
							    		median = (uniqueProbes.get(keys[i]).get(1) + uniqueProbes.get(keys[i]).get(0))/2;
							    	} else {
							    		System.out.println(keys[i]+" has "+replicates+" replicates");
							    		median = uniqueProbes.get(keys[i]).get(0);
							    	}
							    	
							    	out_med.write(keys[i]+"\t"+median+"\n");
							    }
							    
							    double sum_XY = 0;
							    double sum_X = 0;
							    double sum_Y = 0;
							    double sum_X2 = 0;
							    double sum_Y2 = 0;
							    
							    for(int i=0;i<array.length;i++) {
							    	Probe pi = array[i];
							    	sum_XY += pi.occ_score * pi.score();
							    	sum_X  += pi.occ_score;
							    	sum_Y  += pi.score();
							    	sum_X2 += pi.occ_score * pi.occ_score;
							    	sum_Y2 += pi.score() * pi.score();
							    }
							    
							    int n = array.length;
							    // Pearson correlation of occ_score against score over all probes,
							    // from the usual sum formula.
							    double pearson = (n * sum_XY - sum_X * sum_Y)/(Math.sqrt(n * sum_X2 - sum_X*sum_X) * Math.sqrt(n * sum_Y2 - sum_Y*sum_Y));
							    
							    FileWriter fstream = new FileWriter(filename+"_out"+".txt");
							    out = new BufferedWriter(fstream);
							    FileWriter fstream_exp = new FileWriter(filename+"_out"+".exp");
							    out_exp = new BufferedWriter(fstream_exp);
							    // .txt holds the sorted probe sequences as FASTA records numbered
							    // from 1, and .exp holds the same numbering with each score under
							    // a header line.
							    out_exp.write("ID\tSignalMean\n");
							    for(int i=0;i<array.length;i++){
									out.write(">"+(i+1)+"\n"+array[i].seq+"\n");
									out_exp.write((i+1)+"\t"+array[i].score()+"\n");
								}
							    out.close();
							    out_exp.close();

							    out_rap.close();
							    out_med.close();
			    			    
							    DoubleAverage[] averages = new DoubleAverage[10];
							    for(int i=3;i<9;i++) {
									averages[i] = new DoubleAverage();
							    }

							    Vector<Eightmer[]> kmers = new Vector<Eightmer[]>();
							    // Three placeholder entries put the k-mer arrays at indices 3 to
							    // 8, matching the fourmers slots.
							    for(int i=0; i<3;i++) {
							    	kmers.add(new Eightmer[1]);
							    }
								int count;
								for(int i=3;i<9;i++) {
									count=0;
									// 4^(i+1) is the number of possible k-mers of that length, so
									// the array cannot overflow; it is then trimmed to the filled
									// count.
									Eightmer[] kmer = new Eightmer[(int)Math.pow(4, i+1)];
									Hashtable<String, DoubleAverage> table = fourmers.get(i);
									Hashtable<String, Vector<Double>> medianTable = fourmersMedian.get(i);
									Enumeration<String> enumerate = table.keys();
									while(enumerate.hasMoreElements()) {
										String key = enumerate.nextElement();
										double val = table.get(key).d;
										// In median mode the score comes from findMedian on every
										// recorded score; otherwise it is the running mean.
										if(!average) val = findMedian(medianTable.get(key));
										kmer[count++] = new Eightmer(key,val,0);
									}
									System.out.println("Filled "+count+" array.");
									Eightmer[] kmer2 = new Eightmer[count];
									for(int j=0;j<count;j++) {
										kmer2[j]=kmer[j];
										// rep marks the member of each k-mer/reverse-complement
										// pair that sorts first, plus palindromes. "AAAC"
										// (complement "GTTT") is marked and "GTTT" is not, so each
										// pair appears once in the score file.
										if(reverse(kmer2[j].kmer).compareTo(kmer2[j].kmer)>=0) kmer2[j].rep=true;
									}
									kmers.add(kmer2);
							    }
								
								
							    for(int i=3; i<9;i++) {
							    	FileWriter fstream_kmers = new FileWriter(filename+"_kmers_"+(i+1)+".txt");
								    BufferedWriter out_kmers = new BufferedWriter(fstream_kmers);
								    FileWriter fstream_scores = new FileWriter(filename+"_kmerScores_"+(i+1)+".txt");
								    BufferedWriter out_scores = new BufferedWriter(fstream_scores);
								    Eightmer[] kmer = kmers.get(i);
								    // The _kmers_ file lists every k-mer in EightmerCompare order
								    // as FASTA; the _kmerScores_ file keeps only the rep k-mers
								    // and their scores.
								    Arrays.sort(kmer,new EightmerCompare());
								    for(int j=0;j<kmer.length;j++) {
								    	out_kmers.write(">"+(j+1)+"\n"+kmer[j].kmer+"\n");
								    	if(kmer[j].rep)
								    	out_scores.write(kmer[j].kmer+"\t"+kmer[j].score+"\n");
								    }
			
								    out_kmers.close();
								    out_scores.close();
							    }
							    							    
								// Clears the probe list and counter after the report.
								for(int i=0;i<array.length;i++) {
									array[i].set=false;
								}
								probes.removeAllElements();
								counter=0;
						}
					} else {
						firstTime=false;
					}						
			}
			dis.close();

			} catch (IOException e) {
			System.out.println(e.getMessage());
		}
	}

}
