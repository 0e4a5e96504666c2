package com.mivavan.jIproxy;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * The model the main table shows: the rows of the wrapped model, sorted by the text of the column
 * whose header was clicked last; a second click on the same header reverses the order.
 * getValueAt maps the shown row to the wrapped model's row and passes any column index through,
 * hidden columns included.
 */
class TableSorter extends AbstractTableModel
{
    public TableSorter(TableModel model)
    {
        this.model = model;
        rows = new Integer[model.getRowCount()];
        for (int i = 0; i < rows.length; i++) rows[i] = i;
    }

    public void setTableHeader(final JTableHeader header)
    {
        header.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e)
            {
                int column = header.columnAtPoint(e.getPoint());
                if (column != -1) sortBy(header.getTable().convertColumnIndexToModel(column));
            }
        });
    }

    void sortBy(final int column)
    {
        ascending = column != sortColumn || !ascending;
        sortColumn = column;
        Comparator<Integer> byText = new Comparator<Integer>() {
            public int compare(Integer a, Integer b)
            {
                return String.valueOf(model.getValueAt(a, column)).compareToIgnoreCase(String.valueOf(model.getValueAt(b, column)));
            }
        };
        Arrays.sort(rows, ascending ? byText : byText.reversed());
        fireTableDataChanged();
    }

    public int getRowCount()
    {
        return rows.length;
    }

    public int getColumnCount()
    {
        return model.getColumnCount();
    }

    public String getColumnName(int column)
    {
        return model.getColumnName(column);
    }

    public Class<?> getColumnClass(int column)
    {
        return model.getColumnClass(column);
    }

    public Object getValueAt(int row, int column)
    {
        return model.getValueAt(rows[row], column);
    }

    private final TableModel model;
    private final Integer[] rows;   // shown row -> wrapped model's row
    private int sortColumn = -1;
    private boolean ascending;
}
