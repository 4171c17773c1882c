/*
 * Settings dialog for MagicVortex, loaded after testDcDir runs, with its send button hidden.
 * Saving is accepted only when the base check passes and both PopTo and DcDir are filled in.
 */
package com.prinodex.jput;

import com.prinodex.share.MDialog;
import com.prinodex.share.S;

import javax.swing.JTextField;

public class MagicVortex extends MDialog {

  final String _prefix     ="Settings.";
  final JTextField _dcDir;
  final JTextField _popTo;

  public MagicVortex() {
    IniForJPut.jputIniInstance.testDcDir();
    defaultPanel("$app/magicvortex.ini", null, IniForJPut.jputIniInstance);
    _dcDir =_res.findTextControl(_prefix+IniForJPut.fieldList[IniForJPut.DcDir]);
    _popTo =_res.findTextControl(_prefix+IniForJPut.fieldList[IniForJPut.PopTo]);
    _res.findButtonControl("send").setVisible(false);
    setVisible(true);
  }

  @Override public boolean valid() {
    if( !super.valid() )	return(false);
    boolean Result=false;
    // Blank fields are checked in order and only the first one found is reported.
    if( S.isBlank(_popTo.getText()) )
      S.err("$Err.PopTo.Blank");
    else
    if( S.isBlank(_dcDir.getText()) )
      S.err("$Err.DcDir.Blank");
    else
      Result=true;
    return(Result);
  }

}
