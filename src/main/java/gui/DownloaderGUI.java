/*
 * Builds the main Swing window that controls a DownloadManager and routes every user action to it.
 * A central download table panel sits in the middle, and one of two control surfaces sits at the
 * top: a grid of text buttons or an icon toolbar. The constructor localizes the status names,
 * wires the menus and listeners, and then calls loadSettings, which restores the window geometry,
 * the toolbar mode and the saved session before the window is shown. quit stops the downloads,
 * saves the settings and session, and hands off to the application. The manager, the table panel
 * and the lazily created link dialog are shared by all handlers.
 */
package gui;

import gui.settings.NewSettingsDialog;
import gui.util.GuiUtil;
import gui.util.buttonhandler.ButtonHandler;
import gui.util.lookandfeel.LAFMenuRestart;

import init.JID2;

import io.downloaders.newdownloader3.RedirectAction;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;
import javax.swing.SwingWorker;

import model.DLInfo;
import model.DownloadManager;
import model.JIDModel;
import model.transfer.Status;
import model.transfer.TransferInfo;

import net.util.ProxySettings;

import settings.Settings;
import settings.SettingsLoadable;

import util.exception.CancelException;

/**
 * GUI of this program using Swing, offering different toolbar modes for controlling the downloads
 */
public class DownloaderGUI extends JFrame implements SettingsLoadable{

	private static final long serialVersionUID=1L;

	private JMenuBar mBar;
	private JMenu mFile,mView,mHelp;
	private LAFMenuRestart mLAndFs;
	private JMenuItem mSettings,mExit,mAbout,mBrowser,mShowToolbar,mUpdate;
	/**
	 * One radio item for each toolbar mode index 0 to 2 accepted by setToolbarOption; the array
	 * length drives the menu-building loop.
	 */
	private JRadioButtonMenuItem[] mToolBar=new JRadioButtonMenuItem[3];

	private JToolBar toolbar;
	/**
	 * These buttons live in buttonPanel, while the toolbar uses separate actions that call the
	 * same private methods, so both surfaces behave alike.
	 */
	private JButton buttonLinksFile,buttonEnter,buttonStartAndStopAll,buttonStop,buttonClear;
	/**
	 * Keeps the toolbar radio items mutually exclusive and turns the selection into the index
	 * stored as "toolbarOption".
	 */
	private ButtonHandler radioMenuHandler;
	private AbstractAction startStopAction;

	/**
	 * Created on the first enterLinks call and then reused, so the dialog keeps its state between
	 * uses.
	 */
	private NewEnterDialog eld;

	private JPanel buttonPanel;
	private DownloadManager dm;
	private DefaultDownloadPanel downloadPanel;
	private Container contentPane;

	/**
	 * Creates a new GUI for the given {@link DownloadManager}, the GUI will be shown immediately
	 * @param dm the download manager controlled by this GUI
	 */
	public DownloaderGUI(final DownloadManager dm){

		super("JID - Java Image Downloader - version "+JID2.getInstance().getVersion());

		// Display names are set before the table panel is created, so the table shows the
		// localized text; the remove status keeps a fixed name.
		Status.queued.setDispName(JID2.rm().getLocalizedString("statusQueued"));
		Status.loading.setDispName(JID2.rm().getLocalizedString("statusLoading"));
		Status.finished.setDispName(JID2.rm().getLocalizedString("statusFinished"));
		Status.stopped.setDispName(JID2.rm().getLocalizedString("statusStopped"));
		Status.remove.setDispName("removing");

		RedirectAction.setErrFnF(JID2.rm().getLocalizedString("errorNotFound"));

		// Default size only; loadSettings later replaces it through setBounds with the stored
		// window bounds.
		setSize(640, 480);
		addWindowListener(new WindowAdapter(){

			// Closing the window goes through quit, so the downloads are stopped and the settings
			// and session are written.
			public void windowClosing(WindowEvent e){

				quit();

			}

		});

		this.dm=dm;


		contentPane=getContentPane();
		contentPane.setLayout(new BorderLayout());

		// The panel must exist before the stop handlers run, because they read the selected row
		// from it.
		downloadPanel=new DefaultDownloadPanel(dm);

		contentPane.add(downloadPanel,BorderLayout.CENTER);

		buttonLinksFile=new JButton(JID2.rm().getLocalizedString("import"));
		buttonEnter=new JButton(JID2.rm().getLocalizedString("enter"));
		buttonStartAndStopAll=new JButton(JID2.rm().getLocalizedString("startStop"));
		buttonStartAndStopAll.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e){
				try {dm.startStopAll();} catch (IOException e1) {e1.printStackTrace();}
			}

		});
		buttonStop=new JButton(JID2.rm().getLocalizedString("stopEnqueue"));
		buttonStop.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Uses the id of the download selected in the table.
				stopEnqueue(downloadPanel.getSelectedDLInfo().getId());
			}
		});
		buttonLinksFile.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				importFromFile();

			}
		});
		buttonEnter.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				enterLinks();
			}
		});
		buttonClear=new JButton(JID2.rm().getLocalizedString("clear"));
		buttonClear.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				clear();
			}
		});

		buttonPanel=new JPanel();
		// Two rows by three columns hold the five buttons and leave one cell empty;
		// setToolbarOption later reshapes this same layout.
		buttonPanel.setLayout(new GridLayout(2,3));
		buttonPanel.add(buttonLinksFile);
		buttonPanel.add(buttonEnter);
		buttonPanel.add(buttonStartAndStopAll);
		buttonPanel.add(buttonStop);
		buttonPanel.add(buttonClear);

		mBar=new JMenuBar();
		radioMenuHandler=new ButtonHandler();

		mView=new JMenu(JID2.rm().getLocalizedString("menuView"));

		mShowToolbar=new JMenu(JID2.rm().getLocalizedString("menuToolbar"));

		for(int i=0; i<mToolBar.length; i++){
			// A final copy of the loop index lets each anonymous listener capture its own value,
			// so item i selects toolbar mode i.
			final int j=i;
			mToolBar[i]=new JRadioButtonMenuItem(JID2.rm().getLocalizedString("menuToolbar"+i));
			mToolBar[i].addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					setToolbarOption(j);
				}
			});
			mShowToolbar.add(mToolBar[i]);
			radioMenuHandler.add(mToolBar[i]);
		}

		mView.add(mShowToolbar);


		mFile=new JMenu(JID2.rm().getLocalizedString("menuFile"));
		mSettings=new JMenuItem(JID2.rm().getLocalizedString("menuSettings"));
		mExit=new JMenuItem(JID2.rm().getLocalizedString("menuExit"));
		mBrowser=new JMenuItem(JID2.rm().getLocalizedString("menuBrowser"));

		mAbout=new JMenuItem(JID2.rm().getLocalizedString("menuAbout"));
		mAbout.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				(new AboutDialog()).setVisible(true);
			}
		});

		mLAndFs=new LAFMenuRestart(JID2.getInstance(),"lookAndFeel", JID2.rm().getLocalizedString("msgLaFRestart"));
		mView.add(mLAndFs);

		mHelp=new JMenu("?");
		mHelp.add(mAbout);

		mBar.add(mFile);

		mBar.add(mView);

		mBar.add(mHelp);

		mFile.add(mSettings);
		mFile.add(mBrowser);
		mSettings.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e){

				// After showDialog returns, the maximum thread count and the proxy are read back
				// from the shared settings and pushed into the manager; a CancelException skips
				// both updates.
				NewSettingsDialog sd=new NewSettingsDialog(DownloaderGUI.this);
				sd.setSize(500, 350);
				try{

					Settings s=JID2.settings();
					sd.showDialog();
					dm.setMaxThreads(s.getInt("maxThreads"));
					dm.setProxy(ProxySettings.getProxySettings(s));

				}catch(IOException e1){
					e1.printStackTrace();
				}catch(CancelException e1){
					e1.printStackTrace();
				}

			}

		});
		mExit.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				quit();
			}
		});
		mBrowser.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				try{
					Path p=JIDModel.getOutput();
					// The output directory is created if it is missing, so the desktop browse call
					// has a real directory to open.
					if(!Files.exists(p)) Files.createDirectories(p);
					Desktop.getDesktop().browse(p.toUri());
				}catch(IOException e1){
					e1.printStackTrace();
				}

			}
		});

		mUpdate=new JMenuItem(JID2.rm().getLocalizedString("menuUpdate"));
		mUpdate.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				checkForUpdates();
			}
		});


		toolbar=new JToolBar();
		// Not floatable, so the toolbar stays in the NORTH region that setToolbarOption swaps.
		toolbar.setFloatable(false);
		toolbar.add(new TooltipAbstractAction(JID2.rm().getLocalizedString("import"),JID2.rm().getIcon("importIcon")){

			private static final long serialVersionUID=1L;

			public void actionPerformed(ActionEvent e){
				importFromFile();
			}
		});
		toolbar.add(new TooltipAbstractAction(JID2.rm().getLocalizedString("enter"),JID2.rm().getIcon("enterIcon")){

			private static final long serialVersionUID=1L;

			public void actionPerformed(ActionEvent e){
				enterLinks();
			}
		});
		startStopAction=new StartStopAction();
		toolbar.add(getToolbarSeparator());
		toolbar.add(startStopAction);
		toolbar.add(new TooltipAbstractAction(JID2.rm().getLocalizedString("stopEnqueue"),JID2.rm().getIcon("enqueueIcon")){

			private static final long serialVersionUID=1L;

			public void actionPerformed(ActionEvent e){
				stopEnqueue(downloadPanel.getSelectedDLInfo().getId());
			}
		});
		toolbar.add(getToolbarSeparator());
		toolbar.add(new TooltipAbstractAction(JID2.rm().getLocalizedString("clear"),JID2.rm().getIcon("clearIcon")){

			private static final long serialVersionUID=1L;

			public void actionPerformed(ActionEvent e){
				clear();
			}
		});

		mFile.add(mUpdate);
		mFile.add(mExit);

		setJMenuBar(mBar);

		setContentPane(contentPane);

		// Applies the window bounds, the toolbar mode and the session; the panel then loads its
		// own settings from the same object.
		loadSettings(JID2.settings());
		downloadPanel.loadSettings(JID2.settings());

		// The update check runs in a background worker, so the window still becomes visible
		// without waiting for it.
		if(JID2.settings().getBoolean("updateOnStartup")) checkForUpdates();

		setVisible(true);

	}

	private void checkForUpdates(){
		(new SwingWorker<Void,Void>(){
			// Set in doInBackground and read in done, which runs on the event thread after the
			// background work has finished.
			boolean updated;
			protected Void doInBackground() throws Exception{
				try{
					downloadPanel.addToLog(JID2.rm().getLocalizedString("checkUpdate"));
					updated=JIDModel.downloadUpdates();
				}catch(IOException e1){
					e1.printStackTrace();
					JOptionPane.showMessageDialog(null, e1.getMessage());
					// On failure the message is shown and updated is false, so done logs
					// "checkNotAvailable" instead of the install message.
					updated=false;
				}
				return null;
			}
			protected void done(){
				if(updated) downloadPanel.addToLog(JID2.rm().getLocalizedString("installationFinished"));
				else downloadPanel.addToLog(JID2.rm().getLocalizedString("checkNotAvailable"));
			}
		}).execute();
	}

	/**
	 * Safe exit
	 */
	private void quit(){
		try {
			// The downloads are stopped before saving, so the saved session reflects stopped
			// transfers; if stopAll throws, saving and quitting are both skipped and the window
			// stays open.
			dm.stopAll();
			saveSettings(JID2.settings());
			JID2.getInstance().quit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Changes the mode by which the downloads are controlled
	 * @param i 0 for button bar with icons, 1 for a simple horizontal bar with text, 2 for the default option with a grid layout
	 */
	public void setToolbarOption(int i){

		// Each branch invalidates, swaps the NORTH component and validates, so the layout is
		// recomputed; any other value changes nothing.
		if(i==0){

			contentPane.invalidate();
			contentPane.remove(buttonPanel);
			contentPane.add(toolbar,BorderLayout.NORTH);
			contentPane.validate();

		}else if(i==1){

			contentPane.invalidate();
			contentPane.remove(toolbar);

			// Modes 1 and 2 reuse the same buttonPanel and reshape its GridLayout; mode 1 uses one
			// row of six cells, so the five buttons form a single horizontal bar.
			GridLayout gl=(GridLayout)buttonPanel.getLayout();
			gl.setRows(1);
			gl.setColumns(6);

			contentPane.add(buttonPanel,BorderLayout.NORTH);
			contentPane.validate();

		}else if(i==2){

			contentPane.invalidate();
			contentPane.remove(toolbar);

			GridLayout gl=(GridLayout)buttonPanel.getLayout();
			gl.setRows(2);
			gl.setColumns(3);

			contentPane.add(buttonPanel,BorderLayout.NORTH);
			contentPane.validate();

		}

	}

	/**
	 * Toolbar action for starting and stopping downloads
	 *
	 */
	private class StartStopAction extends TooltipAbstractAction{

		private static final long serialVersionUID=1L;

		public StartStopAction(){
			// Uses the same localized label as the grid button, plus an icon for the toolbar.
			super(JID2.rm().getLocalizedString("startStop"), JID2.rm().getIcon("startStopIcon"));
		}

		public void actionPerformed(ActionEvent e){
			try {
				// Toggles all downloads through the manager, just like the grid button's listener.
				dm.startStopAll();
			} catch (IOException e1) {e1.printStackTrace();}
		}

	}

	/**
	 * An {@link AbstractAction} which uses its title as tool tip text
	 *
	 */
	private abstract class TooltipAbstractAction extends AbstractAction{

		private static final long serialVersionUID=1L;

		public TooltipAbstractAction(String desc,Icon icon){
			super(desc,icon);
			// The description doubles as the action name and the tooltip, so toolbar buttons still
			// offer their text on hover.
			putValue(AbstractAction.SHORT_DESCRIPTION,desc);
		}

	}

	/**
	 * Removes all downloads from the download manager
	 */
	private void clear(){

		dm.removeAll();

	}

	/**
	 * Dialog for entering links
	 */
	private void enterLinks(){

		// The dialog is built lazily and reused on later calls.
		if(eld==null) eld=new NewEnterDialog(this);

		try{

			// A cancel in the dialog raises CancelException, which only prints "cancel", so no
			// downloads are added or started.
			Set<String> links=eld.showDialog();

			// The dialog's settings are saved before any link is added, so they persist even if
			// adding fails.
			eld.saveSettings(JID2.settings());
			// Empty lines are skipped, and the subdirectory is read again for each link before
			// "<HOSTER>" is resolved.
			for(String l:links) if(l.length()>0){
				String subdir=eld.getSubdir();
				// "<HOSTER>" means the host of the link is used as subdirectory
				if(subdir!=null&&subdir.equals("<HOSTER>")) subdir=JIDModel.getHost(l);

				dm.addDownload(JIDModel.createDLInfo(l,subdir));

			}

			// All added downloads are started at once; an IOException from addDownload skips the
			// remaining links and startAll and shows its message.
			dm.startAll();

		}catch(CancelException e){
			System.out.println("cancel");
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, e.getMessage());
		}

	}

	/**
	 * Creates a vertical space at the toolbar
	 * @return the separator
	 */
	private JToolBar.Separator getToolbarSeparator(){

		// Sixteen pixels wide and thirty-two high, giving a visible gap between groups of toolbar
		// buttons.
		Dimension d=new Dimension(16,32);
		return new JToolBar.Separator(d);

	}

	/**
	 * Opens a text file and adds a download for each of its lines
	 */
	private void importFromFile(){

		JFileChooser fc=new JFileChooser();
		if(fc.showOpenDialog(null)==JFileChooser.APPROVE_OPTION){

			File container=fc.getSelectedFile();

			try(BufferedReader br=new BufferedReader(new FileReader(container))){

				// Every line, including empty ones, goes to createDLInfo; unlike enterLinks this
				// does not call startAll. An exception mid-file stops the import, and the lines
				// already read stay added.
				String s=br.readLine();
				while(s!=null){

					dm.addDownload(JIDModel.createDLInfo(s));
					s=br.readLine();

				}



			} catch (IOException e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(null, e.getMessage());
			} catch (CancelException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Calls {@link DownloadManager#stopEnqueue(int)} for the download with the given id
	 * @param id id of the download
	 */
	private void stopEnqueue(int id){
		try {
			// An IOException from the manager is only printed, and the download's state is left as
			// the manager leaves it.
			dm.stopEnqueue(id);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Enhancement of the {@link BasicDownloadPanel} by a pop-up menu for the table rows
	 *
	 */
	private class DefaultDownloadPanel extends BasicDownloadPanel{

		private static final long serialVersionUID=1L;
		/**
		 * One popup is shared by all rows and acts on whatever rows are selected when an item is
		 * chosen.
		 */
		private JPopupMenu popup=new JPopupMenu();
		public DefaultDownloadPanel(DownloadManager dm){
			super(dm);
			JMenuItem mnuCopy=new JMenuItem(JID2.rm().getLocalizedString("copy"));
			mnuCopy.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					int[] rows=downloadsTable.getSelectedRows();
					LinkedList<String> list=new LinkedList<>();
					// The URL column is looked up by name, and the selected rows' values are
					// joined into the clipboard through GuiUtil.
					int col=tableModel.findColumn("URL");
					for(int row:rows) list.add(tableModel.getValueAt(row,col).toString());
					GuiUtil.setClipboardString(list);
				}
			});
			JMenuItem mnuRemove=new JMenuItem(JID2.rm().getLocalizedString("removeSelected"));
			mnuRemove.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					int[] rows=downloadsTable.getSelectedRows();
					// The DLInfo objects are collected before any removal, so rows that vanish
					// from the model cannot shift the indices still to be read.
					DLInfo[] toRemove=new DLInfo[rows.length];
					for(int i=0;i<rows.length;i++) toRemove[i]=(DLInfo)tableModel.getValue(rows[i]);
					for(int i=0;i<rows.length;i++) DownloaderGUI.this.dm.remove(toRemove[i].getId());
				}
			});
			JMenuItem mnuRemoveErr=new JMenuItem(JID2.rm().getLocalizedString("removeNonexistent"));
			mnuRemoveErr.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					// Only unfinished transfers whose stored error is a FileNotFoundException are
					// removed; other errors are kept.
					Collection<TransferInfo> dls=DownloaderGUI.this.dm.getUnfinished();
					for(TransferInfo di:dls){
						Exception ex=di.getError();
						if(ex instanceof FileNotFoundException) DownloaderGUI.this.dm.remove(di.getId());
					}
				}
			});
			popup.add(mnuRemove);
			popup.add(mnuRemoveErr);
			popup.add(mnuCopy);
			downloadsTable.addMouseListener(new MouseListener(){
				public void mouseClicked(MouseEvent e){}
				// Both press and release check isPopupTrigger, because platforms differ in which
				// of the two events opens a popup.
				public void mousePressed(MouseEvent e){
					if(e.isPopupTrigger()) popup.show(e.getComponent(), e.getX(), e.getY());
				}
				public void mouseReleased(MouseEvent e){
					if(e.isPopupTrigger()) popup.show(e.getComponent(), e.getX(), e.getY());
				}
				public void mouseEntered(MouseEvent e){}
				public void mouseExited(MouseEvent e){}
			});
		}

	}

	@Override
	public void loadSettings(Settings s){
		setExtendedState(s.getInt("windowState"));
		setBounds(s.getInt("windowX"),s.getInt("windowY"),s.getInt("windowWidth"),s.getInt("windowHeight"));
		// The toolbar mode is read from JID2.settings rather than the parameter; the radio
		// selection is set first, so the menu matches the applied mode.
		int tbo=JID2.settings().getInt("toolbarOption");
		radioMenuHandler.setSelectedButton(tbo);
		setToolbarOption(tbo);
		try {
			// Restores the saved downloads into the manager; failures are only printed, so the
			// window still opens.
			JID2.getInstance().loadSession(dm);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (CancelException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void saveSettings(Settings s){
		s.set("windowX",getX());
		s.set("windowY",getY());
		s.set("windowWidth",getWidth());
		s.set("windowHeight",getHeight());
		s.set("windowState",getExtendedState());
		// Stores the selected radio item's index, which loadSettings reads back as the toolbar
		// mode.
		s.set("toolbarOption",radioMenuHandler.getSelectedIndex());
		downloadPanel.saveSettings(s);
		try {
			// The session is saved from the manager's current state after the window values have
			// been written.
			JID2.getInstance().saveSession(dm);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
