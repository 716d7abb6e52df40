/*
 * Checks the fingerprint vector built three ways: from the 13 field values, from a database row
 * and through setters. Each is compared with a vector assembled by hand from the static slot
 * offsets. expected() is shared by the field-value and database tests, so both paths must give the
 * same vector for the same inputs. The offsets and NUM_INDICES are static and follow the fonts
 * file. One test swaps that file and restores the default in a finally block, since the other
 * tests read the default layout.
 */
package elvoVel;

import static elvoVel.BrowserGuessFingerprintNumericRepresentation.*;
import static org.junit.jupiter.api.Assertions.*;

import acceptHeaders.Languages;
import acceptHeaders.MediaTypes;
import fonts.FontsHashMapUnweighted;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class BrowserGuessFingerprintNumericRepresentationTest {
	
	static final String HEADERS = "accept: text/html\naccept-language: en";
	static final String FONTS = "Arial, Verdana";
	static final String MATH_TAN = "-4.987183803371025";  // second known value
	
	// the vector the 13-argument constructor should give for the values in fingerprintFromFieldValues and fingerprintFromDatabaseRow
	static double[] expected() throws Exception {
		new BrowserGuessFingerprintNumericRepresentation();  // lays out the default indices
		double[] e = new double[NUM_INDICES];
		// An entry without q takes quality 1.0 (AcceptHeaders.getQuality's default), and the
		// expected value is 1 plus that quality; q=0.9 gives 1.9 in acceptHeadersIntoTheVector.
		e[ACCEPT_MEDIA_TYPE_INDEX + MediaTypes.getIndexOfMediaType("text/html")] = 2;
		e[ACCEPT_LANGUAGE_HEADERS_INDEX + Languages.getIndexOf("en")] = 2;
		e[FONTS_JS_CSS_INDEX + fontsHashMap.getFontsMap().get("Arial")] = 1;
		e[FONTS_JS_CSS_INDEX + fontsHashMap.getFontsMap().get("Verdana")] = 1;
		// Booleans give 1 for true, -1 for false and 0 for null, in the constructor's order: local
		// storage true, session storage false, user data null, HSTS true, IndexedDB false.
		e[SUPER_COOKIE_LOCALSTORAGE_INDEX] = 1;
		e[SUPER_COOKIE_SESSIONSTORAGE_INDEX] = -1;
		// user data left null
		e[HSTS_ENABLED_INDEX] = 1;
		e[INDEXEDDB_ENABLED_INDEX] = -1;
		// An unknown value lands in the group's first slot (see the next test), so the second
		// known value sits two slots in.
		e[MATH_TAN_INDEX + 2] = 1;
		e[USING_TOR_INDEX] = 1;
		e[TBB_VERSION_INDEX] = 659.0/600;  // "6.5.12" packs as 6,5,9
		e[TOUCH_POINTS_INDEX] = 2;  // 255 points: 1 + log(256)/log(256)
		e[TOUCH_EVENT_INDEX] = -1;
		e[TOUCH_START_INDEX] = 1;
		return e;
	}
	
	@Test
	public void fingerprintFromFieldValues() throws Exception {
		BrowserGuessFingerprintNumericRepresentation f = new BrowserGuessFingerprintNumericRepresentation(
				HEADERS, FONTS, true, false, null, true, false, MATH_TAN, true, "6.5.12", 255, false, true);
		assertArrayEquals(expected(), f.getFingerprintArray(), 1e-12);
	}
	
	@Test
	public void mathTanTorVersionAndTouchPointRules() throws Exception {
		BrowserGuessFingerprintNumericRepresentation f = new BrowserGuessFingerprintNumericRepresentation(
				"", null, null, null, null, null, null, "0.123", null, "7", 0, null, null);
		double[] a = f.getFingerprintArray();
		assertEquals(1, a[MATH_TAN_INDEX]);  // unknown value
		// "7" gives 700/600, so a missing minor and patch count as 0 in the same packing that
		// turns "6.5.12" into 6,5,9.
		assertEquals(700.0/600, a[TBB_VERSION_INDEX], 1e-12);
		// 0 points gives 1 + log(1)/log(256) = 1 under the same formula as 255 in expected().
		assertEquals(1, a[TOUCH_POINTS_INDEX]);
		// Only math tan, Tor version and touch points may be non-zero; the empty header string and
		// the null arguments must leave every other slot at 0.
		assertEquals(3, Arrays.stream(a).filter(v -> v != 0).count());
		
		// a is the array fetched before the setter, so the check expects getFingerprintArray to
		// return the instance's own array, updated in place, with an unparsable version giving -1.
		f.setTbbVersion("alpha");
		assertEquals(-1, a[TBB_VERSION_INDEX]);
	}
	
	@Test
	public void fingerprintFromDatabaseRow() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:h2:mem:fingerprints")) {
			StringBuilder columns = new StringBuilder();
			// Columns c1 to c45 in the layout the ResultSet constructor reads; only the boolean
			// and touch-point columns get non-text types, so setObject stores true, false and 255
			// as those types.
			for(int i=1; i <= 45; i++) {
				String type = (i >= 19 && i <= 23) || i == 28 || i == 41 || i == 42 ? "BOOLEAN"
						: i == 40 ? "INT" : "VARCHAR";
				columns.append(i == 1 ? "" : ", ").append("c" + i + " " + type);
			}
			c.createStatement().execute("CREATE TABLE fingerprints (" + columns + ")");
			// c1 is only a sort key; c5, c15, c19 to c23, c27 to c29 and c40 to c42 take the 13
			// constructor arguments in the same order as fingerprintFromFieldValues.
			PreparedStatement insert = c.prepareStatement("INSERT INTO fingerprints (c1, c5, c15, c19, c20, c21, c22, c23, c27, c28, c29, c40, c41, c42) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			Object[][] rows = {
					{"1", HEADERS, FONTS, true, false, null, true, false, MATH_TAN, true, "6.5.12", 255, false, true},
					{"2", "", null, null, null, null, null, null, null, null, null, null, null, null}};
			for(Object[] row : rows) {
				for(int i=0; i < row.length; i++) insert.setObject(i + 1, row[i]);
				insert.executeUpdate();
			}
			
			// ORDER BY c1 puts row "1" first; the ResultSet constructor reads the row the cursor
			// is on, so each next() must come before it.
			ResultSet rs = c.createStatement().executeQuery("SELECT * FROM fingerprints ORDER BY c1");
			assertTrue(rs.next());
			assertArrayEquals(expected(), new BrowserGuessFingerprintNumericRepresentation(rs).getFingerprintArray(), 1e-12);
			assertTrue(rs.next());
			// The row of nulls must give an all-zero vector of full length.
			assertArrayEquals(new double[NUM_INDICES], new BrowserGuessFingerprintNumericRepresentation(rs).getFingerprintArray());
		}
	}
	
	@Test
	public void acceptHeadersIntoTheVector() throws Exception {
		BrowserGuessFingerprintNumericRepresentation f = new BrowserGuessFingerprintNumericRepresentation(
				"accept: text/html,application/xhtml+xml;q=0.9, application/x-unlisted,image/png;q=x,*/*;q=0.8\r\n"
				+ "accept-language: en-US,xx-YY;q=0.3,en; q=0.5",
				null, null, null, null, null, null, null, null, null, null, null, null);
		double[] e = new double[NUM_INDICES];
		e[ACCEPT_MEDIA_TYPE_INDEX + MediaTypes.getIndexOfMediaType("text/html")] = 2.0;
		e[ACCEPT_MEDIA_TYPE_INDEX + MediaTypes.getIndexOfMediaType("application/xhtml+xml")] = 1.9;
		e[ACCEPT_MEDIA_TYPE_INDEX + MediaTypes.getIndexOfMediaType("image/png")] = 2.0;  // q not a number
		e[ACCEPT_MEDIA_TYPE_INDEX + MediaTypes.getIndexOfMediaType("*/*")] = 1.8;
		e[ACCEPT_LANGUAGE_HEADERS_INDEX + Languages.getIndexOf("en-US")] = 2.0;
		e[ACCEPT_LANGUAGE_HEADERS_INDEX + Languages.getIndexOf("en")] = 1.5;
		assertArrayEquals(e, f.getFingerprintArray(), 1e-12);
	}
	
	@Test
	public void likeShareCountsIntoTheVector() throws Exception {
		BrowserGuessFingerprintNumericRepresentation f = new BrowserGuessFingerprintNumericRepresentation();
		// Each counter is set several times, and the assertion allows one 1 per group, so no other
		// slot from an earlier call may stay set.
		for(int v : new int[] {-1, 3, 4}) f.setLikeShareFacebook(v);
		for(int v : new int[] {2, 3}) f.setLikeShareTwitter(v);
		for(int v : new int[] {1, 3, 4, 5}) f.setLikeShareReddit(v);
		double[] e = new double[NUM_INDICES];
		e[LIKE_SHARE_FACEBOOK_INDEX + 3] = 1;
		e[LIKE_SHARE_TWITTER_INDEX + 2] = 1;
		e[LIKE_SHARE_REDDIT_INDEX + 2] = 1;
		assertArrayEquals(e, f.getFingerprintArray());
	}
	
	@Test
	public void anotherFontsFileMovesTheLaterIndices(@TempDir Path dir) throws Exception {
		new BrowserGuessFingerprintNumericRepresentation();
		// Taken before the file is swapped, to size the shorter expected vector and to check the
		// restore at the end.
		int defaultFonts = fontsHashMap.getFontsMap().size();
		int defaultLength = NUM_INDICES;
		Path file = dir.resolve("fonts");
		Files.writeString(file, "1\tA\n2\tB\n3\tC\n");
		try {
			// initialise lays out the static offsets again from the given file; with three fonts,
			// local storage moves to three slots after FONTS_JS_CSS_INDEX.
			initialise(file.toString());
			assertEquals(FONTS_JS_CSS_INDEX + 3, SUPER_COOKIE_LOCALSTORAGE_INDEX);
			BrowserGuessFingerprintNumericRepresentation f = new BrowserGuessFingerprintNumericRepresentation(
					"", "B", true, null, null, null, null, null, null, null, null, null, true);
			double[] e = new double[defaultLength - defaultFonts + 3];
			// B, numbered 2 in the file, takes slot 1, so a font's slot is its number minus 1.
			e[FONTS_JS_CSS_INDEX + 1] = 1;
			e[FONTS_JS_CSS_INDEX + 3] = 1;  // local storage, right after the three fonts
			e[e.length - 1] = 1;  // touch start, the last slot
			assertArrayEquals(e, f.getFingerprintArray());
			
			// a gap and a repeated name: A takes its last index (3), C index 4, then local storage
			Files.writeString(file, "1\tA\n2\tB\n4\tC\n3\tA\n");
			initialise(file.toString());
			// The group is 4 slots wide with only three names, so its width follows the highest
			// number, not the count of names.
			assertEquals(FONTS_JS_CSS_INDEX + 4, SUPER_COOKIE_LOCALSTORAGE_INDEX);
			e = new BrowserGuessFingerprintNumericRepresentation(
					"", "A, C", true, null, null, null, null, null, null, null, null, null, null).getFingerprintArray();
			assertArrayEquals(new double[] {0, 0, 1, 1, 1}, Arrays.copyOfRange(e, FONTS_JS_CSS_INDEX, FONTS_JS_CSS_INDEX + 5));
		} finally {
			// Restores the default layout even when an assertion fails, since the offsets are
			// static and the other tests assume it.
			initialise(DEFAULT_FONTS_FILE);
		}
		assertEquals(defaultLength, new BrowserGuessFingerprintNumericRepresentation().getFingerprintArray().length);
	}
}
