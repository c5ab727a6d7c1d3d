/*
 * Installs LGMenuUI on each JMenu, and LGMenuItemUI on each other menu item, throughout a menu
 * tree. It walks the tree with an explicit stack instead of recursion. The single-menu and
 * menu-bar overloads gather their menus into an array and delegate to the array form.
 */
package com.sun.kvem.plaf.LG;

import java.util.Stack;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class LGSkinUtils {

    public static void setLGSkin(JMenu menu) {
        setLGSkin(new JMenu[] { menu });
    }

    public static void setLGSkin(JMenu[] menus) {
        Stack <JMenuItem> itemStack = new Stack<JMenuItem>();
        for (JMenu menu : menus)
            itemStack.push(menu);

        while (!itemStack.isEmpty()) {
            JMenuItem current = itemStack.pop();           
            // JMenu is itself a JMenuItem, so this test must come before the plain-item branch or
            // submenus would get the item UI.
            if (current instanceof JMenu) {
                JMenu currentMenu = (JMenu) current;
                // Children are pushed before this menu's UI is set, and are then popped and
                // skinned in later turns, so nested submenus of any depth are reached.
                for (int i = 0; i < currentMenu.getItemCount(); i++) {
                    itemStack.push(currentMenu.getItem(i));
                }
                currentMenu.setUI( new LGMenuUI());
            } else if (current != null) {
                    current.setUI( new LGMenuItemUI());
            }

        }
    }
    public static void setLGSkin(JMenuBar bar) {
        // getMenu can return null for a bar child that is not a JMenu; such slots stay null, and
        // the walk skips them.
        JMenu[] mb_menus = new JMenu[bar.getMenuCount()];
        for (int i = 0; i < bar.getMenuCount(); i++) {
            mb_menus[i] = bar.getMenu(i);
        }
        setLGSkin(mb_menus);
    }

}
