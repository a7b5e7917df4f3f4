/*
 * Collects download links in a modal dialog, one per line in a text area. Links come from
 * clipboard text run through the website parser, from a fetched web page, or from typing.
 * showDialog clears the area, pastes clipboard links, restarts clipboard polling, then blocks
 * while the dialog is visible; cancelling rethrows the CancelException, and OK returns the
 * trimmed, de-duplicated lines. loadSettings restores window bounds, checkboxes and subdirectory
 * choice, and saveSettings writes the same keys back. The polling timer, the last clipboard text
 * and the URL field are shared between the timer thread, the load thread and the Swing controls.
 */
package gui;

import gui.layout.AnchorLayout;
import gui.layout.AnchorParam;
import gui.layout.PercentageLayout;
import gui.okcancelpanel.OKCancelPanel;
import gui.util.GuiUtil;

import init.JID2;

import io.downloaders.HTMLDownloader;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.text.Document;
import javax.swing.undo.UndoManager;

import model.DLInfo;
import model.JIDModel;
import model.WebsiteParserModel;
import model.util.Util;

import settings.Settings;
import settings.SettingsLoadable;

import util.exception.CancelException;

public class NewEnterDialog extends JDialog implements SettingsLoadable {

    private static final long serialVersionUID = 3843709838211753246L;

    private OKCancelPanel okCancel;

    private JPopupMenu popup;

    // text area for holding the lines of text
    private JTextArea txtLinks;

    // popup menu items
    private JMenuItem undo, cut, copy, paste, selectAll, clear, mFilter;

    private WebsiteParserModel wpm;

    private SubdirPanel pOutput;

    private JCheckBox chkMonitor, chkAutoLoad, chkOnTop;
    private JButton cmdLoad, cmdPaste, cmdFromClipboard;

    private JTextField txtUrl;

    /**
     * Clipboard text the poller last saw. Null means there is no baseline yet, so the next poll
     * takes whatever the clipboard holds and acts on it; monitor() resets it to null when polling
     * stops.
     */
    private String lastClipboardString;

    /**
     * Created in monitor() while the monitor box is selected and cancelled when the box is cleared
     * or showDialog ends. Each selected call builds a new Timer and replaces this reference.
     */
    private Timer monitorTimer;

	public NewEnterDialog(Window owner) {
        super(owner, JID2.rm().getLocalizedString("enter"));

        setModal(true);
        
        // The overridden paste appends every clipboard line at the end of the text instead of
        // inserting at the caret or replacing the selection. For example, "a\nb" is split on "\n"
        // and added as two lines through addLinks.
        txtLinks = new JTextArea() {

			private static final long serialVersionUID = -7097132381659084507L;

			@Override
            public void paste() {
                String clipboard = GuiUtil.getClipboardString();
                if (clipboard == null) {
                    return;
                }
                String[] list = clipboard.split("\n");
                addLinks(list);
            }
        };
        // The undo item reverts the last recorded edit to this document. setText calls made by
        // Filter and Clear are recorded as edits too, so they can be undone.
        UndoManager manager = new UndoManager();
        Document document = txtLinks.getDocument();
        document.addUndoableEditListener(manager);
        okCancel = new OKCancelPanel(this,
        		JID2.rm().getLocalizedString("ok"),
        		JID2.rm().getLocalizedString("cancel"));
        // The dialog has no bounds yet, so getWidth() is zero here and only the 40 px height has
        // an effect.
        okCancel.setPreferredSize(new Dimension(this.getWidth(), 40));

        popup = new JPopupMenu();
        txtLinks.add(popup);

        cut = new JMenuItem(JID2.rm().getLocalizedString("cut"));
        copy = new JMenuItem(JID2.rm().getLocalizedString("copy"));
        paste = new JMenuItem(JID2.rm().getLocalizedString("paste"));
        undo = new JMenuItem(JID2.rm().getLocalizedString("undo"));
        selectAll =new JMenuItem(JID2.rm().getLocalizedString("selectAll"));
        clear = new JMenuItem(JID2.rm().getLocalizedString("clear"));
        // Filter keeps only lines that contain the entered text as a case-sensitive substring;
        // cancelling the input box returns null and leaves the text alone. For example,
        // "a.jpg\nb.png" with "jpg" becomes "a.jpg\n", and an empty string keeps every line.
        mFilter = new JMenuItem("Filter");
        mFilter.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
                String[] links = txtLinks.getText().split("\n");
                
                String expr = JOptionPane.showInputDialog(JID2.rm().getLocalizedString("msgFilter"));
                
                if (expr != null) {
	                StringBuilder sb = new StringBuilder();
	                
	                for (int i = 0; i < links.length; i++) {
	                	if (links[i].contains(expr)) {
	                		sb.append(links[i]);
	                		sb.append('\n');
	                	}
	                }
	                    
	                txtLinks.setText(sb.toString());
                }
			}
		});

        popup.add(undo);
        popup.addSeparator();
        popup.add(cut);
        popup.add(copy);
        popup.add(paste);
        popup.addSeparator();
        popup.add(mFilter);
        popup.addSeparator();
        popup.add(selectAll);
        popup.add(clear);

        cut.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                txtLinks.cut();
                popup.setVisible(false);
            }
        });
        copy.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                txtLinks.copy();
                popup.setVisible(false);
            }
        });
        paste.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                txtLinks.paste();
                popup.setVisible(false);
            }
        });
        selectAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                txtLinks.selectAll();
                popup.setVisible(false);
            }
        });
        undo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The canUndo check keeps undo() from throwing when there is nothing left to undo.
                if (manager.canUndo()) {
                    manager.undo();
                }
            }
        });
        clear.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                clear();
            }
        });

        // Platforms differ on whether the popup trigger is the press or the release, so both are
        // checked.
        txtLinks.addMouseListener(new MouseAdapter() {

            private void showPopup(MouseEvent e) {
                popup.show(e.getComponent(), e.getX(), e.getY());
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    showPopup(e);
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    showPopup(e);
                }
            }
        });

		// PercentageLayout gives the URL panel the upper half of this 220 px strip and the
		// subdirectory panel the lower half.
		JPanel pOption = new JPanel(new PercentageLayout());

		JPanel pUrl = new JPanel(new AnchorLayout());
        pOutput = new SubdirPanel();
		pUrl.setBorder(BorderFactory.createTitledBorder("URL"));
		
        pOption.add(pUrl, PercentageLayout.constraints(0, 0, 100, 50));
        pOption.add(pOutput, PercentageLayout.constraints(0, 50, 100, 50));
        pOption.setPreferredSize(new Dimension(getWidth(), 220));

        Container cp = getContentPane();
        ((JComponent) cp).setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        cp.setLayout(new BorderLayout());
        cp.add(pOption, BorderLayout.NORTH);
        cp.add(new JScrollPane(txtLinks), BorderLayout.CENTER);
        
        chkOnTop = new JCheckBox(JID2.rm().getLocalizedString("onTop"));
        chkOnTop.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setAlwaysOnTop(chkOnTop.isSelected());
			}
		});

        // okCancel fills the whole bottom panel; the on-top box is anchored right and the
        // clipboard button left inside the same area.
        JPanel p = new JPanel(new AnchorLayout());
        p.add(okCancel, AnchorLayout.getConstraintsByBorder(0, 0, 0, 0));
        
        p.add(chkOnTop, AnchorLayout.getConstraints(AnchorParam.right(10),
        		AnchorParam.height(24)));
        
        fillUrlPanel(pUrl);
        
        cmdFromClipboard = new JButton(JID2.rm().getLocalizedString("getLinks"));
        p.add(cmdFromClipboard, AnchorLayout.getConstraints(AnchorParam.left(10),
				AnchorParam.height(30)));
        
        // paste() runs on a SwingWorker background thread with the button disabled; done()
        // re-enables it however the work ends.
        cmdFromClipboard.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				new SwingWorker<Void, Void>() {

					@Override
					protected Void doInBackground() throws Exception {
						cmdFromClipboard.setEnabled(false);
						paste();
						return null;
					}
					
					@Override
					protected void done() {
						cmdFromClipboard.setEnabled(true);
					}
					
				}.execute();
			}
		});
        
        // Moving both controls to z-order 0 places them above okCancel, which covers the same
        // panel, so they paint on top and receive clicks first.
        p.setComponentZOrder(chkOnTop, 0);
        p.setComponentZOrder(cmdFromClipboard, 0);
        
        p.setPreferredSize(okCancel.getPreferredSize());
        cp.add(p, BorderLayout.SOUTH);
        // wpm must be set before loadSettings, because loadSettings calls paste() and autoload(),
        // and both reach the parser model.
        wpm = WebsiteParserModel.getWebsiteParserModel();
        
        // Besides restoring state, this fills the text area with clipboard links, starts polling
        // if enabled and runs an autoload.
        loadSettings(JID2.settings());
    }
    
    private void fillUrlPanel(JPanel pUrl) {
		txtUrl = new JTextField();
		cmdLoad = new JButton(JID2.rm().getLocalizedString("loadSite"));
		cmdPaste = new JButton(JID2.rm().getLocalizedString("paste"));
		chkMonitor = new JCheckBox(JID2.rm().getLocalizedString("monitorClipboard"),
				JIDModel.getSettings().getBoolean("monitorClipboard"));
		chkAutoLoad = new JCheckBox(JID2.rm().getLocalizedString("autoLoad"),
				JIDModel.getSettings().getBoolean("monitorClipboard"));
		
		chkAutoLoad.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				autoload();
			}
		});
		
		chkMonitor.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				monitor();
			}
		});
		
		// With an empty URL field, Load first tries the clipboard; if that yields nothing, parse()
		// restores the button and stops.
		cmdLoad.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (txtUrl.getText().isEmpty()) {
					getUrlFromClipboard();
				}
				
				parse();
			}
		});
		
		cmdPaste.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				getUrlFromClipboard();
			}
		});
		
		// The field stretches from 20 px on the left to 220 px from the right, which leaves room
		// for the two 100 px buttons anchored 120 and 20 px from the right.
		pUrl.add(txtUrl, AnchorLayout.getConstraints(AnchorParam.left(20),
				AnchorParam.top(5), AnchorParam.right(220),
				AnchorParam.height(24)));
		
		pUrl.add(cmdPaste, AnchorLayout.getConstraints(AnchorParam.right(120),
				AnchorParam.width(100), AnchorParam.height(30), AnchorParam
						.top(0)));
		
		pUrl.add(cmdLoad, AnchorLayout.getConstraints(AnchorParam.right(20),
				AnchorParam.width(100), AnchorParam.height(30), AnchorParam
						.top(0)));
		
		pUrl.add(chkMonitor, AnchorLayout.getConstraints(AnchorParam.left(20),
				AnchorParam.bottom(5), AnchorParam.height(24)));
		
		pUrl.add(chkAutoLoad, AnchorLayout.getConstraints(AnchorParam.right(20),
				AnchorParam.bottom(5), AnchorParam.height(24)));
    }
    
    /**
     * Runs for the auto-load toggle, after each clipboard change picked up by the poller, and from
     * loadSettings; it fetches only while the box is selected.
     */
    private void autoload() {
    	if (chkAutoLoad.isSelected()) {
    		parse();
    	}
    }
    
    /**
     * The download runs on its own thread so the dialog stays responsive. While it runs, the
     * button is disabled and shows the loading text; it is restored however the load ends, and an
     * empty URL stops there.
     */
    private void parse() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				cmdLoad.setText(JID2.rm().getLocalizedString("loading"));
				cmdLoad.setEnabled(false);

				try {
					String urlString = txtUrl.getText();
					
					if (urlString.isEmpty()) {
						cmdLoad.setEnabled(true);
						cmdLoad.setText(JID2.rm().getLocalizedString("loadSite"));
						return;
					}

					if (!urlString.startsWith("http://") && !urlString.startsWith("https://")) {
						urlString = "http://" + urlString;
					}

					DLInfo dlInfo = JIDModel.createDLInfo(urlString, null);

					HTMLDownloader downloader = new HTMLDownloader(dlInfo);

					downloader.startTransfer();

					// The parser receives the downloaded response and the field's text, and the
					// links it returns are appended through addLinks.
					Set<String> links = wpm.getLinks(downloader.getResponse(),
							txtUrl.getText());

					addLinks(links);
				} catch (IOException ioex) {
					ioex.printStackTrace();
				} catch (CancelException e) {
					e.printStackTrace();
				} finally {
					cmdLoad.setEnabled(true);
					cmdLoad.setText(JID2.rm().getLocalizedString("loadSite"));
				}
			}
		}).start();
    }
    
    /**
     * Each link is written followed by "\n" after prepareAddLinks has ended any unfinished last
     * line. For example, existing "a" plus {b} gives "a\nb\n"; the order comes from the set's own
     * iteration.
     */
    private void addLinks(Set<String> links) {
    	prepareAddLinks();
		
    	for (String l : links) {
            txtLinks.append(l);
            txtLinks.append("\n");
        }
    }

    private void addLinks(String[] links) {
    	prepareAddLinks();
		
    	for (String l : links) {
            txtLinks.append(l);
            txtLinks.append("\n");
        }
    }
    
    /**
     * Adds a newline only when the text is non-empty and lacks one, so new links start on a fresh
     * line without a blank first line.
     */
    private void prepareAddLinks() {
		if (!txtLinks.getText().endsWith("\n")
				&& txtLinks.getText().length() > 0) {
			txtLinks.append("\n");
		}
    }

    /**
     * When the box is selected, a java.util.Timer polls the clipboard at once and then every 300
     * ms on its own thread. A changed clipboard is offered to the URL field and may trigger an
     * autoload. When the box is cleared, the timer is cancelled and the baseline reset.
     */
    private void monitor() {
    	if (chkMonitor.isSelected()) {
    		monitorTimer = new Timer();
    		monitorTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// On the first tick the current clipboard becomes the baseline and is acted on
					// immediately. A null clipboard leaves the baseline null, so the next tick
					// tries again.
					if (lastClipboardString == null) {
						lastClipboardString = GuiUtil.getClipboardString();

						if (lastClipboardString != null) {
							getUrlFromClipboard();
							autoload();
						}
					}
					else {
						String s = GuiUtil.getClipboardString();
						
						// Later ticks act only on text that differs from the baseline, so copying
						// the same URL twice triggers one load.
						if (s != null && !s.equals(lastClipboardString)) {
							lastClipboardString = s;
							getUrlFromClipboard();
							autoload();
						}
					}
				}
			}, 0, 300);
    	}
    	else {
    		if (monitorTimer != null) {
        		monitorTimer.cancel();
        		lastClipboardString = null;
        	}
    	}
    }

    /**
     * Runs the clipboard text through the website parser and appends the links it finds. On
     * IOException or CancelException the trace is printed and the text area is left unchanged.
     */
    private void paste() {
        try {
        	addLinks(wpm.getLinks(GuiUtil.getClipboardString()));
        } catch (IOException e) {
            e.printStackTrace();
		} catch (CancelException e) {
			e.printStackTrace();
		}
    }

    private void clear() {
        txtLinks.setText("");
    }
    
    private void getUrlFromClipboard() {
    	String s = GuiUtil.getClipboardString();
    	
    	System.out.println(s);
    	
    	if (s != null) {
	    	if (!s.startsWith("http://") && !s.startsWith("https://")) {
	    		s = "http://" + s;
	    	}
	    	
	    	if (!Util.urlContainsIllegalChar(s) && s.contains(".")) {
	    		txtUrl.setText(s);
	    	}
    	}
    }
    
    /**
     * The popup is updated separately because it is not part of the content pane's component tree.
     */
    public void updateUITree() {
        SwingUtilities.updateComponentTreeUI(getContentPane());
        SwingUtilities.updateComponentTreeUI(popup);
    }

    /**
     * Parses the content of the <b>txtLinks</b> text area and can be legally
     * performed only if the OK button was pressed before.
     *
     * @return A set of all links/lines trimmed.
     */
    public Set<String> showDialog() throws CancelException {
    	// Starting from an empty area and pasting means the dialog opens with only the current
    	// clipboard's links.
    	clear();
    	paste();
    	// Clipboard polling, stopped whenever the dialog closes, starts again while it shows.
    	if (monitorTimer != null) {
    		monitorTimer.cancel();
    	}
    	monitor();
    	setVisible(true);
    	/* Block until this dialog becomes invisible */

    	try {
    		// getRetVal throws CancelException when the dialog was cancelled. In that case polling
    		// stops, the dialog is disposed and the exception goes to the caller.
    		okCancel.getRetVal();
    	} catch (CancelException e) {
    		if (monitorTimer != null) {
    			monitorTimer.cancel();
    		}
    		dispose();
    		throw e;
    	}

        // The LinkedHashSet keeps first-seen order and drops repeats, and blank lines are skipped.
        // For example, "a\n\n b \na" yields {a, b}; the text after the last newline is handled
        // below the loop.
        Set<String> links = new LinkedHashSet<>();
        String s = txtLinks.getText(), l;

        int start = 0, end;

        while ((end = s.indexOf('\n', start)) > -1) {
            l = s.substring(start, end).trim();
            if (l.length() > 0) {
                links.add(l);
            }
            start = end + 1;
        }

        l = s.substring(start).trim();
        if (l.length() > 0) {
            links.add(l);
        }
        
        // Polling stops before disposal, so the timer does not keep filling a closed dialog.
        if (monitorTimer != null) {
        	monitorTimer.cancel();
        }

        dispose();
        return links;
    }

    /**
     * Returns the selected subdirectory
     *
     * @return the selected subdirectory
     */
    public String getSubdir() {
        return pOutput.getSubdir();
    }

    /**
     * Settings are read by key; the on-top state is applied directly because setSelected does not
     * fire the checkbox's action listener. This method then pastes clipboard links, starts polling
     * if enabled and runs autoload.
     */
    @Override
    public void loadSettings(Settings s) {
        setBounds(s.getInt("enterLinksWindowX"), s.getInt("enterLinksWindowY"),
                s.getInt("enterLinksWindowWidth"), s.getInt("enterLinksWindowHeight"));
        chkMonitor.setSelected(s.getBoolean("monitorClipboard"));
        chkAutoLoad.setSelected(s.getBoolean("autoLoad"));
        pOutput.setCustomSubdir(s.getString("customSubdir"));
        pOutput.setSelectedSubdirOption(s.getInt("subdirOption"));
        
        chkOnTop.setSelected(s.getBoolean("extractDialogOnTop"));
        setAlwaysOnTop(chkOnTop.isSelected());
        
        paste();
        monitor();
        autoload();
	}

	/**
	 * Writes the same keys loadSettings reads: subdirectory choice, window bounds and the three
	 * checkbox states.
	 */
	@Override
	public void saveSettings(Settings s) {
		s.set("subdirOption", pOutput.getSelectedSubdirOption());
        s.set("customSubdir", pOutput.getCustomSubdir());
        s.set("enterLinksWindowX", getX());
        s.set("enterLinksWindowY", getY());
        s.set("enterLinksWindowWidth", getWidth());
        s.set("enterLinksWindowHeight", getHeight());
        s.set("monitorClipboard", chkMonitor.isSelected());
        s.set("autoLoad", chkAutoLoad.isSelected());
        s.set("extractDialogOnTop", chkOnTop.isSelected());
	}
}
