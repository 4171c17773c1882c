/*
 * A modal dialog that edits the FTP, POP, proxy, data-collection and protocol settings held in the
 * settings section of IniForJPut.jputIniInstance. The constructor builds the controls from the
 * dialog.ini description through Res, installs the close and Escape handlers, then lays out and
 * shows the dialog. ok validates the POP and proxy choices, copies the text fields, password,
 * check boxes and protocol back into the section, and writes the ini file. can only hides the
 * dialog, so edits are discarded.
 */
package com.prinodex.jput;

import com.prinodex.share.NEMDialogBase;
import com.prinodex.share.Nms;
import com.prinodex.share.Res;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.UIDescription;
import com.prinodex.share.symbol.Symbol;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JTextField;

public class SettingsDialog extends JDialog implements ActionListener {

	// Each field's index into IniForJPut.fieldList
	enum Field {
		Dir (IniForJPut.Dir, true),
		Host (IniForJPut.Host, true),
		Location (IniForJPut.Location, true),
		Pass (IniForJPut.Pass, false),
		PopEnable (IniForJPut.PopEnable, false),
		PopHost (IniForJPut.PopHost, true),
		PopTo (IniForJPut.PopTo, true),
		Retry (IniForJPut.Retry, true),
		Start (IniForJPut.Start, true),
		User (IniForJPut.User, true),
		UserID (IniForJPut.UserID, false),

		DcEnable (IniForJPut.DcEnable, false),
		DcDir (IniForJPut.DcDir, true),
		ProxyFtp (IniForJPut.ProxyFtp, false),
		ProxySocks (IniForJPut.ProxySocks, false),
		ProxyHost (IniForJPut.ProxyHost, true),
		ProxyPort (IniForJPut.ProxyPort, true),
		DcRun (IniForJPut.DcRun, false),
		DcRunExe (IniForJPut.DcRunExe, true),
		DcRunExeOpts (IniForJPut.DcRunExeOpts, true),
		MagicVortex (IniForJPut.MagicVortex, false),
		PopFrom (IniForJPut.PopFrom, true),
		Protocol (IniForJPut.Protocol, false);

		/**
		 * isTextField marks the entries whose control is a JTextField; ok copies only those
		 * entries from fieldMap back into the section.
		 */
		private int fieldListOrdinal;
		private boolean isTextField;
		private JTextField textField;
		
		Field (int fieldListOrdinal, boolean isTextField) {
			this.fieldListOrdinal = fieldListOrdinal;
			this.isTextField = isTextField;
		}
		public int getFieldListOrdinal() {return fieldListOrdinal;}
		public boolean isTextField() {return isTextField;}
		public String ID() {
			return IniForJPut.fieldList[fieldListOrdinal];
		}
		public JTextField getTextField() {return textField;}
		public JTextField setTextField(JTextField textField) {
			this.textField = textField;
			return textField;
		}
	}
	
	final int 
		IdDir = 0
		, IdHost = 1
		, IdLocation = 2
		, IdPass = 3
		, IdPopEnable = 4
		, IdPopHost = 5
		, IdPopTo = 6
		, IdRetry = 7
		, IdStart = 8
		, IdUser = 9
		, IdUserID = 10

		, IdDcEnable = 11
		, IdDcDir = 12
		, IdProxyFtp = 13
		, IdProxySocks = 14
		, IdProxyHost = 15
		, IdProxyPort = 16
		, IdDcRun = 17
		, IdDcRunExe = 18
		, IdDcRunExeOpts = 19
		, IdMagicVortex = 20
		, IdPopFrom = 21
		;

	final int [] _textFieldIndexes = {
		IdHost, IdUser, IdDir, IdPopHost, IdPopTo, IdLocation, IdUserID,
		IdStart, IdRetry, IdDcDir, IdProxyHost, IdProxyPort,
		IdDcRunExe, IdDcRunExeOpts, IdPopFrom };

	Res _res;
	Sect _sect = IniForJPut.jputIniInstance._set;
	/**
	 * controls stores an entry for every Field, including ones that are not text fields, and the
	 * stored value can be null, as the null check there allows.
	 */
	Map <Field, JTextField> fieldMap = new HashMap <Field, JTextField> ();


	JComboBox _dun
	;
	
	JCheckBox
		_popEnable
		, _ispEnable
		, _dcEnable
		, _proxyFtp
		, _proxySocks
		, _dcRun
		, _magicVortex
	;

	JPasswordField _pas1, _pas2;
	JRadioButton _plain, _explicit
	;

	void can() {
		setVisible(false);
	}

	@Override
	public Insets getInsets() {
		return new Insets(0,0,0,0);
	}

	public void actionPerformed(ActionEvent evt) {
	}

	public SettingsDialog() {
		// The top frame becomes the owner and true makes the dialog modal, so the setVisible(true)
		// at the end does not return until ok or can hides it.
		super(S.getTopFrame(), true);
		JPanel p = new JPanel();
		// controls must run first because it creates _res, which layoutAndFocus later uses to fill
		// p.
		controls();

		listeners();
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(p, BorderLayout.CENTER);
		_res.layoutAndFocus(p);

		// Closing from the window frame is routed to the windowClosing handler from listeners,
		// which calls can.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		setVisible(true);
	}

	void listeners() {
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) { can(); }
		});
		// Escape, as defined by NEMDialogBase._esc, cancels while any component in the window has
		// focus.
		final ActionListener esc
		= new ActionListener() { public void actionPerformed(ActionEvent e) { can(); } };
		final JRootPane r = getRootPane();
		r.registerKeyboardAction(
				esc, NEMDialogBase._esc, JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	void ok() {
		// With POP enabled, a blank host or recipient shows an error, focuses the first blank
		// field and returns before anything is saved.
		if (
		_popEnable != null && _popEnable.isSelected()
		&& ( S.isBlank(fieldMap.get(Field.PopHost).getText()) || S.isBlank(fieldMap.get(Field.PopTo).getText())) ) {
			S.err(Symbol.Set_Err_Pop.getText());
			if (S.isBlank(fieldMap.get(Field.PopHost).getText())) fieldMap.get(Field.PopHost).requestFocus();
			else fieldMap.get(Field.PopTo).requestFocus();
			return;
		}
		// The FTP and SOCKS proxies are mutually exclusive; selecting both aborts saving.
		if (_proxyFtp.isSelected() && _proxySocks.isSelected()) {
			S.err(Symbol.Err_ProxyBothOn.getText());
			return;
		}
		// Text values are written under each Field's identifier from fieldList.
		for(Field f : Field.values())
			if (f.isTextField()) {
				_sect.setField(f.ID(), fieldMap.get(f));
		}

		// The password is stored after JPutMainFrame.upd with -2, while controls displays it after
		// upd with 2.
		if (_pas2!=null)
			_sect.setField(Field.Pass.ID()
					, JPutMainFrame.upd(String.valueOf(_pas2.getPassword()), -2)
					);
		
		// PlainFTP is kept when neither radio button is selected; the protocol is stored as its
		// enum ordinal, which controls reads back.
		Protocol p = Protocol.PlainFTP;
		if (_plain.isSelected()) p=Protocol.PlainFTP;
		else if (_explicit.isSelected()) p=Protocol.ExplicitFtp;

		_sect.setField(Field.ProxyFtp.ID(), _proxyFtp);
		_sect.setField(Field.ProxySocks.ID(), _proxySocks);
		_sect.setField(Field.PopEnable.ID(), _popEnable); 
		_sect.setField(Field.DcEnable.ID(), _dcEnable);
		_sect.setField(Field.DcRun.ID(), _dcRun);
		_sect.setField(Field.MagicVortex.ID(), _magicVortex);
		_sect.setField(Field.Protocol.ID(), p.ordinal());

		// The ini file is written only after every field has been set, and then the dialog hides.
		IniForJPut.jputIniInstance.write();
		setVisible(false);
	}

	/**
	 * Each call makes a new listener that runs ok, attached to Enter in the text and password
	 * fields and to the OK button.
	 */
	ActionListener listenOk() {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) { ok(); }
		};
	}

	void controls() {
		_res = new Res(this, new UIDescription(S.getResourceLocator("dialog.ini")), false);

		// A text control is requested for every Field; each non-null one gets an Enter handler
		// that saves.
		for (Field field : Field.values()) {
			String id = field.ID();
			JTextField f = _res.text(id, _sect.fieldValue(id), false);
			fieldMap.put(field, f);
			if (f != null) f.addActionListener(listenOk());
		}
		
		_magicVortex = _res.check(Field.MagicVortex.ID(), _sect.booleanValue(Field.MagicVortex.ID()), false);
		_dcEnable = _res.check(Field.DcEnable.ID(), _sect.booleanValue(Field.DcEnable.ID()), false);

		_proxyFtp = _res.check(Field.ProxyFtp.ID(), _sect.booleanValue(Field.ProxyFtp.ID()), false);
		_proxySocks = _res.check(Field.ProxySocks.ID(), _sect.booleanValue(Field.ProxySocks.ID()), false);

		_popEnable = _res.check(Field.PopEnable.ID(), _sect.booleanValue(Field.PopEnable.ID()), false);

		_dcRun = _res.check(Field.DcRun.ID(), _sect.booleanValue(Field.DcRun.ID()), true);

		_pas2 = _res.pass(Field.Pass.ID(), JPutMainFrame.upd(_sect.fieldValue(Field.Pass.ID()), 2), false);
		
		// An out-of-range stored ordinal falls back to PlainFTP; for example, a stored -1 selects
		// the plain radio button.
		int protocolOrdinal = _sect.intValue(Field.Protocol.ID());
		if (protocolOrdinal < 0 || protocolOrdinal >= Protocol.values().length)
			protocolOrdinal = Protocol.PlainFTP.ordinal();
		Protocol p = Protocol.values()[protocolOrdinal];
		_plain =
				_res.radio("plainftp", p==Protocol.PlainFTP, true);
		_explicit =
				_res.radio("_explicit", p==Protocol.ExplicitFtp, true);

		// The MagicVortex check box stays hidden unless Nms.isMagicVortex() is true.
		if (_magicVortex != null && !Nms.isMagicVortex())
			_magicVortex.setVisible(false);
		
		if (_pas1 != null) _pas1.addActionListener(listenOk());
		if (_pas2 != null) _pas2.addActionListener(listenOk());
		_res.getOKButton().addActionListener(listenOk());
		_res.getCancelButton().addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {	can(); } } );
		// Making OK the default button lets Enter trigger ok unless the focused component consumes
		// it.
		getRootPane().setDefaultButton(_res.getOKButton());
		_res.center();
	}
}
