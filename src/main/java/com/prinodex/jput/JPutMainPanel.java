/*
 * Builds the main window: a menu on top, a center area with a patient table, three action buttons
 * and a transfer log, and a status bar at the bottom. Buttons report to actionPerformed, which
 * routes each command by its action-command string. The two link commands collect the directories
 * of the selected rows and hand them to LinkDialog. As each directory finishes sending, Xfer
 * refreshes its row, logs it and deselects it. buttonsEnable turns the buttons and exit menu off
 * while a transfer runs.
 */
package com.prinodex.jput;

import com.prinodex.share.AboutDialog;
import com.prinodex.share.Grid;
import com.prinodex.share.MMenu;
import com.prinodex.share.Nms;
import com.prinodex.share.S;
import com.prinodex.share.symbol.Symbol;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

public class JPutMainPanel extends JPanel implements ActionListener {	

  final static Insets INSET0=new Insets(0,0,0,0);
  /**
   * Indexes shared by _butCmd and _but, so button ia carries command _butCmd[ia].
   */
  final static int BUT_REF=0;
  final static int BUT_LIN=1;
  final static int BUT_DEL=2;
  final static int BUT_CNT=3;
  final static String MagicV="menu.magicvortex";

  Container _parent;
  boolean   _applet;
  /**
   * Table model whose _goodDir list is indexed by table row in both link and Xfer.
   */
  PatientTableModel _patients=new PatientTableModel(JPutMainFrame._key);
  String[]  _butCmd =new String[] {"refresh", "link", "linkdelay"};
  JLabel    _status =new JLabel(" ");
  /**
   * One button per _butCmd entry, indexed BUT_REF..BUT_DEL; the array and _butCmd must stay the
   * same length.
   */
  JButton[] _but    =new JButton[BUT_DEL+1];
  /**
   * The text area is created with 50 rows and 80 columns; each finished directory adds one line
   * here.
   */
  JTextArea _xfer   =new JTextArea(50, 80);
  /**
   * Both stay null until center() calls table() from the constructor.
   */
  JTable    _table  =null;
  JScrollPane _scroll=null;
  MMenu     _menu   =new MMenu(this);

  /**
   * center() builds the buttons and table, so nothing may touch _but, _table or _scroll before
   * this constructor has run.
   */
  JPutMainPanel(final Container parent) {
    _parent=parent;
    _applet=_parent instanceof JApplet;
    setLayout(new BorderLayout());
    add(_menu,   BorderLayout.NORTH);
    add(center(),BorderLayout.CENTER);
    add(status(),BorderLayout.SOUTH);
    // MagicVortex menu item removal if not MagicVortex
    if( !Nms.isMagicVortex() )
      _menu.removeItem(MagicV);
  }

  /**
   * LinkDialog calls this with false on opening and with true in its shutdown, so the user cannot
   * start a second transfer or exit mid-run.
   */
  void buttonsEnable(final boolean enable) {
    for(int ia=0; ia<_but.length; ia++)
      _but[ia].setEnabled(enable);
    final JMenu menu=S.menuGetMenu(_menu, "menu.exit");
    if( menu!=null )
      menu.setEnabled(enable);
  }

  void Exit() {
    // Quitting is ignored while a LinkDialog is open; temp files are removed and settings written
    // before S.saveAndExit.
    if( LinkDialog.current!=null ) return;
    IniForJPut.jputIniInstance.rmTmpFiles();
    IniForJPut.jputIniInstance.write();
    S.saveAndExit();
  }

  /**
   * Unknown commands fall through and do nothing; the two link buttons differ only in the delay
   * flag passed to link.
   */
  @Override public void actionPerformed(final ActionEvent evt) {
    final String cmd=evt.getActionCommand();
    if( cmd.equals("menu.exit") )	Exit();
    else
    if( cmd.equals(MagicV) )		new MagicVortex();
    else
    if( cmd.equals("menu.settings") )	new SettingsDialog();
    else
    if( cmd.equals("menu.about") )      new AboutDialog("QRS Remote", "Version 1.0.07, \u00a9 2004").setVisible(true);
    else
    if( cmd.equals(_butCmd[BUT_REF]) )	refresh();
    else
    if( cmd.equals(_butCmd[BUT_LIN]) )	link(false);
    else
    if( cmd.equals(_butCmd[BUT_DEL]) )	link(true);
  }

  /**
   * Selected table rows index straight into _patients._goodDir, so the table's row order must
   * match that list. An empty selection only reports an error.
   */
  void link(final boolean delay) {
    final int[] sel=_table.getSelectedRows();
    final int len=sel.length;
    if( len<1 ) {
      S.err("$Err.NoPatientsSelected");
      return;
    }
    // Example: selected rows {0, 2} give dirs = {_goodDir[0], _goodDir[2]}, in selection order.
    final String[] dirs=new String[len];
    final ArrayList<String> v=_patients._goodDir;
    for(int row=0; row<len; row++)
      dirs[row]=v.get(sel[row]);
    new LinkDialog(dirs, delay);
  }

  void refresh() {
    // The model reloads first, then the table is told its data changed so the header and rows
    // match the new contents.
    _patients.refresh();
    _patients.fireTableDataChanged();
    _table.getTableHeader().resizeAndRepaint();
    _table.repaint();
    _table.revalidate();
  }

  JToolBar status() {
    final JToolBar bar=new JToolBar();
    // Equal minimum and maximum sizes pin the label at 500x30 inside the toolbar.
    _status.setMinimumSize(new Dimension(500, 30));
    _status.setMaximumSize(new Dimension(500, 30));
    _status.setForeground(Color.black);
    bar.setBorder(BorderFactory.createLoweredBevelBorder());
    bar.add(_status);
    return bar;
  }

  void Status(final String msg) {
    S.paintNow(_status, msg);
  }

  /**
   * dir must be an entry of _goodDir, because the search below stops only on a match.
   */
  void Xfer(final String dir) {
    final ArrayList<String> v=_patients._goodDir;
    int row;
    for(row=0; !dir.equals(v.get(row)); row++)
      ;
    _patients.refresh(row);
    _table.repaint();
    // Log line is table columns 1 and 5 of the row, then the directory, separated by tabs.
    _xfer.append(_patients.getValueAt(row, 1)+"\t"+_patients.getValueAt(row, 5)+"\t"+dir+"\n");
    // Deselecting marks the row as sent, so it is not picked up again by a later link.
    _table.removeRowSelectionInterval(row, row);
  }

  /**
   * Each button's action command is its _butCmd key, which is what actionPerformed compares against.
   */
  void buttons() {
    final Font font=new Font("helvetica", Font.BOLD, 18);
    for(int ia=0; ia<_but.length; ia++) {
      final JButton b=_but[ia]=new JButton(S.ifAnd("Main.Button."+_butCmd[ia]));
      b.setFont(font);
      b.addActionListener(this);
      // Clicking a button does not take keyboard focus away from the table.
      b.setRequestFocusEnabled(false);
      b.setActionCommand(_butCmd[ia]);
      b.setToolTipText(S.help(_butCmd[ia]));
    }
  }

  JPanel center() {
    final JPanel panel=new JPanel(false);
    final JScrollPane xfer=new JScrollPane();
    // These create _but and _scroll, so they must run before the panel.add calls below use them.
    buttons();
    table();
    _xfer.setTabSize(30);
    xfer.getViewport().add(_xfer);
    panel.setLayout(new Grid(100.F, 84.F));
    // The only difference between the two branches is the table's first placement coordinate.
    if( S.isHiW() )
      panel.add(" 4, 14, 200, 35", _scroll);
    else
      panel.add(" 1, 14, 200, 35", _scroll);
    panel.add(" 4,  4,  24,  8", _but[BUT_REF]);
    panel.add("+26",  _but[BUT_LIN]);
    panel.add("+26",  _but[BUT_DEL]);
    panel.add(" 4, 50,  25,  4", new JLabel(Symbol.Main_Text_Transfer.getText()));
    panel.add(" 4, 54,  80, 30", xfer);
    return panel;
  }

  /**
   * Preselects the row returned by GetCurPatRow; setRowSelectionInterval needs that to be a valid
   * row of _patients.
   */
  void table() {
    // The row is read before the JTable exists so it can be preselected below.
    final int patRow=_patients.GetCurPatRow(null);
    _table=new JTable(_patients);
    final TableColumnModel model=_table.getColumnModel();
    _table.setGridColor(Color.white);
    // Whole rows only, matching link(), which reads getSelectedRows().
    _table.setCellSelectionEnabled(false);
    _table.setColumnSelectionAllowed(false);
    _table.setRowSelectionAllowed(true);
    _table.getTableHeader().setReorderingAllowed(false);
    _table.setRowSelectionInterval(patRow, patRow);
    _table.sizeColumnsToFit(4);
    _table.setToolTipText(Symbol.Table.getHelpText());
    final DefaultTableCellRenderer colorRenderer=
       new DefaultTableCellRenderer() {
              // The value is cast to String, so the last column must hold Strings; they are drawn
              // in blue.
              @Override public void setValue(final Object value) {
                     setForeground(Color.blue);
                     setText((String)value);
              }
                       };
    // Attach custom DefaultTableCellRenderer to last col in model
    model.getColumn(model.getColumnCount()-1).setCellRenderer(colorRenderer);
    _scroll=new JScrollPane(_table);
  }

}
