/*
 * Builds a Hashtable of Levels keyed by table name from an XML map document. LoadMapFromFile is a
 * void method, not a constructor, so it must be called on an instance explicitly. It finds the
 * file as a class-path resource, parses it without validation and hands the DOM to loadMapFromXML.
 * Each element child of the root becomes one level. Its own element children become Attributes in
 * a fresh attributeMap. A Levels object is then built from the parent's first two attributes and
 * stored in levelMap, which getMap returns.
 */
package oracle.apps.ecx.loader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import oracle.xml.parser.v2.DOMParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LoadMapFromFile{

  public static final String RCS_ID = "$Header: LoadMapFromFile.java 115.3 2001/11/10 05:29:45 jdoe ship $";

  private Levels           level = new Levels();
  /**
   * Replaced by initMap at the start of loadMapFromXML, so the initial table of 20 is used only if
   * getMap is called before loading.
   */
  private Hashtable   levelMap = new Hashtable(20);
  /**
   * Null until initLevel runs, so addAttributes and addLevel depend on initLevel having been
   * called first.
   */
  private Hashtable   attributeMap ;
  private String      i_stmt;

  public void LoadMapFromFile(String filename){
    try {
      /* Create DOM parser */
      DOMParser parser = new DOMParser();

      URL url = null;
      Class nameClass = Class.forName("oracle.apps.ecx.loader.LoadMapFromFile");
      // The name is resolved relative to this class's package unless it begins with '/'.
      url = nameClass.getResource(filename);

      parser.setErrorStream(System.err);
      parser.setValidationMode(false);
      parser.showWarnings(true);
      parser.parse(url);

      loadMapFromXML(parser.getDocument());
    }
    catch(Exception e){
      System.out.println(e.toString());
      System.exit(1);
    }
  }

  public void addAttributes(String key,int value){
    attributeMap.put(key,new Attributes(key,value));
  }

  public void initMap(int size){
    levelMap = new Hashtable(size+10);
  }
  public void initLevel(int size){
    attributeMap = new Hashtable(size+10);
  }

  public void addLevel(String tableName , String levelCode){
    // The level keeps a reference to the current attributeMap, and initLevel makes a new table for
    // each level, so levels do not share attributes. A repeated table name replaces the earlier
    // entry in levelMap.
    level = new Levels(tableName,tableName,levelCode,null,attributeMap);
    levelMap.put(tableName,level);
  }

  public Hashtable getMap(){
    return levelMap;
  }

  public java.net.URL createURL(String s){
    java.net.URL url = null;
    try{
      // The string is tried first as a complete URL; only when that fails is it treated as a file
      // path.
      url = new java.net.URL(s);
    } catch(MalformedURLException e)
      {
        File f = new File(s);
        try {
          String path = f.getAbsolutePath();
          String fSep = System.getProperty("file.separator");

          if (fSep.length() == 1)
          {
            char sep = fSep.charAt(0);
            if (sep != '/')
              path = path.replace(sep, '/');
            if (path.charAt(0) != '/')
              path = '/' + path;
          }

          path = "file://" + path;
          url = new java.net.URL(path);
        }
        catch(MalformedURLException e1)
          {
            System.out.println("Cannot create url for: " + s);
            // Ends the process with status 0.
            System.exit(0);
          }
      }
    return url;
  }

  /* Loads XML Doc Into Hashtable */
  public void loadMapFromXML(Document doc){

    /* Obtain Level Elements */
    NodeList levels = doc.getDocumentElement().getChildNodes();

    doc.getElementsByTagName("*");

    // Sized from every child node, including whitespace text, so the table may be larger than the
    // number of levels.
    initMap(levels.getLength());

    for (int i=0;i<levels.getLength();i++){

      // Only element children are levels; text between them, such as whitespace, is skipped.
      if (levels.item(i).getNodeType() != Node.ELEMENT_NODE)
        continue;
      Element currNode = (Element)levels.item(i);
      /* Obtain Attribute Level Elements */
      NodeList attributes = currNode.getChildNodes();

      // Called before the inner loop, so addAttributes fills this level's own table.
      initLevel(attributes.getLength());

      /* Iterates through Attribute Levels */
      for (int k=0;k<attributes.getLength();k++){

        /* Obtain Mapping Elements and create attribute */
        Node currAttribute = attributes.item(k);
        if (currAttribute.getNodeType() != Node.ELEMENT_NODE)
          continue;

        NamedNodeMap attributeMapping = currAttribute.getAttributes();

        // The first attribute is read as the attribute name and the second as an integer record
        // value. Non-numeric text throws NumberFormatException, which LoadMapFromFile catches
        // before exiting with status 1.
        String attributeName = attributeMapping.item(0).getNodeValue();
        String attributeRecord = attributeMapping.item(1).getNodeValue();
        addAttributes(attributeName,(new Integer(attributeRecord)).intValue());
      }

      NamedNodeMap attributeLevel = currNode.getAttributes();

      // The first attribute of the level element is the table name, which also serves as the map
      // key; the second is the level code.
      String tableName = attributeLevel.item(0).getNodeValue();
      String levelCode = attributeLevel.item(1).getNodeValue();

      addLevel(tableName,levelCode);
    }
  }
}
