/*
 * Checks that FontsHashMapUnweighted turns a font list into a 0/1 array sized by its font map,
 * reports unknown fonts on System.err while debug is on, and refuses a malformed fonts file.
 */
package fonts;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class FontsHashMapUnweightedTest {

  @Test
  public void knownFontsGetOneAndUnknownOnesAreReportedWhileDebugIsOn() throws IOException {
    FontsHashMapUnweighted fonts = new FontsHashMapUnweighted();
    PrintStream err = System.err;
    ByteArrayOutputStream reported = new ByteArrayOutputStream();
    // System.err is swapped for a buffer so the report can be read, and the finally block puts the
    // original back.
    System.setErr(new PrintStream(reported, true));
    try {
      double[] array = fonts.createFontsArray("Arial, NoSuchFont, Verdana, Arial");
      assertEquals(fonts.getFontsMap().size(), array.length);
      assertEquals(1, array[fonts.getFontsMap().get("Arial")]);
      assertEquals(1, array[fonts.getFontsMap().get("Verdana")]);
      // Arial is listed twice, yet the sum is 2, so a repeated font still scores 1.
      assertEquals(2, java.util.Arrays.stream(array).sum());
      assertTrue(reported.toString().contains("<NoSuchFont>"));

      reported.reset();
      // Reporting is on by default, as the first call shows; turning it off must silence it.
      fonts.setDebug(false);
      fonts.createFontsArray("NoSuchFont");
      assertEquals("", reported.toString());
    } finally {
      System.setErr(err);
    }
  }

  @Test
  public void aFontsFileWithAMalformedLineIsRefused(@TempDir Path dir) throws IOException {
    Path file = dir.resolve("fonts");
    // The second line lacks the tab between number and name, and the exception message must quote
    // that line in angle brackets.
    Files.writeString(file, "1\tArial\nVerdana\n");
    IOException e = assertThrows(IOException.class, () -> new FontsHashMapUnweighted(file.toString()));
    assertTrue(e.getMessage().contains("<Verdana>"));
  }
}
