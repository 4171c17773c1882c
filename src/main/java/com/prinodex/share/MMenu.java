package com.prinodex.share;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * The menu bar of the program's menu.ini: a [section] a menu, a line an item, each named by its
 * text id, which is also the item's action command.
 */
public class MMenu extends JMenuBar {

	public MMenu(ActionListener l) {
		Key key = new Key(S.getResourceLocator("menu.ini"), Key.KST.Kfatal);
		for (int i = 1; i < key._sects.size(); i++) {
			Sect s = key._sects.get(i);
			JMenu menu = new JMenu(S.ifAnd(s._name));
			for (String id : s.getLines()) {
				if (id.length() == 0)
					continue;
				JMenuItem item = new JMenuItem(S.ifAnd(id));
				item.setActionCommand(id);
				item.addActionListener(l);
				menu.add(item);
			}
			add(menu);
		}
	}

	public void removeItem(String cmd) {
		JMenu menu = S.menuGetMenu(this, cmd);
		if (menu != null)
			for (Component c : menu.getMenuComponents())
				if (cmd.equals(((JMenuItem)c).getActionCommand()))
					menu.remove(c);
	}
}
