package acceptHeaders;

import java.util.HashMap;

/** The media types browsers list in the Accept header, each with a fixed slot in the fingerprint. */
public class MediaTypes {
	
	private static final HashMap<String, Integer> MEDIA_TYPES;
	static {
		// Position in this list fixes each type's slot (0-based); reordering it moves existing
		// fingerprints' slots.
		String[] MEDIA_TYPES_STR = {
				"text/html", "application/xhtml+xml", "application/xml", "image/avif",
				"image/webp", "image/apng", "image/png", "image/jpeg", "image/gif",
				"image/svg+xml", "image/*", "text/plain", "application/signed-exchange", "*/*"};
		
		MEDIA_TYPES = AcceptHeaders.getSlots(MEDIA_TYPES_STR);
	}
	
	/**
	 * 14 distinct types, so 14 slots, numbered 0 to 13.
	 */
	public static int getNumMediaTypes() {
		return MEDIA_TYPES.size();
	}
	
	// slot of an entry such as "text/html;q=0.9", or null for a type not on the list
	public static Integer getIndexOfMediaType(String entry) {
		return MEDIA_TYPES.get(AcceptHeaders.getValue(entry));
	}
}
