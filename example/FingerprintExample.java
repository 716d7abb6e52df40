import elvoVel.BrowserGuessFingerprintNumericRepresentation;

import java.util.Arrays;

/**
 * Prints the fingerprint vector of the accept headers and font list given on the command line.
 * Run from the project root after the build:
 * java -cp target/classes example/FingerprintExample.java "<accept headers>" "<font list>"
 */
public class FingerprintExample {
	
	/**
	 * Needs at least two arguments; with fewer, args[1] throws ArrayIndexOutOfBoundsException
	 * before any vector is built.
	 */
	public static void main(String[] args) throws Exception {
		// the other fields are left unspecified (null), so their slots stay 0
		BrowserGuessFingerprintNumericRepresentation fingerprint = new BrowserGuessFingerprintNumericRepresentation(
				args[0], args[1], null, null, null, null, null, null, null, null, null, null, null);
		// Prints every slot, the zeros included.
		System.out.println(Arrays.toString(fingerprint.getFingerprintArray()));
	}
}
