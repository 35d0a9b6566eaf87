package oracle.apps.ecx.loader;

import java.util.Hashtable;

/**
 * Holds a map table together with its level.
 *
 *
 */
public class Maps
{
  public static final String RCS_ID = "$Header: Maps.java 115.2 2001/11/10 05:28:15 jdoe ship $";

  private Levels level;
  private Hashtable maps;

  public Maps(){}

  /**
   * Sets the map table and its level.
   */

  public void setLevel(Hashtable maps, Levels level){
    // Both are kept as given, so later changes to the table are seen through getMaps.
    this.maps = maps;
    this.level = level;
  }

  /**
   * Returns the map table.
   */

  public Hashtable getMaps(){
    return this.maps;
  }

  /**
   * Returns the level.
   */

  public Levels getLevel(){
    return this.level;
  }
}
