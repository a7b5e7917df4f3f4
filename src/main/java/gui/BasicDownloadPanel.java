/*
 * Shows the transfers of a download manager as table rows above a read-only log, and keeps the
 * column order, column widths and log divider position in the settings. The observer callbacks may
 * arrive on any thread, so each one hands its change to the Swing event thread. There the nested
 * table model adds, removes or repaints the row whose transfer has the same id. Order is stored as
 * the model index of each view column, and widths are stored by model index, so the two can be
 * restored independently of each other.
 */
package gui;

import init.JID2;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import model.DLInfo;
import model.DownloadManager;
import model.transfer.Status;
import model.transfer.TransferInfo;
import model.transfer.TransferObserver;

import settings.Settings;
import settings.SettingsLoadable;

/**
 * A table of the downloads of a {@link DownloadManager} above a log. The columns' order and widths
 * are stored as comma separated lists: the model index of each shown column, and the width of
 * each model column.
 */
public class BasicDownloadPanel extends JPanel implements TransferObserver, SettingsLoadable {

	private static final long serialVersionUID = 1L;

	protected JTable downloadsTable;
	protected DownloadTableModel tableModel;

	private JTextArea log;
	private JSplitPane splitPane;

	/**
	 * Registers the panel as observer of the download manager.
	 */
	public BasicDownloadPanel(DownloadManager dm) {
		super(new BorderLayout());
		tableModel = new DownloadTableModel();
		downloadsTable = new JTable(tableModel);
		log = new JTextArea(4, 20);
		log.setEditable(false);
		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(downloadsTable), new JScrollPane(log));
		// Resize weight 1 gives all extra height to the table, so the log keeps its height when
		// the window grows.
		splitPane.setResizeWeight(1);
		add(splitPane, BorderLayout.CENTER);
		dm.addObserver(this);
	}

	/**
	 * @return the first selected download, null when none is selected
	 */
	public DLInfo getSelectedDLInfo() {
		int row = downloadsTable.getSelectedRow();
		if (row < 0) {
			return null;
		}
		// The selected row is a view index, and converting it keeps the lookup right if a row
		// sorter is ever set on the table.
		TransferInfo t = tableModel.getValue(downloadsTable.convertRowIndexToModel(row));
		return t instanceof DLInfo ? (DLInfo) t : null;
	}

	/**
	 * Appends a line to the log; may be called from any thread.
	 */
	public void addToLog(String text) {
		SwingUtilities.invokeLater(() -> log.append(text + "\n"));
	}

	@Override
	public void updateFinishedAll() {
		addToLog(JID2.rm().getLocalizedString("msgFinishedAll"));
	}

	@Override
	public void transferAdded(TransferInfo info) {
		SwingUtilities.invokeLater(() -> tableModel.add(info));
	}

	@Override
	public void transferRemoved(TransferInfo info) {
		SwingUtilities.invokeLater(() -> tableModel.remove(info));
	}

	@Override
	public void transferUpdated(TransferInfo info) {
		SwingUtilities.invokeLater(() -> tableModel.update(info));
	}

	@Override
	public void loadSettings(Settings s) {
		TableColumnModel cm = downloadsTable.getColumnModel();
		int n = cm.getColumnCount();
		int[] width = parse(s.getString(JID2.SETTING_COL_WIDTH));
		// Widths are applied only when the stored list has one entry per column; a missing,
		// malformed or differently sized list keeps the default widths. Entry i belongs to model
		// column i, which is looked up at its current view position.
		if (width != null && width.length == n) {
			for (int i = 0; i < n; i++) {
				cm.getColumn(downloadsTable.convertColumnIndexToView(i)).setPreferredWidth(width[i]);
			}
		}
		int[] pos = parse(s.getString(JID2.SETTING_COL_POS));
		if (pos != null && pos.length == n) {
			for (int v = 0; v < n; v++) {
				// Moves the column with model index pos[v] to view position v. Positions before v
				// are already final, so a column found there is a duplicate entry and is skipped,
				// as is an unknown model index, which gives -1. Example: with pos 2,0,1 and view
				// 0,1,2, v=0 moves view 2 to 0, giving 2,0,1; v=1 and v=2 then find their columns
				// already in place.
				int current = downloadsTable.convertColumnIndexToView(pos[v]);
				if (current >= v) {
					cm.moveColumn(current, v);
				}
			}
		}
		// set once the window is laid out, which would otherwise move the divider again
		int divider = s.getInt(JID2.SETTING_LOG_DIVIDER_LOCATION);
		SwingUtilities.invokeLater(() -> splitPane.setDividerLocation(divider));
	}

	@Override
	public void saveSettings(Settings s) {
		TableColumnModel cm = downloadsTable.getColumnModel();
		String[] pos = new String[cm.getColumnCount()], width = new String[pos.length];
		for (int v = 0; v < pos.length; v++) {
			TableColumn c = cm.getColumn(v);
			pos[v] = String.valueOf(c.getModelIndex());
			// Widths are filled by model index while pos is filled by view position, which is the
			// layout that loadSettings reads back.
			width[c.getModelIndex()] = String.valueOf(c.getWidth());
		}
		s.set(JID2.SETTING_COL_POS, String.join(",", pos));
		s.set(JID2.SETTING_COL_WIDTH, String.join(",", width));
		s.set(JID2.SETTING_LOG_DIVIDER_LOCATION, splitPane.getDividerLocation());
	}

	/**
	 * @return the numbers of a comma separated list, null when it is empty or malformed
	 */
	private static int[] parse(String list) {
		// Doubled commas give empty entries that fail parseInt, so "10,,20" yields null, while
		// split drops a trailing empty entry, so "10,20," yields {10, 20}.
		if (list == null || list.isBlank()) {
			return null;
		}
		String[] t = list.split(",");
		int[] r = new int[t.length];
		try {
			for (int i = 0; i < t.length; i++) {
				r[i] = Integer.parseInt(t[i].trim());
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return r;
	}

	/**
	 * Below 1024 the exact byte count is shown; above it, one decimal in KB or MB on base 1024,
	 * e.g. 1536 gives "1.5 KB" and 3145728 gives "3.0 MB". String.format uses the default locale,
	 * so the decimal separator may be a comma.
	 */
	static String formatBytes(long b) {
		if (b < 1024) {
			return b + " B";
		} else if (b < 1024 * 1024) {
			return String.format("%.1f KB", b / 1024.0);
		}
		return String.format("%.1f MB", b / (1024.0 * 1024));
	}

	/**
	 * The rows of the table, one per transfer; changed on the event thread only.
	 */
	public static class DownloadTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;

		private final String[] columns = { "URL", JID2.rm().getLocalizedString("columnFile"),
				JID2.rm().getLocalizedString("columnSize"), JID2.rm().getLocalizedString("columnProgress"),
				JID2.rm().getLocalizedString("columnStatus") };
		private final List<TransferInfo> rows = new ArrayList<>();

		public TransferInfo getValue(int row) {
			return rows.get(row);
		}

		void add(TransferInfo info) {
			// Rows are matched by transfer id, so a repeated add of the same transfer keeps the
			// first row and fires nothing.
			if (indexOf(info) < 0) {
				rows.add(info);
				fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
			}
		}

		void remove(TransferInfo info) {
			int i = indexOf(info);
			if (i >= 0) {
				rows.remove(i);
				fireTableRowsDeleted(i, i);
			}
		}

		/**
		 * Only the row with the same id is repainted; its stored object is not replaced by info,
		 * so the cells are read from the object added first.
		 */
		void update(TransferInfo info) {
			int i = indexOf(info);
			if (i >= 0) {
				fireTableRowsUpdated(i, i);
			}
		}

		private int indexOf(TransferInfo info) {
			for (int i = 0; i < rows.size(); i++) {
				if (rows.get(i).getId() == info.getId()) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getRowCount() {
			return rows.size();
		}

		@Override
		public int getColumnCount() {
			return columns.length;
		}

		@Override
		public String getColumnName(int col) {
			return columns[col];
		}

		@Override
		public Object getValueAt(int row, int col) {
			TransferInfo t = rows.get(row);
			DLInfo d = t instanceof DLInfo ? (DLInfo) t : null;
			return switch (col) {
			case 0 -> d == null ? "" : d.getUrl();
			case 1 -> d == null || d.getFileName() == null ? "" : d.getFileName();
			// A negative file size leaves the size cell blank.
			case 2 -> d == null || d.getFileSize() < 0 ? "" : formatBytes(d.getFileSize());
			case 3 -> progress(t, d);
			default -> status(t);
			};
		}

		private static String progress(TransferInfo t, DLInfo d) {
			// A finished transfer shows 100 % whatever its byte counts are.
			if (t.getStatus() == Status.finished) {
				return "100 %";
			} else if (d != null && d.getFileSize() > 0) {
				// Integer division of bytes so far by the file size: 512 of 2048 bytes gives "25
				// %".
				return t.getCurrentBytes() * 100 / d.getFileSize() + " %";
			}
			// Without a positive file size, the byte count so far is shown instead, and the cell
			// stays blank while it is zero.
			return t.getCurrentBytes() > 0 ? formatBytes(t.getCurrentBytes()) : "";
		}

		private static String status(TransferInfo t) {
			String s = t.getStatus() == null ? "" : t.getStatus().toString();
			Exception e = t.getError();
			if (e != null) {
				// Appends the exception's simple class name and its message if it has one, e.g.
				// "<status>: IOException timeout".
				s += ": " + e.getClass().getSimpleName() + (e.getMessage() != null ? " " + e.getMessage() : "");
			}
			return s;
		}
	}
}
