package acceptHeaders;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads the parts of one entry of an Accept or Accept-Language header, such as "text/html;q=0.9". */
public class AcceptHeaders {
	
	// quality of an entry that gives none (HTTP's default)
	private static final double DEFAULT_QUALITY = 1.0;
	
	// a "q=" parameter after any ';', up to the next ';' or the end of the entry
	private static final Pattern QUALITY = Pattern.compile(";\\s*q=([0-9.]+)\\s*(;|$)");
	
	// the number after "q=", or DEFAULT_QUALITY where the entry has none or it is not a number
	public static Double getQuality(String entry) {
		Matcher m = QUALITY.matcher(entry);
		// Only the first "q=" after a ';' counts; "q=x" does not match at all, so it gets the
		// default.
		if(m.find()) {
			try {
				// The pattern still lets "." or "1.2.3" through, which parseDouble refuses.
				return Double.parseDouble(m.group(1));
			}
			catch(NumberFormatException nfe) {
				// such as "q=1.2.3"
			}
		}
		return DEFAULT_QUALITY;
	}
	
	// the media type or language tag of an entry: the part before the first ';', trimmed
	static String getValue(String entry) {
		// Without a ';' the whole entry is the value, so "en; q=0.5" and " en" both give "en".
		int end = entry.indexOf(';');
		return (end == -1 ? entry : entry.substring(0, end)).trim();
	}
	
	// maps each value of a list to its position in it, the 0-based slot
	static HashMap<String, Integer> getSlots(String[] values) {
		HashMap<String, Integer> slots = new HashMap<String, Integer>();
		for(int i=0; i < values.length; i++) {
			// A repeated value keeps its later position.
			slots.put(values[i], i);
		}
		return slots;
	}
}
