package elvoVel;

import acceptHeaders.AcceptHeaders;
import acceptHeaders.Languages;
import acceptHeaders.MediaTypes;

import fonts.FontsHashMapUnweighted;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public class BrowserGuessFingerprintNumericRepresentation {
	
	// number of attributes is large but most are unused.  The unused properties each have an
	// index but this is not used in the final fingerprints
	// TODO: make a redesign which only stores the necessary attributes in the fingerprint arrays, and
	//    instead keeps track of an order map for the attributes.  i.e. HashMap<FingerprintFeature, Double>  
	
	// will be appended to the fingerprintArray each numeric representation consists of
	public static final int ACCEPT_MEDIA_TYPE_INDEX = 0;
	public static final int ACCEPT_LANGUAGE_HEADERS_INDEX = ACCEPT_MEDIA_TYPE_INDEX + MediaTypes.getNumMediaTypes();
	public static final int LANGUAGE_FLASH_INDEX = ACCEPT_LANGUAGE_HEADERS_INDEX + 
			Languages.getNumLanguages();
	
	
	// construct a hashmap of fonts from file which was used for measuring fonts via JS and CSS (not flash)
	public static FontsHashMapUnweighted fontsHashMap = null;
	
	public static final String DEFAULT_FONTS_FILE = "fontsIndices.fontsJS_CSS";
	public static final int FONTS_JS_CSS_INDEX = LANGUAGE_FLASH_INDEX + 1;
	
	
	public static int SUPER_COOKIE_LOCALSTORAGE_INDEX;
	public static int SUPER_COOKIE_SESSIONSTORAGE_INDEX;
	public static int SUPER_COOKIE_USERDATA_INDEX;
	public static int HSTS_ENABLED_INDEX;
	public static int INDEXEDDB_ENABLED_INDEX;	
	
	public static final HashMap<String, Integer> MATH_TAN_VALUES;
	static {
		// Position in this list fixes each value's slot (list position + 1) within the MATH_TAN
		// block. Reordering or inserting values changes which slot an existing fingerprint uses.
		String[] MATH_TAN_VALUES_STR = {
				"-1.4214488238747245", "-4.987183803371025", "-1.4214488238747243", 
				"-1.4214488238747247","-1.4214488238747244","-5.954300768033746", 
				"0.8831488831618285", "-4.802497308567303", "NaN", "-5.954300768033747",
				"0.8831488831618289"};
		
		MATH_TAN_VALUES = new HashMap<String, Integer>();		
		for(int i=0; i < MATH_TAN_VALUES_STR.length; i++) {
			MATH_TAN_VALUES.put(MATH_TAN_VALUES_STR[i], i+1);
		}
	}
	public static int MATH_TAN_INDEX;
	

	
	public static int USING_TOR_INDEX;
	public static int TBB_VERSION_INDEX;
	
	public static int ADS_BLOCKED_GOOGLE_INDEX;
	public static int ADS_BLOCKED_BANNER_INDEX;
	public static int ADS_BLOCKED_SCRIPT_INDEX;
	
	public static int LIKE_SHARE_FACEBOOK_INDEX;
	public static int LIKE_SHARE_TWITTER_INDEX;
	public static int LIKE_SHARE_REDDIT_INDEX;

	public static int TOUCH_POINTS_INDEX;
	public static int TOUCH_EVENT_INDEX;
	public static int TOUCH_START_INDEX;
	 
	
	public static int NUM_INDICES;
	
	
	
	// weight given to expected numeric properties (higher weight means higher distance when differences exist)
	
	// weight for userAgentString just the Operating System
	// TODO: test using User Agent String better instead
	public static final double USERAGENT_OS_WEIGHT = 1;  
	public static final double USERAGENT_BROWSER_WEIGHT = 1;
	
	
	// assigned weight for accept media type when present.  
	public static final double ACCEPT_MEDIA_TYPE_WEIGHT = 1;
	
	// assigned weight for accept language headers
	public static final double ACCEPT_LANGUAGE_WEIGHT = 1;
	
	// weight for timeZone when present
	public static final double TIMEZONE_WEIGHT = 1;
	
	// weights given to screenheight, screenWidth, pixelDepth:
	public static final double[] SCREEN_DETAILS_WEIGHTS = {0.0006369242349671406, 
		0.0010128622616234113, 0.040267592949954974};

	public static final double[] SCREEN_DETAILS_FLASH_WEIGHTS = {0.0005493075833357426, 
				0.0009490689425847927};
	
	public static final double[] SCREEN_DETAILS_CSS_WEIGHTS = {0.0002, 0.0002}; // given low weight for now
	
	// weight given to the list of Fonts probed for by JS and CSS.  
	// TODO: update this to instead use Hamming distance for percentage of differences?? 
	public static final double FONTS_JS_CSS_WEIGHT = 1;
	
	public static final double COOKIES_ENABLED_WEIGHT = 1;
	
	public static final double SUPER_COOKIE_LOCALSTORAGE_WEIGHT = 1;
	
	public static final double SUPER_COOKIE_SESSIONSTORAGE_WEIGHT= 1;
	
	public static final double SUPER_COOKIE_USERDATA_WEIGHT = 1;
	
	public static final double HSTS_ENABLED_WEIGHT = 1;
	
	public static final double INDEXEDDB_ENABLED_WEIGHT = 1;
	
	public static final double DO_NOT_TRACK_WEIGHT = 1;
	
	
	public static final double CLOCK_DIFFERENCE_WEIGHT = 0.1;
	
	public static final double MATH_TAN_WEIGHT = 1;
	
	
	public static final double USING_TOR_WEIGHT = 1;
	
	// 0.1 * 1/60 
	public static final double TBB_VERSION_WEIGHT = 1.0/600;
	
	public static final double ADS_BLOCKED_GOOGLE_WEIGHT = 1;
	
	public static final double ADS_BLOCKED_BANNER_WEIGHT = 1;
	
	public static final double ADS_BLOCKED_SCRIPT_WEIGHT = 1;
	
	public static final double LIKE_SHARE_FACEBOOK_WEIGHT = 1;
	
	public static final double LIKE_SHARE_TWITTER_WEIGHT = 1;
	
	public static final double LIKE_SHARE_REDDIT_WEIGHT = 1;
	
	public static final double CONTRAST_LEVEL_WEIGHT = 0.5;
	
	public static final double TOUCH_POINTS_WEIGHT = 1/Math.log(256);  // weight for touch point quantity

	public static final double  TOUCH_EVENT_WEIGHT = 1;
	
	public static final double TOUCH_START_WEIGHT = 1;
	


	
	private double[] fingerprintArray;
	
	

	public BrowserGuessFingerprintNumericRepresentation() throws FileNotFoundException, IOException {
		// The index fields after FONTS_JS_CSS_INDEX depend on the fonts file and stay 0
		// until initialise() runs. A constructor run without it would write them all over slot 0
		// onward.
		if(fontsHashMap == null) {
			initialise(DEFAULT_FONTS_FILE);
		}
		
		fingerprintArray = new double[NUM_INDICES];
		
		
	}
	


	/**
	 * Loads the fonts map and lays out every index that follows the fonts block. The order of
	 * assignments matters, since each index is the previous one plus the width of its block.
	 * Calling this again with another file moves those indices, while existing arrays keep their
	 * old NUM_INDICES length.
	 */
	public static void initialise(String fontsFile) throws FileNotFoundException, IOException {
		fontsHashMap = new FontsHashMapUnweighted(fontsFile);
		
		
		SUPER_COOKIE_LOCALSTORAGE_INDEX = FONTS_JS_CSS_INDEX + fontsHashMap.getFontsArrayLength();  
		
		SUPER_COOKIE_SESSIONSTORAGE_INDEX = SUPER_COOKIE_LOCALSTORAGE_INDEX + 1;
		
		SUPER_COOKIE_USERDATA_INDEX = SUPER_COOKIE_SESSIONSTORAGE_INDEX + 1;
		
		HSTS_ENABLED_INDEX = SUPER_COOKIE_USERDATA_INDEX + 1;
		
		INDEXEDDB_ENABLED_INDEX = HSTS_ENABLED_INDEX + 1;
		
		MATH_TAN_INDEX = INDEXEDDB_ENABLED_INDEX + 1;
		
		
		// The MATH_TAN block is 1 + MATH_TAN_VALUES.size() slots wide: slot 0 for an unknown value
		// and slots 1..11 for the known values, because the map stores i+1.
		USING_TOR_INDEX = MATH_TAN_INDEX + MATH_TAN_VALUES.size() + 1;
		
		
		TBB_VERSION_INDEX = USING_TOR_INDEX + 1;
		
		ADS_BLOCKED_GOOGLE_INDEX = TBB_VERSION_INDEX + 1;
		
		ADS_BLOCKED_BANNER_INDEX = ADS_BLOCKED_GOOGLE_INDEX + 1;
		
		ADS_BLOCKED_SCRIPT_INDEX = ADS_BLOCKED_BANNER_INDEX + 1;
		
		LIKE_SHARE_FACEBOOK_INDEX = ADS_BLOCKED_SCRIPT_INDEX + 1;
		// The Facebook block is 4 slots wide, one per bucket 0..3, matching the check in
		// setLikeShareFacebook.
		LIKE_SHARE_TWITTER_INDEX = LIKE_SHARE_FACEBOOK_INDEX + 4;
		// The Twitter block is 3 slots wide, for values 0..2.
		LIKE_SHARE_REDDIT_INDEX = LIKE_SHARE_TWITTER_INDEX + 3;
		
		
		// The Reddit block is 3 slots wide; setLikeShareReddit maps the values 0, 2 and 4 to slots
		// 0, 1 and 2.
		TOUCH_POINTS_INDEX = LIKE_SHARE_REDDIT_INDEX + 3;
		TOUCH_EVENT_INDEX = TOUCH_POINTS_INDEX + 1;
		TOUCH_START_INDEX = TOUCH_EVENT_INDEX + 1;
		
		
		
		NUM_INDICES = TOUCH_START_INDEX + 1; 
	}

	// construct the whole numeric representation from the given field values
	public BrowserGuessFingerprintNumericRepresentation(
			String acceptHeaders,
			String fontsJS_CSS, Boolean superCookieLocalStorage, Boolean superCookieSessionStorage,
			Boolean superCookieUserData, 
			Boolean hstsEnabled, Boolean indexedDBEnabled, 
			String mathTan, Boolean usingTor, String tbbVersion, 
			Integer touchPoints, Boolean touchEvent, Boolean touchStart) throws SQLException, FileNotFoundException, IOException {
	
		this();
		
		setAcceptHeaders(acceptHeaders);
		
		// Every setter writes into fingerprintArray, so this() must run first; it also makes sure
		// initialise() has set the index fields the setters use.
		setFontsJS_CSS(fontsJS_CSS);
		
		setBooleanProperty(SUPER_COOKIE_LOCALSTORAGE_INDEX, SUPER_COOKIE_LOCALSTORAGE_WEIGHT, superCookieLocalStorage);
		setBooleanProperty(SUPER_COOKIE_SESSIONSTORAGE_INDEX, SUPER_COOKIE_SESSIONSTORAGE_WEIGHT, superCookieSessionStorage);
		setBooleanProperty(SUPER_COOKIE_USERDATA_INDEX, SUPER_COOKIE_USERDATA_WEIGHT, superCookieUserData);
		setBooleanProperty(HSTS_ENABLED_INDEX, HSTS_ENABLED_WEIGHT, hstsEnabled);
		setBooleanProperty(INDEXEDDB_ENABLED_INDEX, INDEXEDDB_ENABLED_WEIGHT, indexedDBEnabled);
		
		
		
		setMathTan(mathTan);  
		setBooleanProperty(USING_TOR_INDEX, USING_TOR_WEIGHT, usingTor);
		setTbbVersion(tbbVersion);
		
		
		
		
		setTouchPoints(touchPoints);
		setBooleanProperty(TOUCH_EVENT_INDEX, TOUCH_EVENT_WEIGHT, touchEvent);
		setBooleanProperty(TOUCH_START_INDEX, TOUCH_START_WEIGHT, touchStart);
		
		
	}
	
	
	
	// construct the whole numeric representation from the current row of a result set;
	// columns not used in the fingerprint are skipped
	public BrowserGuessFingerprintNumericRepresentation(ResultSet rs) throws SQLException, FileNotFoundException, IOException {
		this();
		
		// Column positions are fixed. Each bare index++ skips one column the fingerprint does not
		// use. Adding or removing a column in the query shifts every read after it.
		int index = 4;
	
		index++;
		setAcceptHeaders(rs.getString(index++));
		index++;
		index++;
		index++;
		index++;
		index++;
		index++;
		index++;
		index++;
		index++;
		
		setFontsJS_CSS(rs.getString(index++));
		
		Boolean value;
		index++;
		index++;
		index++;
		
		// getBoolean returns false for SQL NULL, so wasNull() turns that back into null, and the
		// slot is then left at 0 rather than set to -weight.
		value = rs.getBoolean(index++);
		if(rs.wasNull()) value = null;
		setBooleanProperty(SUPER_COOKIE_LOCALSTORAGE_INDEX, SUPER_COOKIE_LOCALSTORAGE_WEIGHT, value);
		
		value = rs.getBoolean(index++);
		if(rs.wasNull()) value = null;
		setBooleanProperty(SUPER_COOKIE_SESSIONSTORAGE_INDEX, SUPER_COOKIE_SESSIONSTORAGE_WEIGHT, value);
		
		value = rs.getBoolean(index++);
		if(rs.wasNull()) value = null;
		setBooleanProperty(SUPER_COOKIE_USERDATA_INDEX, SUPER_COOKIE_USERDATA_WEIGHT, value);
		
		value = rs.getBoolean(index++);
		if(rs.wasNull()) value = null;
		setBooleanProperty(HSTS_ENABLED_INDEX, HSTS_ENABLED_WEIGHT, value);
		
		value = rs.getBoolean(index++);
		if(rs.wasNull()) value = null;
		setBooleanProperty(INDEXEDDB_ENABLED_INDEX, INDEXEDDB_ENABLED_WEIGHT, value);
		
		index++;
		
		index++;
		
		index++;
		
		setMathTan(rs.getString(index++));  
		value = rs.getBoolean(index++);
		if(rs.wasNull()) value = null;
		setBooleanProperty(USING_TOR_INDEX, USING_TOR_WEIGHT, value);
		
		setTbbVersion(rs.getString(index++));
		index++;
		index++;
		index++;
		index++;
		index++;
		index++;
		index++;
		index++;
		index++;
		index++;
		
		// getInt returns 0 for SQL NULL, which setTouchPoints would otherwise record as "zero
		// touch points".
		Integer intValue = rs.getInt(index++);
		if(rs.wasNull()) intValue = null;
		setTouchPoints(intValue);
		
		value = rs.getBoolean(index++);
		if(rs.wasNull()) value = null;
		setBooleanProperty(TOUCH_EVENT_INDEX, TOUCH_EVENT_WEIGHT, value);
		
		value = rs.getBoolean(index++);
		if(rs.wasNull()) value = null;
		setBooleanProperty(TOUCH_START_INDEX, TOUCH_START_WEIGHT, value);
		
		index++;
		index++;
		index++;
		index++;
		index++;
	}
	
	public double[] getFingerprintArray() {
		return fingerprintArray;
	}
	
	
	// given a string containing the relevant acceptHeaders from the http request, 
	// convert to a numeric representation
	// TODO: Handle capitalisation here?
	public void setAcceptHeaders(String allHeaders) {
		String ACCEPT_HEADER = "accept: ";
		// Matching is case-sensitive and looks for lowercase header names followed by ": ".
		// Because indexOf finds the first occurrence, "accept: " here can never match inside
		// "accept-language: ". A null allHeaders throws here.
		int acceptIndex = allHeaders.indexOf(ACCEPT_HEADER);
		if(acceptIndex != -1) {
			acceptIndex += ACCEPT_HEADER.length();
			int acceptEndIndex = allHeaders.indexOf("\n", acceptIndex);
			if(acceptEndIndex == -1) {
				acceptEndIndex = allHeaders.length();
			}
			String acceptHeaders = allHeaders.substring(acceptIndex, acceptEndIndex);		
			// Splitting on a comma plus any number of spaces gives entries such as
			// "text/html;q=0.9"; lookup and quality parsing are left to MediaTypes and
			// AcceptHeaders.
			String[] mediaTypes = acceptHeaders.split(", *");
			
			for(String mediaType : mediaTypes) {
				Integer index = MediaTypes.getIndexOfMediaType(mediaType);
				if(index != null) {
					Double quality = AcceptHeaders.getQuality(mediaType);
					// A listed type is stored as weight*(1+quality), so it always differs from the
					// 0 used for an absent type. Example: q=0.5 gives 1.5.
					fingerprintArray[ACCEPT_MEDIA_TYPE_INDEX + index] = 
							ACCEPT_MEDIA_TYPE_WEIGHT + ACCEPT_MEDIA_TYPE_WEIGHT*quality;
				}
			}
		}		
			
		String ACCEPT_LANGUAGE_HEADER = "accept-language: ";
		int languageIndex = allHeaders.indexOf(ACCEPT_LANGUAGE_HEADER);
		if(languageIndex != -1) {
			languageIndex += ACCEPT_LANGUAGE_HEADER.length();
			int languageEndIndex = allHeaders.indexOf("\n", languageIndex);
			if(languageEndIndex == -1) {
				languageEndIndex = allHeaders.length();
			}
			String languageHeaders = allHeaders.substring(languageIndex, languageEndIndex);
			
			String[] languages = languageHeaders.split(", *");
			for(String language : languages) {
				Integer index = Languages.getIndexOf(language);
				if(index != null) {
					Double quality = AcceptHeaders.getQuality(language);
					fingerprintArray[ACCEPT_LANGUAGE_HEADERS_INDEX + index] = 
							ACCEPT_LANGUAGE_WEIGHT + ACCEPT_LANGUAGE_WEIGHT*quality;
				}
			}		
		}
		
	}
	
	
	// given a string consisting of fonts found by JS and CSS tricks, convert into a numeric representation
	public void setFontsJS_CSS(String fonts) {
		if(fonts == null) return;
		
		// Assumes createFontsArray returns no more entries than the fonts block laid out by
		// initialise(); any more would run into the super-cookie slots.
		double[] fontsArray = fontsHashMap.createFontsArray(fonts);
		for(int i=0; i < fontsArray.length; i++) {
			fingerprintArray[FONTS_JS_CSS_INDEX + i] = FONTS_JS_CSS_WEIGHT*fontsArray[i];
		}
	}
	
	
	/**
	 * Uses three states: true gives +weight, false gives -weight, and null leaves 0, which sits
	 * halfway between them.
	 */
	public void setBooleanProperty(int propertyIndex, double propertyWeight, Boolean value) {
		if(value == null) return;  // unspecified
		if(value) {
			fingerprintArray[propertyIndex] = propertyWeight;
		}
		else {
			fingerprintArray[propertyIndex] = -propertyWeight;
		}
	}
	
	// version format major.minor.patch1.patch2 where each value starts at 0
	public void setTbbVersion(String version) {
		if(version == null) return;
		
		// Letters are removed first, so a version made only of letters ends up empty and counts as
		// not being Tor Browser.
		version = version.replaceAll("[a-zA-Z]+", ""); // remove any letters
		if(version.isEmpty()) {
			fingerprintArray[TBB_VERSION_INDEX] = -1;  // not using Tor Browser
		}
		else {  // Using Tor Browser so transform version string into a number
			
			int versionInteger = 0;
			String[] parts = version.split("\\.");
			// split on "\\." drops trailing empty strings, so a string such as "..." gives zero
			// parts.
			if(parts.length == 0) {  // version string held no version numbers
				fingerprintArray[TBB_VERSION_INDEX] = -1;  
			}
			else {
				// Packs the first three parts as decimal digits, each capped at 9. Example:
				// "6.5.12" becomes 6,5,9, which gives 659, and 659/600 is about 1.098. Missing
				// parts count as 0, so "7" gives 700.
				for(int i=0; i < 3; i++) {  // only the first three parts are used
					int partInt = 0;
					if(i < parts.length) {
						try {
							partInt = Integer.parseInt(parts[i]);
						}
						catch(NumberFormatException nfe) {
							// a part that is not a number counts as 0
						}
						if(partInt > 9) {  // only handle base 10 version digits
							partInt = 9;
						}
					}
					
					versionInteger = 10*versionInteger + partInt;
				}
				fingerprintArray[TBB_VERSION_INDEX] = 
					TBB_VERSION_WEIGHT*versionInteger;
			
			}
		}
	}
	
	public void setMathTan(String value) {
		if(value == null) return;
		
		Integer mathTanIndex = MATH_TAN_VALUES.get(value);
		// Any value not in MATH_TAN_VALUES shares slot 0 of the block.
		if(mathTanIndex == null) {
			fingerprintArray[MATH_TAN_INDEX] = MATH_TAN_WEIGHT;			
		}
		else {
			fingerprintArray[MATH_TAN_INDEX + mathTanIndex] = MATH_TAN_WEIGHT;
		}
		
	}
	
	
	// right now encoding number of likes/shares divided into 0, 1-9, 10-99, 100+
	public void setLikeShareFacebook(Integer value) {
		if(value == null) return;
		// Values outside the 0..3 bucket range are ignored, leaving the block all zero.
		if(value < 0 || value > 3) return;
		
		fingerprintArray[LIKE_SHARE_FACEBOOK_INDEX + value] = LIKE_SHARE_FACEBOOK_WEIGHT;		
	}
	
	public void setLikeShareTwitter(Integer value) {
		if(value == null) return;
		if(value < 0 || value > 2) return;
	
		fingerprintArray[LIKE_SHARE_TWITTER_INDEX + value] = LIKE_SHARE_TWITTER_WEIGHT;
	}
	
	public void setLikeShareReddit(Integer value) {
		if(value == null) return;
		switch(value) {
		case 0:
			fingerprintArray[LIKE_SHARE_REDDIT_INDEX] = LIKE_SHARE_REDDIT_WEIGHT;
			break;
		case 2:
			fingerprintArray[LIKE_SHARE_REDDIT_INDEX + 1] = LIKE_SHARE_REDDIT_WEIGHT;
			break;
		case 4:
			fingerprintArray[LIKE_SHARE_REDDIT_INDEX + 2] = LIKE_SHARE_REDDIT_WEIGHT;
			break;
		}
		
	}
	
	public void setTouchPoints(Integer touchPoints) {
		if(touchPoints == null) return;
		
		// 0 touch points gives exactly 1. Otherwise the value is 1 + log(n+1)/log(256); for
		// example, 255 points gives 2.0. This keeps both "none" and "unspecified" (0) apart from
		// each other and from any positive count.
		if(touchPoints == 0) {
			fingerprintArray[TOUCH_POINTS_INDEX] = 1;
		}
		else {		
			fingerprintArray[TOUCH_POINTS_INDEX] = 1 + 
				(TOUCH_POINTS_WEIGHT * Math.log(touchPoints + 1));
		}
	}
	
}
