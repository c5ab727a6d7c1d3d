package com.sun.kvem.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.HashMap;
import java.util.Map;
import javax.swing.SwingConstants;

/**
 * Lays the children out in a table of a fixed number of columns, filled row by row in the order
 * they were added. A column of width 0 takes its natural width, one of width 1 shares the spare
 * width. A component fills its cell unless its column has an alignment (SwingConstants LEFT,
 * CENTER or RIGHT), which places it at its preferred width.
 */
public class TableLayout implements LayoutManager {

    private final int columns;
    private final int[] widths;
    private final int[] alignments;
    private Insets insets = new Insets(0, 0, 0, 0);
    private final Map<Integer, Insets> rowInsets = new HashMap<Integer, Insets>();

    public TableLayout(int columns) {
        this.columns = columns;
        widths = new int[columns];
        alignments = new int[columns];
        java.util.Arrays.fill(alignments, -1);
    }

    public void setColumnWidth(int column, int width) {
        widths[column] = width;
    }

    public void setColumnAlignment(int column, int alignment) {
        alignments[column] = alignment;
    }

    /** The insets of every cell. */
    public void setInsets(Insets insets) {
        this.insets = insets;
    }

    /** The insets of the cells of one row, in place of the common ones. */
    public void setRowInsets(int row, Insets insets) {
        rowInsets.put(Integer.valueOf(row), insets);
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    private Insets cellInsets(int row) {
        Insets i = rowInsets.get(Integer.valueOf(row));
        return i != null ? i : insets;
    }

    /** Column widths in [0, columns) and row heights after them, insets included. */
    private int[] sizes(Container parent, boolean minimum) {
        int count = parent.getComponentCount();
        int rows = (count + columns - 1) / columns;
        int[] sizes = new int[columns + rows];
        for (int k = 0; k < count; k++) {
            Component c = parent.getComponent(k);
            Dimension d = minimum ? c.getMinimumSize() : c.getPreferredSize();
            Insets in = cellInsets(k / columns);
            sizes[k % columns] = Math.max(sizes[k % columns], d.width + in.left + in.right);
            sizes[columns + k / columns] = Math.max(sizes[columns + k / columns],
                    d.height + in.top + in.bottom);
        }
        return sizes;
    }

    private Dimension size(Container parent, boolean minimum) {
        int[] sizes = sizes(parent, minimum);
        Dimension d = new Dimension();
        for (int i = 0; i < sizes.length; i++) {
            if (i < columns) {
                d.width += sizes[i];
            } else {
                d.height += sizes[i];
            }
        }
        Insets in = parent.getInsets();
        d.width += in.left + in.right;
        d.height += in.top + in.bottom;
        return d;
    }

    public Dimension preferredLayoutSize(Container parent) {
        return size(parent, false);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return size(parent, true);
    }

    public void layoutContainer(Container parent) {
        int[] sizes = sizes(parent, false);
        Insets border = parent.getInsets();
        int stretch = 0;
        int spare = parent.getWidth() - preferredLayoutSize(parent).width;
        for (int i = 0; i < columns; i++) {
            stretch += widths[i];
        }
        if (stretch > 0 && spare > 0) {
            for (int i = 0; i < columns; i++) {
                sizes[i] += spare * widths[i] / stretch;
            }
        }
        int y = border.top;
        for (int k = 0; k < parent.getComponentCount(); k++) {
            int col = k % columns;
            int row = k / columns;
            int x = border.left;
            for (int i = 0; i < col; i++) {
                x += sizes[i];
            }
            Insets in = cellInsets(row);
            Component c = parent.getComponent(k);
            Dimension d = c.getPreferredSize();
            int w = sizes[col] - in.left - in.right;
            int h = Math.min(d.height, sizes[columns + row] - in.top - in.bottom);
            int cx = x + in.left;
            if (alignments[col] >= 0 && d.width < w) {
                if (alignments[col] == SwingConstants.RIGHT) {
                    cx += w - d.width;
                } else if (alignments[col] == SwingConstants.CENTER) {
                    cx += (w - d.width) / 2;
                }
                w = d.width;
            }
            c.setBounds(cx, y + in.top + (sizes[columns + row] - in.top - in.bottom - h) / 2,
                    w, h);
            if (col == columns - 1) {
                y += sizes[columns + row];
            }
        }
    }
}
