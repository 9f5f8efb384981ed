/*
 * Ranks k-mer score files found under output_files/<isoform>/ and tests whether k-mers that match
 * given element lists sit near the top of those rankings. enrichment_analysis, called from main,
 * reads the element lists, loads each matching score file through readFile, and merges the files
 * into one rank-weighted, averaged score per sequence. It then scores each merged ranking with
 * calcKS and calcMann. Sequence matching in contains, count and the GTT test also checks the
 * reverse complement made by reverse and reversechar. getInt and getChar map letters A, C, G, T to
 * the indices 0 to 3 and back.
 */
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import org.apache.commons.math3.distribution.NormalDistribution;

public class TRF2 
{
	/**
	 * A sequence with a score and a count. compareTo sorts by descending score, so Arrays.sort
	 * puts the highest score first; equal scores compare as 0 and keep their input order.
	 */
	static public class oligo implements Comparable<oligo>
	{
		String seq;
		double score;
		/**
		 * Tallies how many files held the sequence in enrichment_analysis; calcCorr overwrites it
		 * with element occurrence counts.
		 */
		int count;
		public oligo(String _seq,double _score)
		{
			seq = _seq;
			score = _score;
			count = 0;
		}
		@Override
		public int compareTo(oligo o2) 
		{
			if (this.score > o2.score)
				return -1;
			if (o2.score > this.score)
				return 1;
			return 0;
		}
	}
	
	public static void main(String argv[]) throws IOException
	{
		System.out.println("Hello");
		String dir = "C:\\Documents and Settings\\labuser\\My Documents\\Dropbox\\MITOMI\\TRF2\\";
		// The argument is used as a plain prefix, so it must end with a path separator.
		if (argv.length > 0)
			dir = argv[0];
		enrichment_analysis(dir);
		
	}
	// Encodes a k-mer as a base-4 number (A=0, C=1, G=2, T=3), first letter least significant
	private static int getNum(String kmer)
	{
		int rc = 0;
		for (int i = 0;i < kmer.length();i++)
		{
			// Math.pow yields a double and the compound assignment casts the sum back to int. For
			// example, CGA gives 1*1 + 4*2 + 16*0 = 9.
			rc += Math.pow(4,i)*getInt(kmer.charAt(i)); 
		}
		return rc;
	}
	
	/**
	 * For each isoform, this keeps the 6-mers whose last three letters, or those of their reverse
	 * complement, are GTT. It files them in a slot indexed by their first three letters. The n-th
	 * hit in a file (count from 0) adds (64-n)/number[j]: for long, the first hit adds 12.8 and
	 * the second 12.6. count restarts in each file.
	 */
	public static void GTT_analysis(String dir) throws IOException
	{
		String[] isoforms = {"long","short","TNT"};
		int[] number = {5,4,2};
		for (int j = 0;j < isoforms.length;j++)
		{
			String path = dir + "output_files" + File.separator + isoforms[j] + File.separator;
			String fileName = "";

			File folder = new File(path);
			File[] listOfFiles = folder.listFiles(); 

			oligo[] combinedOligos;
			int k = 3;
			// There are 4^3 = 64 slots, one for each three-letter prefix. A slot with no hit keeps
			// an empty seq and a score of 0.
			combinedOligos = new oligo[(int) (Math.pow(4, k))];
			for (int i = 0;i < combinedOligos.length;i++)
				combinedOligos[i] = new oligo("",0);
			for (int i = 0; i < listOfFiles.length; ++i) 
			{
				if (listOfFiles[i].isFile()) 
				{
					fileName = listOfFiles[i].getName();
					if (fileName.endsWith("kmerScores_6.txt"))
					{
						oligo[] oligos = readFile(path+fileName);
						int count = 0;
						System.out.println(fileName.split(".txt")[0]);
						for (int l = 0;l < oligos.length;l++)
						{
							if (oligos[l].seq.substring(3, 6).compareTo("GTT") == 0)
							{
								int num = getNum(oligos[l].seq.substring(0, 3));
								System.out.println(oligos[l].seq+"	"+oligos[l].score);
								combinedOligos[num].seq = oligos[l].seq;
								combinedOligos[num].score += (Math.pow(4,k)-count)/number[j];
								count++;
							}
							else if (reverse(oligos[l].seq).substring(3, 6).compareTo("GTT") == 0)
							{
								int num = getNum(reverse(oligos[l].seq).substring(0, 3));
								System.out.println(reverse(oligos[l].seq)+"	"+oligos[l].score);
								combinedOligos[num].seq = reverse(oligos[l].seq);
								combinedOligos[num].score += (Math.pow(4,k)-count)/number[j];
								count++;
							}
													
						}
						System.out.println();
					}
				}
			}

			System.out.println("Combined "+isoforms[j]);
			Arrays.sort(combinedOligos);
			for (int i = 0;i < combinedOligos.length;i++)
				System.out.println(combinedOligos[i].seq+"	"+combinedOligos[i].score);
			
			System.out.println();
		}
		
	}
	/**
	 * Each element adds 1/size to its letter's row at each of its first six positions. With four
	 * elements, three of which start with A, row A column 0 is 0.75. Each row is printed with a
	 * leading 0.25 column.
	 */
	public static void printAsPWM(Vector<String> elements)
	{
		double[][] pwm = new double[4][6];
		for (int i = 0;i < elements.size();i++)
		{
			for (int j = 0;j < 6;j++)
				pwm[getInt(elements.get(i).charAt(j))][j] += 1.0/elements.size();
		}
		for (int i = 0;i < 4;i++)
		{
			System.out.print(getChar(i)+":"+"	0.25");
			for (int j = 0;j < 6;j++)
				System.out.print("	"+pwm[i][j]);
			System.out.println();
		}
	}
	
	public static void enrichment_analysis(String dir) throws IOException
	{
		Vector<String> DPE_elements = new Vector<String>();
		Vector<String> initiator_elements = new Vector<String>();
		DataInputStream dis1 = new DataInputStream(new BufferedInputStream(new FileInputStream(dir+"dpe_elements_sort_uniq.txt")));
		DataInputStream dis2 = new DataInputStream(new BufferedInputStream(new FileInputStream(dir+"initiator.txt")));
		// available() serves as the end-of-file test, and readLine reads the lines. Lines that
		// start with # are dropped.
		while (dis1.available() != 0)
		{
			String line = dis1.readLine();
			if (!line.startsWith("#"))
				DPE_elements.add(line);
		}
		while (dis2.available() != 0)
		{
			String line = dis2.readLine();
			if (!line.startsWith("#"))
				initiator_elements.add(line);
		}
		dis1.close();
		dis2.close();
		
		createFunctional();

		System.out.println("There are "+DPE_elements.size()+" dpe elements");
		
		String[] isoforms = {"long","short","TNT"};
		String[] types = {"kmerScores_6.txt",".rap"};
		for (int j = 0;j < isoforms.length;j++)
		{
			String path = dir + "output_files" + File.separator + isoforms[j] + File.separator;
			String fileName = "";

			File folder = new File(path);
			File[] listOfFiles = folder.listFiles(); 

			// Each suffix builds its own merged table, so 6-mer files and .rap files are never
			// mixed.
			for (int k = 0;k < types.length;k++)
			{
				HashMap<String, oligo> combinedOligos = new HashMap<String,oligo>();
				for (int i = 0; i < listOfFiles.length; ++i) 
				{
					if (listOfFiles[i].isFile()) 
					{
						fileName = listOfFiles[i].getName();
						if (fileName.endsWith(types[k]) && !fileName.contains("16.10.13"))
						{
							oligo[] oligos = readFile(path+fileName);
							int count = 0;
							for (int l = 0;l < oligos.length;l++)
							{
								if (!combinedOligos.containsKey(oligos[l].seq))
									combinedOligos.put(oligos[l].seq, new oligo(oligos[l].seq,0));
								
								// An oligo at 0-based rank c in a sorted file of length L gets
								// L-c. In a file of 100, the top oligo gets 100 and the third gets
								// 98; the last always gets 1.
								combinedOligos.get(oligos[l].seq).score += (oligos.length-count);
								combinedOligos.get(oligos[l].seq).count++;
								count++;
							}
						}
					}
				}

				oligo[] oligos = new oligo[combinedOligos.size()];
				String[] keys = combinedOligos.keySet().toArray(new String[0]);
				for (int i = 0;i < keys.length;i++)
					oligos[i] = new oligo(keys[i],combinedOligos.get(keys[i]).score/combinedOligos.get(keys[i]).count);
				Arrays.sort(oligos);
				System.out.print(isoforms[j]+"	"+types[k]);
				
				// calcKS is an instance method, hence the throwaway TRF2 objects. A null second
				// list means a plain membership test.
				System.out.print("	"+new TRF2().calcKS(oligos, DPE_elements, null)+"	"+new TRF2().calcKS(oligos, initiator_elements, null));
				System.out.print("	"+calcMann(oligos, DPE_elements, null)+"	"+calcMann(oligos, initiator_elements, null));
			
				System.out.println();
			}	
		}	
	}
	
	/**
	 * This is a rank-sum test with a normal approximation over the descending ranking, with ranks
	 * starting at 1. Group A is the matching oligos. A low return value means group A is
	 * concentrated near the top. For example, with 10 oligos and matches at ranks 1 and 2:
	 * sumRank=3, mean=11, std=sqrt(14.67)=3.83, z=-2.09, result about 0.018.
	 */
	public static double calcMann(oligo[] oligos, Vector<String> elements,Vector<String> elements2)
	{
		int sumRank = 0;
		double nA = 0;
		double nB = 0;
		int count = 0;
		for (int j = 0;j < oligos.length;j++)
		{
			// With elements2, only oligos matching either list get a rank. Group A must match both
			// lists, and group B matches at least one list but not both.
			if (elements2 != null)
			{
				if (contains(oligos[j].seq, elements, null)||contains(oligos[j].seq, elements2, null))
					count++;
			}
			else
				count++;
			if (contains(oligos[j].seq,elements,elements2))
			{
				sumRank += count;
				nA++;
			}
			else if (elements2 != null && (contains(oligos[j].seq, elements, null)||contains(oligos[j].seq, elements2, null)))
			{
				nB++;
			}
		}
		if (elements2 == null)
			nB = oligos.length - nA;
		
		double mean = nA*(nA+nB+1)/2.0;
		double std = Math.sqrt(nA*nB*(nA+nB+1)/12.0);
		
		NormalDistribution n = new NormalDistribution(0.0,1.0);
		
		return n.cumulativeProbability((sumRank-mean)/std);
		
		
	}

	/**
	 * Computes the Pearson correlation between score and the number of element occurrences. stdX
	 * and stdY are unscaled sums of squares; the n factors cancel in the ratio.
	 */
	public static double calcCorr(oligo[] oligos, Vector<String> elements)
	{
		for (int j = 0;j < oligos.length;j++)
		{
			oligos[j].count = count(oligos[j].seq, elements);
		}
		double meanX = 0;
		double meanY = 0;
		for (int i = 0;i < oligos.length;i++)
		{
			meanX += oligos[i].score;
			meanY += oligos[i].count;
		}
		meanX /= oligos.length;
		meanY /= oligos.length;
		
		double stdX = 0;
		double stdY = 0;
		double covXY = 0;
		for (int i = 0;i < oligos.length;i++)
		{
			stdX += Math.pow(oligos[i].score-meanX,2);
			stdY += Math.pow(oligos[i].count-meanY,2);
			covXY += (oligos[i].score-meanX)*(oligos[i].count-meanY);
		}
		// If every score or every count is equal, this is 0/0 and the result is NaN.
		return covXY/Math.sqrt(stdX*stdY);
	}
	
	/**
	 * Each line must be a sequence, a tab, then a number. A line without a tab throws
	 * ArrayIndexOutOfBoundsException, and a non-numeric score throws NumberFormatException. The
	 * array comes back sorted by descending score.
	 */
	public static oligo[] readFile(String filename) throws IOException
	{
		DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(filename)));
		Vector<oligo> oligos = new Vector<TRF2.oligo>();
		while (dis.available() != 0)
		{
			String[] words = dis.readLine().split("\t");
			oligo o = new oligo(words[0],Double.parseDouble(words[1]));
			oligos.add(o);
		}
		dis.close();
		oligo[] oligosArray = oligos.toArray(new oligo[0]);
		Arrays.sort(oligosArray);
		return oligosArray;
	}

	/**
	 * Scans in sorted order and returns the largest gap between the fraction of matches seen so
	 * far and the fraction of all oligos seen so far. For example, with n=4 and matches at the
	 * first two places: 0.5-0.25=0.25, then 1-0.5=0.5, so the result is 0.5.
	 */
	public double calcKS(oligo[] oligosArray,Vector<String> elements,Vector<String> elements2)
	{
		int n = oligosArray.length;
		int sample = 0;
		for (int j = 0;j < n;j++)
		{
			if (contains(oligosArray[j].seq, elements, elements2))
				sample++;
		}
		System.out.println("sample = "+sample+" out of "+n);
		int count = 0;
		double max = 0;
		for (int j = 0;j < n;j++)
		{
			if (contains(oligosArray[j].seq, elements, elements2))
				count++;
			double tmp = Math.abs((double)count/sample-(double)(j+1)/n);
			max = Math.max(max, tmp);
		}
		
		return max;
	}
	
	/**
	 * Matches on the sequence or its reverse complement. When elements2 is given, any elements2
	 * hit also counts, whichever element matched. The loop runs through all elements without
	 * stopping early.
	 */
	public static boolean contains(String line,Vector<String> elements,Vector<String> elements2)
	{
		boolean found = false;
		for (int i = 0;i < elements.size();i++)
		{
			if (line.contains(elements.get(i)) || reverse(line).contains(elements.get(i)))
			{
				if (elements2 != null)
				{
					for (int j = 0;j < elements2.size();j++)
						if (line.contains(elements2.get(j)) || reverse(line).contains(elements2.get(j)))
							found = true;
				}
				else
					found = true;
			}
		}
		return found;
	}

	// Returns how close the spacing between an element and an element2 occurrence comes to 29
	public static int spacing(String line,Vector<String> elements,Vector<String> elements2)
	{
		// Start positions come from the forward strand only and need an exact six-letter match.
		// With an element at 40 and an element2 at 10, |40-10-29| = 1. If either list has no hit,
		// 1000 is returned.
		int min = 1000;
		Vector<Integer> spaces = new Vector<Integer>();
		Vector<Integer> spaces2 = new Vector<Integer>();
		for (int i = 0;i < elements2.size();i++)
		{
			int pos = line.indexOf(elements2.get(i));
			if (pos > -1 && pos < min)
				min = pos;
			for (int j = 0;j < line.length()-5;j++)
				if (line.substring(j, j+6).compareTo(elements2.get(i)) == 0)
					spaces2.add(j);
		}
		int max = -1000;
		for (int i = 0;i < elements.size();i++)
		{
			int pos = line.lastIndexOf(elements.get(i));
			if (pos > max)
				max = pos;
			for (int j = 0;j < line.length()-5;j++)
				if (line.substring(j, j+6).compareTo(elements.get(i)) == 0)
					spaces.add(j);
		}
		
		int min29 = 1000;
		for (int i = 0;i < spaces.size();i++)
		{
			for (int j = 0;j < spaces2.size();j++)
				if (Math.abs(spaces.get(i)-spaces2.get(j)-29) < min29)
					min29 =Math.abs(spaces.get(i)-spaces2.get(j)-29);
		}
		
		return min29;
	}
	
	/**
	 * Each six-letter window counts at most once per element, even when both strands match, as
	 * with a palindrome.
	 */
	public static int count(String line,Vector<String> elements)
	{
		int count = 0;
		for (int i = 0;i < elements.size();i++)
			for (int j = 0;j < line.length()-5;j++)
				if (line.substring(j, j+6).compareTo(elements.get(i)) == 0 || reverse(line.substring(j, j+6)).compareTo(elements.get(i)) == 0)
					count++;
		
		return count;
	}
	
	/**
	 * Builds every combination of one letter per position: 3*2*2*2*3*2 = 144 distinct six-letter
	 * strings. The first position changes slowest.
	 */
	public static Vector<String> createFunctional()
	{
		Vector<String> result = new Vector<String>();
		String[] dpe = {"AGT","CG","AT","CT","ACG","CT"};
		for (int a = 0;a < dpe[0].length();a++)
		{
			for (int b = 0;b < dpe[1].length();b++)
			{
				for (int c = 0;c < dpe[2].length();c++)
				{
					for (int d = 0;d < dpe[3].length();d++)
					{
						
						for (int e = 0;e < dpe[4].length();e++)
						{
							for (int f = 0;f < dpe[5].length();f++)
							{
								result.add(""+dpe[0].charAt(a)+dpe[1].charAt(b)+dpe[2].charAt(c)+dpe[3].charAt(d)+dpe[4].charAt(e)+dpe[5].charAt(f));
								
							}
						
						}
					}
				}
			}
		}
		
			
		return result;
	}
	
	/**
	 * Returns the complement base. Any other character, including lowercase, prints a warning and
	 * gives E.
	 */
	private static char reversechar(char a)
	{
		if (a == 'A')
			return 'T';
		if (a == 'C')
			return 'G';
		if (a == 'G')
			return 'C';
		if (a == 'T')
			return 'A';
		System.out.println("UNKNOWN LETTER");
		return 'E';
	}
	
	/**
	 * Any letter other than uppercase A, C, G or T gives -1 after printing a warning.
	 */
	private static int getInt(char a)
	{
		if (a == 'A')
			return 0;
		if (a == 'C')
			return 1;
		if (a == 'G')
			return 2;
		if (a == 'T')
			return 3;
		System.out.println("UNKNOWN LETTER");
		return -1;
	}
	
	private static char getChar(int a)
	{
		if (a == 0)
			return 'A';
		if (a == 1)
			return 'C';
		if (a == 2)
			return 'G';
		if (a == 3)
			return 'T';
		System.out.println("UNKNOWN LETTER");
		return 'N';
	}
	
	
	/**
	 * Builds the reverse complement by walking from the last character to the first.
	 */
	public static String reverse(String seq)
	{
		String rc = "";
		for (int i = seq.length()-1;i>= 0;i--)
			rc += reversechar(seq.charAt(i));
		
		return rc;
	}

}
