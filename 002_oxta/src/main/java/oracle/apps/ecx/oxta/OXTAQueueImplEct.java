package oracle.apps.ecx.oxta;

/*
** The queues of the ECT message type, with their own queue and error packages
*/
public class OXTAQueueImplEct extends OXTAQueueImpl
{
  public static final String RCS_ID = "$Header$";

  public OXTAQueueImplEct( String name, String tableName )
  {
    super( name, tableName );
    m_packageName = "OXTA_ECT_PKG";
    m_errorPackage = "ECT_ERRORLOG";
  }
}
