/*
 * Holds one queue message as 18 positional column values plus a message ID and a sequence number.
 * Column metadata (names, target types and required flags) is static and indexed by the COL_
 * constants. OXTAQueueImpl walks columns 0 to getColumnCount()-1 in order to bind or read
 * stored-procedure parameters, so this order must match the parameter lists there.
 */
package oracle.apps.ecx.oxta;

public class OXTAQueueMessage
{
  public static final String RCS_ID = "$Header: OXTAQueueMessage.java 115.3 2001/06/11 23:46:31 devuser1 noship $";

  // target type of a column
  public static final int TYPE_VARCHAR = 0;
  public static final int TYPE_CLOB = 1;

  // column constants
  public static final int COL_MESSAGE_TYPE         = 0;
  /**
   * Each COL_ value indexes the static metadata arrays and a slot in m_columnVals.
   */
  public static final int COL_MESSAGE_STANDRAD     = 1;
  public static final int COL_TRANSACTION_TYPE     = 2;
  public static final int COL_TRANSACTION_SUBTYPE  = 3;
  public static final int COL_DOCUMENT_NUMBER      = 4;
  public static final int COL_PARTYID              = 5;
  public static final int COL_PARTY_SITE_ID        = 6;
  public static final int COL_PARTY_TYPE           = 7;
  public static final int COL_PROTOCOL_TYPE        = 8;
  public static final int COL_PROTOCOL_ADDRESS     = 9;
  public static final int COL_USERNAME             = 10;
  public static final int COL_PASSWORD             = 11;
  public static final int COL_ATTRIBUTE1           = 12;
  public static final int COL_ATTRIBUTE2           = 13;
  public static final int COL_ATTRIBUTE3           = 14;
  public static final int COL_ATTRIBUTE4           = 15;
  public static final int COL_ATTRIBUTE5           = 16;
  public static final int COL_PAYLOAD             = 17;

  // names of columns
  protected static final String [] m_columnNames =
  {     "MESSAGE_TYPE",
         "MESSAGE_STANDARD",
         "TRANSACTION_TYPE",
         "TRANSACTION_SUBTYPE",
         "DOCUMENT_NUMBER",
         "PARTYID",
         "PARTY_SITE_ID",
         "PARTY_TYPE",
         "PROTOCOL_TYPE",
         "PROTOCOL_ADDRESS",
         "USERNAME",
         "PASSWORD",
         "ATTRIBUTE1",
         "ATTRIBUTE2",
         "ATTRIBUTE3",
         "ATTRIBUTE4",
         "ATTRIBUTE5",
         "PAYLOAD"
  };

  // types of columns
  protected static final int [] m_columnTypes = new int[ m_columnNames.length ];
  /**
   * Java zero-fills the type array, so every column starts as TYPE_VARCHAR. Only PAYLOAD is
   * switched to TYPE_CLOB, which is why the queue code binds and registers it as a CLOB.
   */
  static
  {
    m_columnTypes[COL_PAYLOAD] = TYPE_CLOB;
  }

  /**
   * Flags default to false. The block below marks eight columns as required: message type, message
   * standard, transaction type, document number, party site ID, username, password and payload.
   */
  protected static final boolean [] m_columnRequired =
    new boolean[ m_columnNames.length ];
  static
  {
    m_columnRequired[COL_MESSAGE_TYPE] = true;
    m_columnRequired[COL_MESSAGE_STANDRAD] = true;
    m_columnRequired[COL_TRANSACTION_TYPE] = true;
    m_columnRequired[COL_DOCUMENT_NUMBER] = true;
    m_columnRequired[COL_PARTY_SITE_ID] = true;
    m_columnRequired[COL_USERNAME] = true;
    m_columnRequired[COL_PASSWORD] = true;
    m_columnRequired[COL_PAYLOAD] = true;
  }

  protected Object [] m_columnVals;

  /**
   * Equals the name array length, 18, for every instance; it sizes m_columnVals and bounds the
   * queue code's loops.
   */
  protected int m_numCols = m_columnNames.length;

  protected String m_messageID;
  /**
   * Starts at 1, the same value deQueue assigns to a message with no original ID.
   */
  protected int m_seqNumber = 1;

  public OXTAQueueMessage() 
  {
    m_columnVals = new Object[ m_numCols ];
  }

  public int getColumnCount()
  {
    return ( m_numCols );
  }

  /**
   * Static and shared by all messages; column must be 0 to 17.
   */
  public static int getType( int column )
  {
    return ( m_columnTypes[column] );
  }

  public static String getColumnName( int column )
  {
    return ( m_columnNames[column] );
  }

  public static boolean isColumnRequired( int column )
  {
    return ( m_columnRequired[column] );
  }

  /**
   * Stores the value with no type check. enQueue casts VARCHAR columns to String, so those slots
   * must hold a String or null.
   */
  public void setValue( int column, Object val )
  { 
    m_columnVals[column] = val;
  }

  public Object getValue( int column )
  {
    return ( m_columnVals[column] );
  }

  public void setMessageID( String messageID )
  {
    m_messageID = messageID;
  }

  public String getMessageID( )
  {
    return m_messageID;
  }

  public void setSeqNumber( int num )
  {
    m_seqNumber = num;
  }

  public int getSeqNumber()
  {
    return m_seqNumber;
  }
}
