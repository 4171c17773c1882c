/*
 * Keeps one Symbol per id in a shared map keyed by the lowercased id, so lookups ignore case. The
 * constants register when the class loads. load() supplies the ids and help keys later, and
 * getText and getHelpText read from their section zero. Texts are looked up on every call, so
 * constants made before load() still resolve once the keys are set.
 */
package com.prinodex.share.symbol;

import com.prinodex.share.Key;

import java.util.HashMap;

/**
 * A text id of ids.ini (and help.ini); a constant's name is its id with '.' written as '_'.
 */
public class Symbol {

	static final HashMap<String, Symbol> _all = new HashMap<String, Symbol>();
	static Key _ids, _help;

	public static final Symbol
		Dongle_SN = c("Dongle_SN"),
		Dongle_CustCode = c("Dongle_CustCode"),
		Err_DcDir = c("Err_DcDir"),
		Err_Dir_CannotCreate = c("Err_Dir_CannotCreate"),
		Err_DongleNotFound = c("Err_DongleNotFound"),
		Err_FtpConnect = c("Err_FtpConnect"),
		Err_FtpOpen = c("Err_FtpOpen"),
		Err_ProxyBothOn = c("Err_ProxyBothOn"),
		Link_AlreadySent = c("Link_AlreadySent"),
		Link_Dc = c("Link_Dc"),
		Link_Delay = c("Link_Delay"),
		Link_Done = c("Link_Done"),
		Link_Err_Email = c("Link_Err_Email"),
		Link_Failed = c("Link_Failed"),
		Link_Retry = c("Link_Retry"),
		Link_Stop = c("Link_Stop"),
		Link_Stopped = c("Link_Stopped"),
		LinkDone = c("LinkDone"),
		Mail_Good = c("Mail_Good"),
		Mail_Sending = c("Mail_Sending"),
		Main_Text_Transfer = c("Main_Text_Transfer"),
		Msg_ImplicitFTP_Warning = c("Msg_ImplicitFTP_Warning"),
		OK_MagicVortex_Success = c("OK_MagicVortex_Success"),
		Set_Err_Pop = c("Set_Err_Pop"),
		Table = c("Table");

	final String _id;

	Symbol(String id) {_id = id;}

	/**
	 * A constant's name maps to its id: "Link_Done" becomes "Link.Done".
	 */
	static Symbol c(String name) {return ensureSymbol(name.replace('_', '.'));}

	/**
	 * Synchronized so that concurrent callers share a single instance for each id.
	 */
	public static synchronized Symbol ensureSymbol(String id) {
		Symbol s = _all.get(id.toLowerCase());
		if (s == null)
			_all.put(id.toLowerCase(), s = new Symbol(id));
		return s;
	}

	public static void load(Key ids, Key help) {
		_ids = ids;
		_help = help;
	}

	static String text(Key key, String id) {
		String v = key == null ? null : key.getSectionZero().fieldValue(id);
		// A literal backslash-n in the ini text becomes a line break.
		return v == null ? null : v.replace("\\n", "\n");
	}

	/** The text, or the id itself when ids.ini has none. */
	public String getText() {
		String v = text(_ids, _id);
		// Before load() runs, or when ids.ini lacks the id, the id itself is shown.
		return v == null ? _id : v;
	}
	public String getHelpText() {return text(_help, _id);}
}
