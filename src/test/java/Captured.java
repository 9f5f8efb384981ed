import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Runs a call with System.out captured and returns what it printed. */
class Captured {
	interface Call { void run() throws Exception; }

	static String out(Call call) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			call.run();
		} finally {
			System.setOut(old);
		}
		return bytes.toString();
	}
}
