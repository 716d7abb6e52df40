package acceptHeaders;

import java.util.HashMap;

/** The language tags browsers list in the Accept-Language header, each with a fixed slot in the fingerprint. */
public class Languages {
	
	private static final HashMap<String, Integer> LANGUAGES;
	static {
		// Position in this list fixes each tag's slot (0-based); reordering it moves existing
		// fingerprints' slots.
		String[] LANGUAGES_STR = {
				"en-US", "en", "en-GB", "de-DE", "de", "fr-FR", "fr", "es-ES", "es", "es-419",
				"it-IT", "it", "pt-BR", "pt-PT", "pt", "nl-NL", "nl", "ru-RU", "ru", "pl-PL",
				"pl", "sv-SE", "sv", "da-DK", "da", "nb-NO", "nb", "fi-FI", "fi", "cs-CZ",
				"cs", "tr-TR", "tr", "el", "ja-JP", "ja", "ko-KR", "ko", "zh-CN", "zh-TW",
				"zh", "ar", "he", "hi", "uk", "ro"};
		
		// Built once when the class loads and never changed after.
		LANGUAGES = AcceptHeaders.getSlots(LANGUAGES_STR);
	}
	
	/**
	 * 46 distinct tags, so 46 slots, numbered 0 to 45.
	 */
	public static int getNumLanguages() {
		return LANGUAGES.size();
	}
	
	// slot of an entry such as "en;q=0.5", or null for a tag not on the list
	public static Integer getIndexOf(String entry) {
		// Lookup is exact and case-sensitive: "EN-us" and "en-AU" both get null.
		return LANGUAGES.get(AcceptHeaders.getValue(entry));
	}
}
