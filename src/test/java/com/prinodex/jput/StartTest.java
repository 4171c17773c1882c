/*
 * Checks the table the program shows after starting on a fresh sample.
 */
package com.prinodex.jput;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class StartTest {

	/** The usable folders are listed, with the [Current] PatDir row selected. */
	@Test public void startListsUsableFoldersAndSelectsPatDir() throws Exception {
		File work = Work.start();
		JPutMainPanel panel = JPutMainFrame._panel;
		// demo1 is listed under [Dir] but dropped because its path contains "demo", which leaves
		// pat1 and pat2.
		assertEquals(2, panel._table.getRowCount());
		assertEquals(Work.dir(work, "pat1"), panel._table.getValueAt(0, 0));
		// Row 1 is pat2, which is the [Current] PatDir.
		assertEquals(1, panel._table.getSelectedRow());
		assertEquals("Ben Jones", panel._table.getValueAt(1, 1));
		assertEquals("2026-12-02", panel._table.getValueAt(1, 3));
		assertEquals("Transmitted", panel._table.getColumnName(5));
	}
}
