package fonts;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Takes a String; goes through it and searches the fonts file for strings.  If found,
 *  creates an array with a slot for each index of the fonts file and puts a 1 in the same position as the found string and 0's otherwise.  */
public class FontsHashMapUnweighted extends FontsHashMap {

  /** Keeps track of all the fonts that we know about and their index in the fonts array. */
  private HashMap<String, Integer> fontsMap = new HashMap<String, Integer>();
  private boolean debug = true;

  public FontsHashMapUnweighted() throws FileNotFoundException, IOException {
    this ("fontsIndices.fontsJS_CSS");
  }

  /** Each line of the fonts file is a 1-based index, a tab, and the font name. */
  public FontsHashMapUnweighted(String fontsFile) throws FileNotFoundException, IOException {
    Pattern p = Pattern.compile("^(\\d+)\t(.*)$");
    try (BufferedReader br = new BufferedReader(new FileReader(fontsFile))) {
      for(String line; (line = br.readLine()) != null; ) {
        Matcher m = p.matcher(line);
        if (m.find()) {
          // Stores the index 0-based so it can address the array directly; a duplicate name keeps
          // the last index.
          fontsMap.put(m.group(2), Integer.parseInt(m.group(1))-1);                    
        } else {
          // Any line not matching the index-tab-name format aborts construction, so the map is
          // never left partly loaded.
          throw new IOException("Invalid line <"+line+">");
        }
      }
    }
  }

  @Override
  public double[] createFontsArray(String fonts) {
    //create an array with a slot for every index up to the highest in our map
    double[] fontBitArray = new double[getFontsArrayLength()];

    // Only ", " separates names; "Arial,Verdana" becomes one unknown name and is skipped.
    String[] fontsSplit = fonts.split(", ");
    for (int j = 0; j < fontsSplit.length; j++) {         
      Integer fontIndex = fontsMap.get(fontsSplit[j]);

      if (fontIndex == null) {
        if (debug) {
          System.err.println("FontsHashMap.createFontsArray(): Found font that isn't on font list <"+fontsSplit[j]+">");
        }
      } else {
        // Repeated names still give 1, not a count.
        fontBitArray[fontIndex] = 1;
      }
    }

    return fontBitArray;
  }
  
  @Override
  public void setDebug(boolean d) {
    this.debug = d;
  }

  /**
   * @return the fontsMap
   */
  public HashMap<String, Integer> getFontsMap() {
    return fontsMap;
  }

  /**
   * @return the length of the arrays that createFontsArray returns: the highest index plus one
   */
  public int getFontsArrayLength() {
    return fontsMap.values().stream().mapToInt(i -> i + 1).max().orElse(0);
  }

  /**
   * @param fontsMap the fontsMap to set
   */
  public void setFontsMap(HashMap<String, Integer> fontsMap) {
    // A map with a negative index throws on lookup.
    this.fontsMap = fontsMap;
  }

  @Override
  public String toString() {
    return "FontsHashMapUnweighted";
  }
}
