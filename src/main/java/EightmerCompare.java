/*
 * Orders Eightmers by descending score; equal scores compare as zero.
 */
import java.util.Comparator;

class EightmerCompare implements Comparator<Eightmer>{
	public int compare(Eightmer e1, Eightmer e2){
		if(e1.score() > e2.score()) return -1;
		if(e2.score() > e1.score()) return 1;
		return 0;
	}
	
}
