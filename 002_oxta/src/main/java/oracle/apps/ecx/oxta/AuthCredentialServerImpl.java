package oracle.apps.ecx.oxta;

/*
** The default credential server when OXTAMsgTypeECT is not TRUE; it reads the same
** trading partner details as AuthCredentialServerImplEct
*/
public class AuthCredentialServerImpl extends AuthCredentialServerImplEct
{
  public static final String RCS_ID = "$Header$";
}
