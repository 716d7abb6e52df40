/*
 * Declares the contract for turning a font-list string into a numeric array, with a debug toggle.
 */
package fonts;

import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class FontsHashMap {

  /**
   * Subclass constructors must declare these checked exceptions, since they implicitly call this
   * one.
   */
  public FontsHashMap() throws FileNotFoundException, IOException {}

  public abstract double[] createFontsArray (String fonts);

  public abstract void setDebug (boolean d);
  
}
