/*
 * Averages per-sequence scores over the 6-mers each sequence contains. main reads a tab-separated
 * file with a header line, skips rows without a score or with "NA", and adds each row's score to
 * every 6-mer window of its sequence. Sums and counts are kept in a map of Eightmer objects keyed
 * by 6-mer. Finally the 6-mers are sorted with EightmerCompare and written with their mean scores
 * to the input name plus "_6mers.txt".
 */
import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

public class PBM {
	public static void main(String[] argv) {
		try {
			System.out.println("AA "+argv[0]);

			int k=6;
			HashMap<String,Eightmer> map = new HashMap<String, Eightmer>();

			File file = new File(argv[0]);
	        FileInputStream fis = new FileInputStream(file);
	        BufferedInputStream bis = new BufferedInputStream(fis);
			DataInputStream dis = new DataInputStream(bis);
			dis.readLine();
			while (dis.available() != 0) {
				String[] line = dis.readLine().split("\t");
				String eightmer = line[0];
				if(line.length<2 || line[1].compareTo("NA")==0) continue;
				double score = Double.parseDouble(line[1]);
				// An 8-base sequence yields 3 windows of length 6; sequences shorter than 6 add
				// nothing.
				for(int i=0;i<eightmer.length()-k+1;i++) {
					String str = eightmer.substring(i,k+i);
					for(int d=0;d<1;d++) {
						if(d==1) str = reverse(str);
						Eightmer e = map.get(str);
						// The first hit creates an entry with count 1; later hits add to its score
						// sum and count.
						if(e==null) map.put(str,new Eightmer(str,score,1));
						else {
							e.score+=score;
							e.count++;
						}
					}
				}
			}
			dis.close();
			
			System.out.println(map.size());
			FileWriter fstream_out = new FileWriter(argv[0]+"_"+k+"mers"+".txt");
			BufferedWriter out = new BufferedWriter(fstream_out);
			String[] keys = map.keySet().toArray(new String[0]);
			Eightmer[] eightmers = new Eightmer[keys.length];
			for(int i=0;i<eightmers.length;i++) eightmers[i]=map.get(keys[i]);
			Arrays.sort(eightmers, new EightmerCompare());
			// The written value is the mean, score sum divided by count.
			for(int i=0;i<eightmers.length;i++) out.write(eightmers[i].kmer+"\t"+eightmers[i].score/eightmers[i].count+"\n");
			out.close();

		} catch (IOException e) {
			System.out.println(e.getMessage());
		} 
	}

	/**
	 * Returns the complementary base; anything else is reported on the console and mapped to 'E'.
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
	 * Reverse complement, built by reading the sequence backwards and complementing each base.
	 */
	public static String reverse(String seq) {
		String rc = "";
		for(int i=seq.length()-1;i>=0;i--) {
			rc+=reversechar(seq.charAt(i));
		}
		return rc;
	}
	
}
