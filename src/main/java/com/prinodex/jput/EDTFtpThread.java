/*
 * Uploads one file for a LinkDialog, either over FTP or FTPS, or by copying it into a local
 * directory in direct-copy mode, and sends log lines, progress and the final result back to the
 * dialog. The constructor reads the settings section, builds a listener that echoes FTP commands
 * and replies into the dialog log, sets JVM-wide proxy properties and then starts the thread.
 * run() checks the shared _state once per second and, in the link or login state, calls stateLink,
 * which runs socket, then connect, then store, and reports success or failure. Other code steers
 * the loop through state(int), and setting StateExit_ ends it.
 */
package com.prinodex.jput;

import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPConnectMode;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPMessageListener;
import com.enterprisedt.net.ftp.FTPTransferType;
import com.enterprisedt.net.ftp.ssl.SSLFTPCertificateException;
import com.enterprisedt.net.ftp.ssl.SSLFTPClient;
import com.enterprisedt.util.license.License;
import com.prinodex.share.CP;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.StrList;
import com.prinodex.share.symbol.Symbol;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class EDTFtpThread extends Thread implements IFtpThread {

	FTPClient ftpClient = null;
	FTPMessageListener messageListener = null;

	static {
		// Runs once when the class loads, so the license details are set before any client is
		// built.
		License.setLicenseDetails("ExampleLicensee", "LICENSE-KEY-PLACEHOLDER");
	}

	/**
	 * The states are ordered numerically: fail() treats every value below StateGood_ (error 0,
	 * cancel 1) as failure, so new states must keep that ordering.
	 */
	static final int StateErr_ = 0;

	static final int StateCancel_ = 1;
	static final int StateLink_ = 2;
	static final int StateLogin_ = 3;
	static final int StatePut_ = 4;
	static final int StateDone_ = 5;
	static final int StateExit_ = 6;
	static final int StateGood_ = StateLink_;

	private LinkDialog _par;
	private Sect _sect;
	private StrList _dcList;
	private int _state;		//0 error, 1 cancel, 2 good, ...
	private String _dcDir;
	private boolean _dc;	//direct copy?

	boolean fail() {return _state < StateGood_;}

	/**
	 * Returns the new value so a call can be used inside an expression.
	 */
	public int state(int v) {return _state = v;}
	public int state() {return _state;}

	/**
	 * setProxy runs before start() so the proxy properties are in place before the first
	 * connection attempt; _dcList exists only in direct-copy mode.
	 */
	EDTFtpThread(LinkDialog link) {
		_par = link;
		_sect = IniForJPut.jputIniInstance._set;
		_state = StateErr_;
		_dc = link._dc;
		_dcDir = link._dcDir;
		if (_dc)
			_dcList = new StrList();

		messageListener = new FTPMessageListener() {
			public void logCommand(String cmd) {
				_par.Log(cmd + "\n");
			}
			public void logReply(String reply) {
				_par.Log(reply + "\n");
			}
		};
		setProxy();
		start();
	}

   

    /**
     * If quit throws, the exception is only written to debug output and ftpClient keeps its old
     * client.
     */
    void close() {
        try {
            if (ftpClient != null) {
                if (ftpClient.connected())
                    ftpClient.quit();
                ftpClient = null;
            }
        } catch (IOException e) {
            S.debug("ftp.close: " + e.toString());
        } catch (FTPException e) {
            S.debug("ftp.close: " + e.toString());
        }
    }

	public void run() {
		while (_state != StateExit_) {
			switch (_state) {
			// StateGood_ equals StateLink_ (2), so this label covers the link state and the login
			// state.
			case StateGood_:		//fall through
			case StateLogin_:
				stateLink();
				break;
			default:
				break;
			}
			// While the state stays at error, the dialog is polled once per pass.
			if (_state == StateErr_)
				_par.Poll();
			try {
				sleep(1000);
			} catch (Exception e) {
				S.debug(e.toString());
			}
		}

		close();
	}

	/**
	 * Example: state 2, connect succeeds giving 3, store succeeds giving 5, and Success is called.
	 * If store fails at 3, the state is not a failure, so it becomes 0 before close and failed().
	 */
	void stateLink() {
		if (_state < StateLogin_) {
			_par.Log(null);
			// When connect fails but has already set cancel, the cancel state is kept rather than
			// being replaced by error.
			if (connect())
				state(StateLogin_);
			else if (!fail())
				state(StateErr_);
		}
		if (_state >= StateLogin_)
			if (store())
			state(StateDone_);

		if (_state == StateDone_) {
			// Paths are reported only when _dcList has at least two entries; otherwise empty
			// strings are passed.
			if (_dcList != null && _dcList.size() > 1)
				_par.Success(_dcList.get(0), _dcList.get(1));
			else
				_par.Success("", "");
		}
		else {
			if (!fail())
				state(StateErr_);
			close();
			_par.failed();
		}
	}
    /**
     * In direct-copy mode there is nothing to log in to, so the result of socket() is final.
     */
    boolean connect() {
        if (!socket())
            return false;
        if (_dc)
            return true;
        String userName = _sect.fieldValue(IniForJPut.fieldList[IniForJPut.User]);
        String password = JPutMainFrame.upd(_sect.fieldValue(IniForJPut.fieldList[IniForJPut.Pass]), 2);
        try {
            // Log into server using the password decoded from the settings
            ftpClient.login(userName, password);
        } catch (IOException e) {
            errOpen(null);
            return false;
        } catch (FTPException e) {
            errOpen(null);
            return false;
        }
        // Changing remote directory
        String directory = _sect.fieldValue(IniForJPut.fieldList[IniForJPut.Dir]);
        // A missing or empty directory setting falls back to the root.
        if (directory == null || directory.equals(""))
            directory = "/";
        try {
            ftpClient.chdir(directory);
            return true;
        } catch (IOException e) {
            errOpen(e.getMessage());
            return false;
        } catch (FTPException e) {
            errOpen(e.getMessage());
            return false;
        }
    }

    /**
     * Any earlier client is closed first. In direct-copy mode only a log line is written, and a
     * cancelled state makes this return false.
     */
    boolean socket() {
        String err = null;
        close();
        if (_dc)
        {
            _par.Log(Symbol.Link_Dc.getText() + "\n");
            return !fail();
        }
        int iProt = _sect.intValue(IniForJPut.fieldList[IniForJPut.Protocol]);
        Protocol protocol = Protocol.find(iProt);
        try {
            String host = _sect.fieldValue(IniForJPut.fieldList[IniForJPut.Host]);
            int port = _sect.intValue(IniForJPut.fieldList[IniForJPut.Port]);
            // An SSL-capable client is built for every protocol; plain FTP connects without
            // calling auth.
            SSLFTPClient sslClient = new SSLFTPClient();
            ftpClient = sslClient;
            ftpClient.setMessageListener(messageListener);
            ftpClient.setRemoteHost(host);
            ftpClient.setRemotePort(port);
            switch (protocol) {
                // Implicit FTPS logs a warning, turns on server certificate validation, connects,
                // then calls auth with 'P'.
                case ImplicitFtp:
                    _par.Log(Symbol.Msg_ImplicitFTP_Warning.getText() + "\n");
                    sslClient.setImplicitFTPS(true);
                    sslClient.setValidateServer(true);//server certificate is validated
                    ftpClient.connect();
                    sslClient.auth('P');
                    break;
                case ExplicitFtp:
                    sslClient.setValidateServer(true);//server certificate is validated
                    ftpClient.connect();
                    sslClient.auth("TLS");
                    break;
                case PlainFTP:
                    ftpClient.connect();
                    break;
                default:
                    break;
            }
        } catch (SSLFTPCertificateException e) {
            e.printCertificates();
            err = "Certificate not valid";
        } catch (IOException e) {
            err = "ftp.socket: " + e.toString();
        } catch (FTPException e) {
            err = "ftp.socket: " + e.toString();
        }
        // An error closes the client and logs the message plus the connect error; true is returned
        // only when no exception occurred.
        if (err != null)
            close();
        if (err != null)
            _par.Log(err + "\n" + Symbol.Err_FtpConnect.getText());

        return err == null;
    }
    
    void errOpen(String msg) {
        _par.Log(Symbol.Err_FtpOpen.getText() + (msg == null ? "" : msg));
        close();
    }

	String[] list() {
		_par.Log("list\n");
		return dir();
	}

        
	/**
	 * Returns null when listing fails, and store treats that as a failed upload.
	 */
	String[] dir() {

		String[] files = null;
                try {
	             files = ftpClient.dir(".");

		} catch (IOException e)
                    {
                        S.debug("ftp.dir1: " + e.toString());
                        
                    }
                 catch(FTPException e)
                    {S.debug("ftp.dir1: " + e.toString());}
              		return files;
                    }
        
	/**
	 * The directory listing acts as a check that the connection works; a null listing stops the
	 * upload before anything is sent.
	 */
	boolean store() {
		if (_dc)
			return storeDc();

		String[] files = list();
		if (files == null)
			return false;
		String[] sd = _par.SrcDst();
                try {
                        ftpClient.setConnectMode(FTPConnectMode.PASV);
                        ftpClient.setType(FTPTransferType.BINARY);
                       
                        File inputFile = new File(sd[0]);
                        InputStream is = new NotifyingFileInputStream(
                                _par, inputFile);
                        // The file length is cast to int, so files larger than Integer.MAX_VALUE
                        // bytes wrap when passed to the progress calls.
                        _par.ProgressBeg(0, (int)inputFile.length());
                        ftpClient.put(is, sd[1]);
			_par.Progress((int)inputFile.length());
                        return true;
                } catch(IOException e)
                    {
                        _par.Log("ftp.store1: " + e.toString() + "\n");
                        
                    } catch(FTPException e)
                    {
                        _par.Log("ftp.store1: " + e.toString() + "\n");
                    }
                return false;
            }

	boolean storeDc() {
		// A blank or missing target directory sets cancel, so stateLink keeps cancel instead of
		// error.
		if (S.isBlank(_dcDir) || !S.isDir(_dcDir)) {
			_par.Log(Symbol.Err_DcDir.getText() + " " + _dcDir);
			state(StateCancel_);
			return false;
		}

		String[] sd = _par.SrcDst();
		// The target is the copy directory joined with sd[1] by "/", then passed through
		// S.normalizePathSeparators.
		String dst = S.normalizePathSeparators(_dcDir + "/" + sd[1]);
		File file = new File(sd[0]);

		int status = CP.cp(sd[0], dst, CP.Warn);
		_par.ProgressBeg(0, (int)file.length());
		// Any non-zero status from CP.cp means failure; only a successful copy adds its target
		// path to _dcList.
		if (status != 0)
			state(StateCancel_);
		else {
			_par.Progress((int)file.length());
			_dcList.add(dst);
		}

		return status == 0;
	}

	void setProxy() {

		String host = _sect.fieldValue(IniForJPut.fieldList[IniForJPut.ProxyHost]);
		String port = _sect.fieldValue(IniForJPut.fieldList[IniForJPut.ProxyPort]);

		// A proxy is used only when both host and port are non-blank.
		boolean good = !S.isBlank(host) && !S.isBlank(port);

		boolean isFtp = _sect.booleanValue(IniForJPut.fieldList[IniForJPut.ProxyFtp]) && good;
		boolean isSocks = _sect.booleanValue(IniForJPut.fieldList[IniForJPut.ProxySocks]) && good;

		Properties props = System.getProperties();
		// These flags are always written, so turning a proxy off resets them even though an
		// earlier host and port stay in the system properties.
		props.put("ftpProxySet", isFtp ? "true" : "false");
		props.put("socksProxySet", isSocks ? "true" : "false");
		// If both proxy flags are set, the SOCKS host and port win, yet both flag properties are
		// written as true.
		if (isSocks) {
			props.put("socksProxyHost", host);
			props.put("socksProxyPort", port);
		}
		else if (isFtp) {
			props.put("ftpProxyHost", host);
			props.put("ftpProxyPort", port);
		}

		// The properties are JVM-wide, so they also affect other connections made in the same
		// process.
		System.setProperties(props);
	}

	/**
	 * Returns null unless the thread runs in direct-copy mode.
	 */
	public StrList dcList() {return _dcList;}
}
