package com.prinodex.jput;

import com.braju.format.Format;
import com.braju.format.Parameters;
import com.prinodex.share.DT;
import com.prinodex.share.Key;
import com.prinodex.share.MDialog;
import com.prinodex.share.MTimeUtils;
import com.prinodex.share.Nms;
import com.prinodex.share.RemoteUtils;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.YesOrNoDialog;
import com.prinodex.share.symbol.Symbol;

import java.awt.Frame;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Sends the selected directories one at a time through an ftp thread, with retry, a timed start
 * and an optional mail and DcRun step. Thread states as this code uses them: below StateLink_ idle
 * (StateCancel_ means stop requested), StateLink_ and StateLogin_ start a send, StateExit_ ends the
 * thread.
 */
public class LinkDialog extends MDialog {

  static final String Prefix  ="Link."; // for symbol prepend

  final String []  Tfs  ={"Src", "Dst", "BPS", "Elapse", "Remain"};
  static final int TfSrc=0; // for tf
  static final int TfDst=1;
  static final int TfBPS=2;
  static final int TfElapse=3;
  static final int TfRemain=4;
  static final int SRC=0; // for SrcDst()
  static final int DST=1;

  /**
   * Non-null while the dialog is up; JPutMainPanel.Exit refuses to quit then.
   */
  static LinkDialog current=null; // exists when this is up

  Sect        _sect     =IniForJPut.jputIniInstance._set;
  JTextField[]_tf       =new JTextField[Tfs.length];
  JTextArea   _log      =new JTextArea();
  JProgressBar _prog;
  JButton     _but;    // dual use: do, done
  JButton   _mini;
  JScrollPane _scroll;
  IFtpThread   _ftp;
  int         _dirCur   =0;
  int         _stage    =0;    // 0: x.dat 1: x.ini
  int         _sent;	// Progress() calc
  int         _total; 	// Progress() calc
  long        _tick     =0;    // wait until this tick count
  long        _crc;
  boolean     _delay;
  final boolean     _dc; // DcRun
  final boolean     _isMV;
  final String _dcDir; // DcRun
  Date      _date;       		// Progress() calc
  String[]  _dirs;              // dirs to transfer
  String    _locName;          	// location name plus counter for SrcDst()

  boolean done() { return(_dirCur>=_dirs.length); }
  /**
   * Always true, so SrcDst always builds a zip and Success's stage 0 falls through into stage 1.
   */
  boolean cpZip() { return(true); /* for _stage */}

  public LinkDialog(final String[] dirs, final boolean delay) {
    defaultPanel("$app/link.ini");
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    // Main buttons go off first; every exit path, including the dc directory failure below,
    // reaches shutdown(), which turns them back on.
    JPutMainFrame._panel.buttonsEnable(false);
    current=this;
    _prog    =_res.prog("prog");
    _but     =_res.findButtonControl("ok");
    _mini    =_res.findButtonControl("mini");
    _scroll= _res.findScrollPaneControl("scroll");
    _scroll.setViewportView(_log);
    _log.setEditable(false);
    _prog.setStringPainted(true);
    for(int ia=0; ia<Tfs.length; ia++) {
      _tf[ia]=_res.findTextControl(LinkDialog.Prefix+Tfs[ia]);
      _tf[ia].setEditable(false);
    }
    _delay=delay;
    _dirs=dirs;
    _sect =IniForJPut.jputIniInstance._set;
    _isMV =_sect.booleanValue(IniForJPut.fieldList[IniForJPut.MagicVortex]) && Nms.isMagicVortex();
    _dc   =_sect.booleanValue(IniForJPut.fieldList[IniForJPut.DcEnable])  || _isMV;
    if( _dc )
      IniForJPut.jputIniInstance.testDcDir();
    _dcDir=S.normalizePathSeparators(_sect.fieldValue(IniForJPut.fieldList[IniForJPut.DcDir]));
    // With DcRun on, the dc directory must exist or be creatable, otherwise the dialog closes
    // before any ftp thread is made.
    if( _dc && !S.isDir(_dcDir) && !S.mkdir(_dcDir, false) ) {
      S.err(Format.sprintf(Symbol.Err_Dir_CannotCreate.getText(), new Parameters().add(_dcDir)));
      shutdown();
      return;
    }
    _ftp=new EDTFtpThread(this); // spawn 1st ftp thru Ok() path
    // With delay, failed() schedules the first send at the configured time of day instead of
    // starting now.
    if( delay )
      failed();                   // spawn 1st ftp relative to now + _delay
    else
      ok();                       // spawn 1st ftp now
    setModal(false);
    setVisible(true);
  }

  @Override public boolean action1(final Object o) {
    if( o==_mini )
      S.getTopFrame().setState(Frame.ICONIFIED);
    return(true);
  }

  @Override public void shutdown() {
    current=null;
    S.getTopFrame().setTitle("QRS Remote");
    super.shutdown();
    JPutMainFrame._panel.buttonsEnable(true);
  }

  /**
   * While a send runs, Yes only requests a stop (StateCancel_). done() is rechecked because the
   * transfer can finish while the question is open. Otherwise the thread is ended and the dialog
   * closes.
   */
  @Override public void cancel() {
    if( !done() && _ftp.state()>=EDTFtpThread.StateLink_ ) {
      if( YesOrNoDialog.ask("$Link.ConfirmCancel", false) ) {
        if( !done() ) { // YesOrNo pause
          _but.setEnabled(false); // prevent dbl stop bug
          _ftp.state(EDTFtpThread.StateCancel_);
        }
      }
    } else {
      _but.setEnabled(false); // prevent dbl stop bug
      _ftp.state(EDTFtpThread.StateExit_);
      _ftp=null;
      super.cancel();
    }
  }

  /**
   * From idle it starts (StateLink_), from StateDone_ it resumes (StateLogin_); in any other state
   * except StateDone_ the button acts as Stop. Clearing _tick stops the Poll countdown.
   */
  @Override public boolean ok() {
    if( _ftp!=null && (_ftp.state()<EDTFtpThread.StateLink_ || _ftp.state()==EDTFtpThread.StateDone_) ) {
      final String[] sd=SrcDst();
      sameMsg("");
      _tick=0;
      _tf[TfSrc].setText(sd[SRC]);
      if( _dc && !S.isBlank(_dcDir) )
        _tf[TfDst].setText(S.normalizePathSeparators(_dcDir+'/'+sd[DST]));
      else
        _tf[TfDst].setText(sd[DST]);
      _but.setText(Symbol.Link_Stop.getText());
      _ftp.state( (_ftp.state()<EDTFtpThread.StateLink_) ? EDTFtpThread.StateLink_ : EDTFtpThread.StateLogin_);
    } else {
      if( _ftp!=null && _ftp.state()!=EDTFtpThread.StateDone_ )
        cancel();
    }
    return(true);
  }

  /**
   * Counts down to _tick. Example: maximum 600 s with 120 s left shows 480.
   */
  void Poll() {
    // only on stoppage (ftp interupted or intentional) awaken
    if( _tick>0 ) {
      final long curTick=(new Date()).getTime(); // ms
      if( curTick>=_tick ) {
        // wake
        ok();
      } else {
        _prog.setValue(_prog.getMaximum()-(int)((_tick-curTick)/1000));
        _prog.setString(MTimeUtils.abs((int)((_tick-curTick)/1000)));
      }
    }
  }

  void sameMsg(final String msg) {
    _tf[TfBPS   ].setText(msg);
    _tf[TfElapse].setText(msg);
    _tf[TfRemain].setText(msg);
  }

  /**
   * A stop the user asked for (StateCancel_) only shows Stopped and sets no timer. Otherwise the next
   * wake time is set from the retry or delay setting.
   */
  void failed() {
    Calendar now=Calendar.getInstance();
    int tick=0; // seconds til retry or postpone
    _tick=0;    // mili seconds ticks to wake at, 0 means don't
    _but.setText(Symbol.Link_Retry.getText());
    _but.setEnabled( true );
    if( _ftp.state()==EDTFtpThread.StateCancel_ ) {
      sameMsg(Symbol.Link_Stopped.getText());
      return;
    }
    _ftp.state(EDTFtpThread.StateCancel_);
    StringTokenizer st;
    String msg;
    if( _delay ) {
      st=new StringTokenizer(_sect.fieldValue(IniForJPut.fieldList[IniForJPut.Start]), ":"); // hr min sec
      msg=Symbol.Link_Delay.getText();
    } else {
      st=new StringTokenizer(_sect.fieldValue(IniForJPut.fieldList[IniForJPut.Retry]), ":");
      msg=Symbol.Link_Failed.getText();
    }
    // hh:mm:ss token
    int ss=3600;
    while( st.hasMoreElements() ) {
      tick+=Integer.valueOf(st.nextToken()).intValue()*ss;
      ss/=60;
    }
    // The delay setting is a time of day. If it has already passed today, tomorrow is used: at
    // 23:00 a setting of 01:30:00 gives 9000 s. _delay is cleared so later failures use the retry
    // interval.
    if( _delay ) {
      final Calendar future=Calendar.getInstance();
      future.set(Calendar.HOUR_OF_DAY, tick/3600); // primarily the hrs comp
      future.set(Calendar.MINUTE,      (tick%3600)/60);
      future.set(Calendar.SECOND,      tick%60);
      if( future.before(now) )
        future.add(Calendar.DATE, 1);
      // The difference is at most one day in ms, so the int cast cannot overflow.
      tick=(int)(future.getTime().getTime()-now.getTime().getTime())/1000;
      _delay=false;
    }
    _prog.setMaximum(tick);     // default postpone countdown
    _tick=tick*1000+now.getTime().getTime();
    sameMsg(msg);
    _ftp.state(EDTFtpThread.StateErr_);
  }

  // ------------------------------- ftp thread callbacks

  void Log(final String msg) {
    if( msg!=null )
      _log.append(msg);
    else
      _log.setText("");
  }

  /**
   * sent can be above zero when a send resumes; sent equal to total means nothing is left.
   */
  void ProgressBeg(final int sent, final int total) {
    _date=new Date();
    _sent=sent;
    _total=total;
    _prog.setMaximum(_total);
    progBar(sent);
    if( sent==_total )
      sameMsg(Symbol.Link_AlreadySent.getText());
  }

  void progBar(final int sent) {
    // pct complete
    final int pct=(_total<1) ? 0 : (int)(((long)sent*100)/_total);
    _prog.setValue(sent);
    _prog.setString(Integer.toString(pct)+"%  "+sent+"/"+_total);
    if( S.getTopFrame().getState()==Frame.ICONIFIED )
      S.getTopFrame().setTitle(""+pct+"%");
  }

  void Progress(final int sent) {
    final Date date=new Date();
    final int secs=(int)(date.getTime()-_date.getTime())/1000;
    // Rate counts only bytes since ProgressBeg. The floor of 1 keeps the remaining-time division
    // safe. Example: 600000 bytes in 60 s is 10000 bps, so 1200000 left takes 120 s.
    final int bps=Math.max(1, (sent-_sent)/Math.max(secs, 1));
    progBar(sent);
    if( !_sect.booleanValue(IniForJPut.fieldList[IniForJPut.DcEnable]) ) {
      _tf[TfElapse].setText(MTimeUtils.abs(secs));
      _tf[TfRemain].setText(MTimeUtils.abs((_total-sent)/bps));
      _tf[TfBPS   ].setText(Integer.toString(bps));
    }
  }

  // ------------------------------- ftp thread input

  String[] SrcDst() {
    // String[0]=="src" String[1]=="dst"
    String[] sd=new String[2];
    final Sect sect=IniForJPut.jputIniInstance._set;
    // Adding 100000 and dropping the first digit zero-pads to five digits: 42 becomes "00042".
    // Valid for 0..99999, which Success keeps by wrapping.
    final int  ctr =sect.intValue(IniForJPut.fieldList[IniForJPut.Counter])+100000; // zero padded via substring(1)
    final String dir =_dirs[_dirCur]+"/";
    final String loc =sect.fieldValue(IniForJPut.fieldList[IniForJPut.Location]);
    final String patFn=S.normalizePathSeparators(dir+"pat.001");
    final String flashFn=S.normalizePathSeparators(dir+"flash.dat");
    _locName=loc+Integer.toString(ctr).substring(1);
    if( cpZip() ) {
      sd[DST]=_locName+".zip";
      // make zipped file if not exists in temp dir
      sd[SRC]=S.tmpFname("ftp_"+sd[DST]);
      // An existing temp zip is reused as is, so a retry sends the same archive without rewriting
      // pat.001.
      if( !S.isFile(sd[SRC]) ) {
        final Key key=new Key(patFn);
        final Sect s=key.getSection("FTP", Key.SST.AddIfMissing);
        // The CRC of flash.dat is taken and written into pat.001 before zipping, so the archive
        // carries the updated FTP section.
        _crc=crc(flashFn);
        patUpdate(key, s);
        try {
          RemoteUtils.zipIt(patFn, flashFn, sd[SRC]);
        } catch(IOException e) {
          S.fatal("Error zipping files for transfer");
        }
      }
    } else
      switch( _stage ) {
        case 0: sd[SRC]=flashFn;
                sd[DST]=_locName+".dat";
                _crc=crc(sd[SRC]);
                break;
        case 1: sd[SRC]=patFn;
                sd[DST]=_locName+".ini";
                break;
        default: S.fatal(Integer.toString(_stage));
      }
    return(sd);
  }

  /**
   * Writes counter, location, initials, date, HH:MM time and the flash.dat CRC into pat.001's FTP
   * section.
   */
  private void patUpdate(final Key key, final Sect sect) {
    final String[] dt = DT.dt();
    sect.setField(IniForJPut.fieldList[IniForJPut.Counter], _sect.intValue(IniForJPut.fieldList[IniForJPut.Counter]));  // localctr
    sect.setField(IniForJPut.fieldList[IniForJPut.Location], _sect.fieldValue(IniForJPut.fieldList[IniForJPut.Location])); // loctnam
    sect.setField("Initials", _sect.fieldValue(IniForJPut.fieldList[IniForJPut.UserID]));        // initials
    sect.setField("Date", dt[0]);
    sect.setField("Time", dt[1].substring(0,5));
    sect.setField("DR180", 1L);
    sect.setField("CRC", _crc);
    key.write();
  }

  void Success(final String patFile, final String datFile) {
    final Key key=new Key(_dirs[_dirCur], "pat.001", Key.KST.Kfatal);
    final Sect sect=key.getSection("FTP", Key.SST.AddIfMissing);
    final int ctr=_sect.intValue(IniForJPut.fieldList[IniForJPut.Counter]);

    // No break when cpZip() is true: stage 0 falls into stage 1.
    switch( _stage++ ) {
      case 0: if( !cpZip() ) {
                patUpdate(key, sect);
                break;
              }
      case 1: _stage=0;
              // Counter wraps: 99999 becomes 0.
              _sect.setField(IniForJPut.fieldList[IniForJPut.Counter], (ctr+1)%100000);
              sect.setField("Complete", true);
              key.write();
              // send email
              if( _sect.booleanValue(IniForJPut.fieldList[IniForJPut.PopEnable]) ) {
                // Mail needs both the SMTP host and the recipient; otherwise an error line is
                // logged.
                if( (!S.isBlank(_sect.fieldValue(IniForJPut.fieldList[IniForJPut.PopHost]))) && (!S.isBlank(_sect.fieldValue(IniForJPut.fieldList[IniForJPut.PopTo]))) ) {
                  Log(Symbol.Mail_Sending.getText()+' '+_sect.fieldValue(IniForJPut.fieldList[IniForJPut.PopTo])+" ... ");
                  final Mail m = new Mail(key, _locName);
                  if( m._err==null ) {
                    Log(Symbol.Mail_Good.getText()+'\n');
                  } else {
                    Log("\n***" + m._err + " ***");
                  }
                } else {
                  Log(Symbol.Link_Err_Email.getText()+"\n"); // as if err email failed
                }
              }
              // Xfer gets the current directory before _dirCur advances.
              JPutMainFrame._panel.Xfer(_dirs[_dirCur++]);
              break;
      default: S.fatal(" "+(_stage-1)); // programming error
              break;
    }
    // When all directories are done the thread ends (StateExit_) and DcRun starts; otherwise ok()
    // begins the next directory.
    if( done() ) {
      _but.setToolTipText(Symbol.LinkDone.getHelpText());
      _but.setText(Symbol.Link_Done.getText());
      if( S.getTopFrame().getState()==Frame.ICONIFIED )
        S.getTopFrame().setTitle(Symbol.Link_Done.getText());
      _ftp.state(EDTFtpThread.StateExit_);
      if( _dc && !S.isBlank(_dcDir) )
        testDcRun();
    } else
      ok();
  }

  void testDcRun() {
    final String dcRunExe=S.normalizePathSeparators(_sect.fieldValue(IniForJPut.fieldList[IniForJPut.DcRunExe]));
    final String dcRunExeOpts=_sect.fieldValue(IniForJPut.fieldList[IniForJPut.DcRunExeOpts]);
    if( _isMV ) {
       final StringBuffer  sb  = new StringBuffer();
       final StringBuffer sent = new StringBuffer("");
       final String[] list=_ftp.dcList().toArray(new String[_ftp.dcList().size()]);
       final String to = _sect.fieldValue(IniForJPut.fieldList[IniForJPut.PopTo]);
       for(int ia=0; ia< list.length; ia++) {
         sent.append("\n"+list[ia]);
         sb.append(list[ia] +' ');
       }
       String files=sb.toString();
       if( !S.isBlank(to) ) files += " -to:"+to;
       if( Nms.magicVortex(files, 0)==0 ) {
         final String buf = Format.sprintf(Symbol.OK_MagicVortex_Success.getText(), new Parameters().add(sent.toString()));
         setVisible(false);
         S.ok(buf);
         // done() holds and the state is 6, so ok() goes through cancel() and closes the dialog.
         ok();
       }
    } else {
      S.exec(dcRunExe, false, dcRunExeOpts);
    }
  }

  /**
   * Returns 0 after reporting the error if the CRC cannot be read.
   */
  long crc(final String fname) {
    long Result=0;
    try {
      Result=S.getCRC(fname);
    } catch(Exception e) {
      S.err(e.toString());
    }
    return(Result);
  }
}
