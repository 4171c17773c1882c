/*
 * Builds a read-only Swing table with one row per usable patient directory listed in the Dir
 * section of a Key. The constructor reads the directory list and the current patient directory,
 * and then calls refresh. refresh filters the directories through dirGood and fills each row from
 * that directory's patient file; refresh(int) rereads a single row. Column headers come from
 * Symbol text, and GetCurPatRow maps a directory back to its row.
 */
package com.prinodex.jput;

import com.prinodex.share.Key;
import com.prinodex.share.MDate;
import com.prinodex.share.S;
import com.prinodex.share.Sect;
import com.prinodex.share.symbol.Symbol;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

class PatientTableModel extends AbstractTableModel {

	static final String FlashFn_ = "flash.dat", PatFn_ = "pat.001";
	 
	 static final int NC_ = 6;
	 /**
	  * These names serve both as header symbol keys under Main.Text and as the field names read
	  * from the patient file.
	  */
	 String [] _cols = {"Dir", "PatientName", "IDNo", "DateRecorded", "Notes", "Transmitted"};
	 String _dirs[], _patDir;
	 Object [][] _data;
	 /**
	  * Directories from _dirs that passed dirGood, in list order; row r of _data belongs to
	  * _goodDir.get(r).
	  */
	 ArrayList <String> _goodDir;


		public int getColumnCount() {
			return NC_;
		}

		public String getColumnName(int c) {
			return Symbol.ensureSymbol("Main.Text."+_cols[c]).getText(); 
		}

		/**
		 * refresh(int) stores a String in every cell, so this reports String for each column that
		 * has not been overwritten through setValueAt.
		 */
		public Class<?> getColumnClass(int c) {
			Object o = getValueAt(0, c);
			return o.getClass();
		}

		public int getRowCount() {
			return _goodDir.size();
		}
		public Object getValueAt(int r, int c) {
			return _data[r][c];
		}

		public boolean isCellEditable(int r, int c) {
			return false;
		}

		public void setValueAt(Object val, int r, int c) {
			 _data[r][c] = val;
		}

		PatientTableModel(Key key){
			Sect sect = key.getSection("Dir");
			sect.removeBlankLines(true);
			_dirs = sect.getLines();
			_patDir = key.getSection("Current").fieldValue("PatDir");
			_goodDir = new ArrayList <String> ( _dirs.length );

	        refresh();

			// An empty list after filtering is reported through S.fatal with the no-data message.
			if (_goodDir.size() < 1) {
				S.fatal("$Err.NoDataToDownload");
			}
		}

		public void refresh(){
	        _goodDir.clear();

	        for(int i = 0; i<_dirs.length; ++i) {
	        	if (dirGood(_dirs[i]))
					_goodDir.add(_dirs[i]);
			}

	        int nr = getRowCount();
			// _data is reallocated to the new row count, so row indexes from before a refresh do
			// not carry over.
			_data = new Object[nr][NC_];
	        for (int ir = 0; ir < nr; ++ir) {
				refresh(ir);
			}
		}

		public void refresh(int ir) {
			String dir = _goodDir.get(ir);
			String val;
			// The FTP section is requested with AllowNullResult, so sectF may be null and is
			// checked before use.
			Key key = new Key(dir, PatFn_, Key.KST.Kfatal);
			Sect sect = key.getSectionZero()
					, sectF = key.getSection("FTP", Key.SST.AllowNullResult)
					;
			// Each cell starts as an empty string, so Transmitted stays empty unless the FTP
			// complete flag is nonzero; then it shows the ISO date plus the time.
			for (int ic = 0; ic < NC_; ++ic) {
				val = "";
				switch(ic) {
				case 0:
					val = dir;
					break;
				case 3:
					val = MDate.sb2iso(sect.fieldValue(_cols[ic], Sect.EFieldReturnBehavior.Fake));
					break;
				case 5:
					if (sectF != null && sectF.intValue("complete", Sect.EFieldReturnBehavior.Fake) != 0)
						val = MDate.sb2iso(sectF.fieldValue("date", Sect.EFieldReturnBehavior.Fake))
								+ " " + sectF.fieldValue("time", Sect.EFieldReturnBehavior.Fake)
								;
					break;
				default:
					val = sect.fieldValue(_cols[ic], Sect.EFieldReturnBehavior.Fake);
				}
				_data[ir][ic] = val;
			}
		}

		// A directory is usable if it holds patient data, is not a demo and has no flash file
		public boolean dirGood(String dir) {
			boolean result = false;
			// The demo test is case-insensitive, so paths containing Demo or DEMO are also
			// skipped.
			if (S.isFile(dir, PatFn_, 0) && dir.toLowerCase().indexOf("demo") < 0)
				result = ! S.isFile0(dir, FlashFn_, 0);
			return result;
		}

		/**
		 * Matches dir case-insensitively, using _patDir when dir is null; with no match or no
		 * rows, row 0 is returned.
		 */
		public int GetCurPatRow(String dir) {
			int result = 0;
			if (dir == null) dir = _patDir;
			for (int ir = 0; ir < getRowCount(); ++ir) {
				if (_goodDir.get(ir).equalsIgnoreCase(dir)) {
					result = ir;
					break;
				}
			}
			return result;
		}
}
