/*
 * Sends one plain-text notice by SMTP as soon as it is constructed. The body lists patient name,
 * ID and record date from the key's section zero, the subject is the location plus Notes, and
 * host, sender and recipient come from settings. A MessagingException is caught, printed, shown to
 * the user and kept in _err.
 */
package com.prinodex.jput;

import com.prinodex.share.Key;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.symbol.Symbol;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class Mail {

  Sect _sect=IniForJPut.jputIniInstance._set;
  /**
   * Stays null when sending succeeds; LinkDialog checks it to choose between its success and error
   * log lines.
   */
  String _err=null;

  Mail(final Key key, final String loc) {
    final Sect s0=key.getSectionZero();
    final Properties props=new Properties();
    final String[] flds={"PatientName", "IdNo", "DateRecorded" };
    final StringBuffer sb=new StringBuffer();
    for(int ia=0; ia<flds.length; ia++)
      sb.append(Symbol.ensureSymbol("Mail."+flds[ia]).getText()+": "+s0.fieldValue(flds[ia])+'\n');
    props.put("mail.smtp.host", _sect.fieldValue(IniForJPut.fieldList[IniForJPut.PopHost]));

    // A new Session per mail, so a PopHost changed in Settings is used
    final Session session=Session.getInstance(props, null);
    session.setDebug(false);

    //create a message
    try {
      final Message msg = new MimeMessage(session);
      final InternetAddress address = new InternetAddress(_sect.fieldValue(IniForJPut.fieldList[IniForJPut.PopTo])); // To
      msg.setFrom(new InternetAddress(_sect.fieldValue(IniForJPut.fieldList[IniForJPut.PopFrom])));
      msg.setRecipient(Message.RecipientType.TO, address);
      msg.setSubject(loc+" "+s0.fieldValue("Notes", Sect.EFieldReturnBehavior.Fake));
      msg.setSentDate(new Date());
      msg.setText(sb.toString());

      // send the message
      Transport.send(msg);
    } catch(MessagingException e) {
      e.printStackTrace();
      // Keeping the message lets the caller log it after the constructor returns, since a
      // constructor cannot return a status.
      _err="Mail: "+e.toString();
      S.err(_err);
    }
  }
}
