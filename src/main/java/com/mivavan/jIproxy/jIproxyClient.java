/*
 * Swing client that finds storage devices on the local network, shows each one's health in a
 * table, and sends requests to the selected one. The constructor shows a splash. main then makes
 * the frame visible and calls serverDiscovery, which runs an IproxyConnection thread and joins it.
 * It then parses each unique reply into tableInfo, rebuilds the table and buttons, and starts a
 * Timer that calls serverDiscovery again. Selecting a row copies its address, disk counts and
 * flags into static fields that getIP, doSetupPerformed and FactoryFrame read. Requests are sent
 * by setting packet_flag and the target fields, then running another connection thread through
 * sendReq.
 */
package com.mivavan.jIproxy;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Holds the UI and the discovery results. Most values that pass between scans, the selection
 * listener, the dialogs and request sending are static fields, so each scan or selection
 * overwrites them for every reader.
 */
public class jIproxyClient extends JFrame {
    
    /**
     * Picks the bundle for the default locale. getStrings reads from this bundle and falls back to
     * the key itself.
     */
    Locale currentLocale = Locale.getDefault ();
    ResourceBundle messages = 
    ResourceBundle.getBundle ("com/mivavan/jIproxy/localBundle", currentLocale);
   
    /**
     * Field initialisers run in textual order before the constructor body, so messages above must
     * already exist when getStrings is called here; moving this line above messages would fail.
     */
    Font thisFont = new Font(getStrings("font"), Font.BOLD, 12 );
    /**
     * All icons load as resources relative to this class. createImageIcon prints a message and
     * yields null for a missing file.
     */
    ImageIcon icon = createImageIcon("images/Radar.gif", "Radar icon");
    ImageIcon image = createImageIcon("images/Raidar.gif", "Icon image");
    ImageIcon ok = createImageIcon("images/ok.gif", "ok");
    ImageIcon warn = createImageIcon("images/warn.gif", "warning");
    ImageIcon dead = createImageIcon("images/dead.gif", "dead");
    ImageIcon resync = createImageIcon("images/resync.gif", "resync");
    ImageIcon life_support = createImageIcon("images/life_support.gif", "life support");
    ImageIcon not_present = createImageIcon("images/not_present.gif", "Not present");
    ImageIcon awaiting_recovery = createImageIcon("images/awaiting_recovery.gif", "Awaiting Recovery");
    ImageIcon spare_inactive = createImageIcon("images/spare_inactive.gif", "Spare inactive");
    ImageIcon booting = createImageIcon("images/booting.gif", "Booting");
    
    /**
     * Rebuilt by every serverDiscovery call: removeAll drops the splash or the previous table, and
     * the new scroll pane is added.
     */
    protected JPanel       listPanel;
    protected JLabel       logoLabel 	= null;
    protected JPanel       buttonPanel 	= null;
    protected JEditorPane  txtHelpPane 	= null;

    /**
     * While this is non-null, the Setup button only closes it and does not run doSetupPerformed.
     */
    protected ServerSocket sersock 	= null;

//--------------------------------------------------------------------
// Various UI components
//--------------------------------------------------------------------
    private JComboBox      serverChoices = null;
    private JLabel         messageLabel = null;
    private JButton        doSetup = null;
    private JButton        doLocate = null;
    private JButton        doTest = null;
    private JButton        doFormat = null;
    private JButton        doConnection = null;
    private JButton        doReset = null;
    private JButton        doClose = null;
    private JButton        doAbout = null;
    private JButton        doHelp = null;
    /**
     * Rescan timer. startRescanTimer replaces it with a new instance on each scan, so handlers
     * that call timer.stop always act on the latest one.
     */
    private Timer	   timer = null;
    /**
     * One-shot rescan started by FactoryFrame's Go button; its own listener stops it after the
     * first firing.
     */
    private Timer	   newtimer = null;
    /**
     * Auto-rescan period in milliseconds, read only when startRescanTimer builds the timer.
     * serverDiscovery sets it to 90 s below 10 systems, 3 min otherwise, and 15 s when nothing is
     * found.
     */
    static  int		 seconds = 3 * 60 * 1000;


//--------------------------------------------------------------------
// Interesting information we're going to need.
//--------------------------------------------------------------------
    public static final int   SETUP_RESCAN_DELAY = 7 * 1000;
    public static int         iproxy_port       = 22081;
    public static int         listen_port       = 7777;
    /**
     * Address of the selected row, trimmed. It is read by getIP, doSetupPerformed and
     * doConnectionPerformed, and is still null before any system is found.
     */
    public static String      ipaddress         = null;
    /**
     * doSetupPerformed compares the selected address with this one; a match while clientIP is
     * false shows the subnet warning instead of opening setup.
     */
    public static String      defipaddress      = "192.168.168.168";	
    public static String      hostname          = null;	
    /**
     * serverDiscovery overwrites this with 0xffffffffL, the largest unsigned 32-bit value, before
     * every scan.
     */
    public static long        iproxy_sid        = 66L;
    public static int         mcast_ttl         = 16;
    /**
     * Discovery target. getIP replaces it with the selected device's address; serverDiscovery
     * resets it to broadcast.
     */
    public static InetAddress xcast_ip          = IproxyConfig.ADDR_BROADCAST;
    /**
     * 1 during discovery; getIP sets 4 together with xcast_ip. serverDiscovery restores 1 before
     * each scan.
     */
    public static int         iproxy_mode       = 1;
/* for send ip */
    public static int         packet_flag       = 0;	

/* client use this variable si determine if host has static IP or not */
    private boolean           clientIP = false;	
    /**
     * In this class it only decides whether sendReq prints an interrupted join.
     */
    public static boolean     iproxy_verbose  = false;
    public static boolean     osMac = false;
/* set factory flag to launch factory option dialog */
    public static boolean     factory = false;
/* set erase flag to launch erase dialog */
    public static boolean     ERASE = false;	
    /**
     * One token array per unique system, indexed by row. Slots past the last unique system stay
     * null when replies repeat.
     */
    public static String [][] iproxyServerInfo= null;	
    /**
     * One row per unique system, 25 slots: 0 overall icon; 1 to 4 text; 5 volume icon; 6 disk
     * Vector; 7 UPS, 8 fan, 9 temp and 10 PSU icons; 11 info text; 12 volume tooltip html; 13
     * int[]{rows, columns, channelNum, diskNumber}; 14 to 17 UPS, fan, temp and PSU tooltips; 20
     * mode; 21 arch; 22 erase time; 23 extra options marker; 24 jbod flag. Only 0 to 11 are table
     * columns; the rest are read through the model.
     */
    public Object [][] tableInfo = null; 	
/* set the dialog window size */
    public Dimension windowSize = new Dimension(1000,400);	
/* the listener that records windowSize, replaced on each scan */
    private ComponentAdapter resizeListener = null;
/* set it to true to show temp column */
    public boolean tempFlag = false;
/* set it to true to show PSU column */
    public boolean psuFlag = false;
/* set it to true if RAIDme is 1 */
    public boolean moreOptions = false;
/* set it to true if JBOD array is present */
    public boolean JBOD = false;
/* stores image icon of unit status.  NOT_PRESENT means diks is not work */
    public static int status = -2;
    public static int column = -1;
/* store number of disks installed when multiple systems are present */
    public static int diskNumber = 0;
/* stors number of disks present in system */
    public static int channelNum = 0;
/* store the XRAID_MODE information */
    public static String XRAID = "XRAID_MODE=1\n";
/* store the snapshot information */
    public static String SNAPSHOT = "SNAPSHOT=0\n";
/* store the RAID level information */
    public static String RAIDLEVEL = "RAIDLEVEL=5\n";
/* acquired cpu_arch and mode information from RAIDme table */
    public static String CPU_ARCH = "-1";
    /**
     * The selection listener resets this to "pro" when a row has no mode. FactoryFrame adds the
     * snapshot panel only while it equals "pro", ignoring case.
     */
    public static String MODE = "pro";
/* get the erase time from service packet */
    public static String ERASETIME = null;
/* rwo is an index used to count number of systems found. */
    int row = 0;
/* times is used to check the number of timer fires off automatically */
    int times = 0;
/*
 *  ---------------------------------------------------------------
 *  Main Method of the Class. It constructs the main Window and
 *  other dialogs. 
 *  ---------------------------------------------------------------
 */
    public jIproxyClient() {
	
    // Splash shown while the first scan runs. serverDiscovery removes everything from listPanel and
    // buttonPanel and rebuilds both.
    JLabel label = new JLabel(getStrings("scanMesg"), icon, JLabel.CENTER);
    // Bold font from the field initialiser; serverDiscovery later swaps in a plain font for the
    // rebuilt content.
    label.setFont(thisFont);
    label.setVerticalTextPosition(AbstractButton.TOP);
    label.setHorizontalTextPosition(AbstractButton.CENTER);
    label.setPreferredSize(new Dimension(250, 150));
    label.setAlignmentX(0.5f);
    label.setAlignmentY(1.0f);

    // messageLabel is kept as a field, but it leaves the screen when the first scan clears
    // listPanel.
    String waitText = getStrings("waitMesg");
    messageLabel = new JLabel(waitText, JLabel.CENTER);
    messageLabel.setFont(thisFont);
    messageLabel.setHorizontalTextPosition(AbstractButton.CENTER);
    messageLabel.setAlignmentX(0.5f);
    
    listPanel = new JPanel();
    listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
    listPanel.add(Box.createRigidArea(new Dimension(0,10)));
    listPanel.add(label);
    listPanel.add(Box.createRigidArea(new Dimension(0,10)));
    listPanel.add(messageLabel);
    listPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
    Color backg = Color.WHITE;
    // The same light grey is reused later as the table's selection background.
    Color backg1 =  new Color(240, 240, 240);
    listPanel.setBackground(backg);

    buttonPanel = new JPanel();
    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
   
    buttonPanel.setAlignmentX(0.5f);
    buttonPanel.setBackground(backg1);
    // The frame icon comes from the image field, so that resource must be present when the frame
    // is built.
    this.setIconImage(image.getImage());
    // Placeholder title. serverDiscovery sets the final title after each rebuild.
    this.setTitle("RAIDar");

/*
 * Hereandafter is the code to connect all the UI pieces.
 */
    Container contentPane = getContentPane();
    contentPane.add(listPanel, BorderLayout.CENTER);
    contentPane.add(buttonPanel, BorderLayout.PAGE_END);
    // The wait cursor lasts until serverDiscovery's join returns and sets the default cursor.
    contentPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    // pack sizes the frame to the splash. From the first scan on, setSize(windowSize) takes over.
    pack();
    setLocationRelativeTo(null);
}//end of constructor

/*
 *  ---------------------------------------------------------------
 *  serverDiscovery method is one of the core method in the class that
 *  performs the server discovery and fetches the results in the GUI. 
 *  ---------------------------------------------------------------
 */
    public void serverDiscovery()
    {
    // Plain style replaces the constructor's bold. Unlike getStrings, messages.getString throws
    // MissingResourceException when the key is absent.
    thisFont = new Font(messages.getString("font"), Font.PLAIN, 12 );
    // Decides later whether the browse button is added and whether the help path gets a "file:"
    // prefix.
    boolean windows = IproxyUtil.isWindowsPlatform();
    
    // Buttons are recreated on every scan because buttonPanel.removeAll drops the old ones. The
    // listeners further down attach only to these new instances.
    doSetup = new JButton();
    doSetup.setText(getStrings("buttonSetup") );

    doFormat = new JButton();
    doFormat.setText(getStrings("buttonFormat") );

    doConnection = new JButton();
    doConnection.setText(getStrings("buttonBrowse") );
    
    doReset = new JButton();
    doReset.setText(getStrings("buttonRescan"));

    doLocate = new JButton();
    doLocate.setText(getStrings("buttonLocate") );
      
    // Restores the broadcast target, because getIP from an earlier button press left xcast_ip
    // pointing at one device with iproxy_mode 4.
    xcast_ip = IproxyConfig.ADDR_BROADCAST;
    iproxy_mode = 1;
    // Clears the request code left by the last button, so this scan starts from 0.
    packet_flag = 0;
    iproxy_sid = 0xffffffffL;
    
    Container contentPane = getContentPane();
    contentPane.setFont(thisFont);
    // The wait cursor covers the join below, which waits until the discovery thread ends.
    contentPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    // row counts unique systems and is also myTableModel's row count, so it must be zero before
    // refilling.
    row = 0;

/*
 *  ---------------------------------------------------------------
 *  Creates new IproxyConnection thread for UDP server discovery
 *  ---------------------------------------------------------------
 */
	  
    try {

        // Started, then joined below, so conn.servers and conn.staticIP are read only after the
        // thread has finished.
        IproxyConnection conn = new IproxyConnection(null);
        conn.start();
	    
	try {
	        conn.join();
		// Remembered for doSetupPerformed's subnet check.
		clientIP = conn.staticIP;
        contentPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	        // Both panels are emptied only after the scan, so the old table stays visible while
	        // the scan runs.
	        listPanel.removeAll();
	        buttonPanel.removeAll();
		int i, j;
            // With no replies, row stays 0 and the help-page branch below runs.
            if (conn.servers.size() != 0 ) {
	    	// Sized by all replies, duplicates included; only the first row slots get filled.
	    	iproxyServerInfo = new String [conn.servers.size()][25];
                tableInfo = new Object[conn.servers.size()][25];

		for (i=0; i<conn.servers.size(); i++) {
	           boolean healthy = true;
		   boolean unique = true;
/* eliminate duplicates */   
		   for(j=0; j<i; j++) {
			// A reply counts as a duplicate when its whole text matches an earlier reply, ignoring
			// case. A duplicate fills no row and does not advance row.
			if (conn.servers.get(i).toString().equalsIgnoreCase(conn.servers.get(j).toString() ))
			unique = false;
		   }
		   
		if (unique == true) {
		   try{
		        Vector <diskInfo> disks = new Vector <diskInfo> ();
			String   delims = "\t";
			StringBuffer temp = new StringBuffer(conn.servers.get(i).toString());
                        // Padding guarantees that later fixed indices exist. Example: "A\tB\tC"
                        // plus eleven "none" tokens splits into 14 tokens, with indices 3 to 13
                        // all "none".
                        temp.append("\tnone\tnone\tnone\tnone\tnone\tnone\tnone\tnone\tnone\tnone\tnone");
			iproxyServerInfo[row] = temp.toString().split(delims, 0);//split String into tokens
// row, column and number of disks for table disk renderer
            int rows = 1, columns = 4;
// initialize diskNumber and channelNum count           
            diskNumber = 0; channelNum = 0;
            // An empty first field is shown as " --".
            if ("".equals(iproxyServerInfo[row][0])) {
		tableInfo[row][1] = " "+ "--";
	    } else {
            tableInfo[row][1] = " "+ iproxyServerInfo[row][0];
	    }
            if ("".equals(iproxyServerInfo[row][1])) {
		tableInfo[row][3] = " "+ "--";
	    } else {
            // Keeps only the first dot-separated label, e.g. "box1.lan" becomes " box1".
            tableInfo[row][3] = " "+ iproxyServerInfo[row][1].split("\\.", 0)[0];
	    }		
            // Placeholder until a model line supplies a description.
            tableInfo[row][2] = "--";
	    tableInfo[row][4] = " "+ iproxyServerInfo[row][2];
            // The PSU cell stays not_present unless a psu line appears.
            tableInfo[row][10] = not_present;
            tableInfo[row][12] = "not present";
            // Default grid data {1, 4, 0, 0}, replaced at the end of the component loop when the
            // long-info branch runs.
            int [] retArray = {rows, columns, channelNum, diskNumber};
            tableInfo[row][13] = retArray;
	    tableInfo[row][14] = "not present";
            tableInfo[row][15] = "not present";
            tableInfo[row][16] = "not present";
            tableInfo[row][17] = "not present";
/* this if statement handles older version */           
    	    if (iproxyServerInfo[row][3].length() < 10) 
		for (j=5; j<11; j++) 
		    tableInfo[row][j] = not_present;				
		else {
			String [] info;
/* each line describes one component */
			String buf = new String();
			// One component per line. The loop fills the icon and tooltip slots and clears healthy
			// on problems.
			info = iproxyServerInfo[row][3].split("\n");
// temp flag to check for volume warning/fail status.			
			boolean flVolume = true;
// temp flag to check for temperature warning/fail status.
			boolean flTemp = true;
// temp flag to check for fan warning/fail status.
            boolean flFan = true;
// temp flag to check for UPS fail status. It's not part of healthy/ unhealthy status
            boolean flUps = true;
// temp flag to check for PSU warning/fail status.
            boolean flPSU = true;
// String buffer for volume description
			StringBuffer volText = new StringBuffer();
            volText.append("<html>");
// String buffer for fan description
            StringBuffer fanText = new StringBuffer();
// String buffer for temperature description
            StringBuffer tempText = new StringBuffer();
// String buffer for UPS description
            StringBuffer upsText = new StringBuffer();
// String buffer for PSU description
            StringBuffer psuText = new StringBuffer();
            for (j=0; j<info.length; j++) {
                buf = info[j];
				// Tokens are split on "!!" or "::". Example: "disk!!1!!ok!!descr=500GB" gives
				// ["disk", "1", "ok", "descr=500GB"]; token 0 selects the branch and token 2 the
				// status.
				String [] description = buf.split("!!|::");
				// Example: "model!!x!!mode=pro!!descr= Box!!arch=x86!!jbod=0" sets slot 20 to
				// "pro", 2 to " Box", 21 to "x86" and 24 to "0".
				if (description[0].equalsIgnoreCase("model")){
                    // mode for XRAID
                    if (description[2].startsWith("mode")) 
			     tableInfo[row][20] = description[2].replaceFirst("mode=|\\smode\\s=","");
	      		    // The leading "descr=" is removed and the rest trimmed, then one space is
	      		    // prefixed.
	      		    if (description.length > 3) {
	      		    String model = " "+ description[3].replaceFirst("descr=|\\sdescr\\s=","").trim();
/* insert space because there is no row margin in table - want to see the text not highlighted */
	      		    tableInfo[row][2] = model;
	      		    }
		      	    if (description.length > 4) {
    					if (description[4].startsWith("arch"))
                                     tableInfo[row][21] = description[4].replaceFirst("arch=|\\sarch\\s=","");
                        /* checks to see if array is jbod */
                        if (description.length > 5) {
                            if (description[5].startsWith("jbod"))
                                tableInfo[row][24] = description[5].replaceFirst("jbod=|\\sjbod\\s=","");
                        }
                    } else {
			    // A model line with fewer than five tokens marks the arch as "-1", the same value
			    // CPU_ARCH defaults to.
			    tableInfo[row][21] = "-1";
		    }

			    } else if (description[0].equalsIgnoreCase("disk")) {	
	      		    // Each disk adds one diskInfo (icon plus tooltip) to the Vector in line order;
	      		    // diskRenderer later draws them row-major in the grid.
	      		    if (description.length > 3 && description[3].endsWith("ATA errors") == false ) {		      
					// Statuses are matched by suffix after trimming. All but not_present add to
					// diskNumber. resync, warn, life_support, awaiting_recovery and dead clear
					// healthy; ok and spare_inactive do not. An unknown status adds nothing to the
					// Vector, but the line still counts in channelNum.
					if (description[2].trim().endsWith("ok") ) {
                        disks.addElement(new diskInfo(ok,description[3].replaceFirst("descr=|\\sdescr\\s="," ")));
			diskNumber += 1;
					} else if (description[2].trim().endsWith("resync") ) {
                        disks.addElement(new diskInfo(resync,description[3].replaceFirst("descr=|\\sdescr\\s="," ")));
					healthy = false;
				   	   diskNumber += 1;
					} else if(description[2].trim().endsWith("warn") ) {
                        disks.addElement(new diskInfo(warn,description[3].replaceFirst("descr=|\\sdescr\\s="," ")));
					healthy = false;
					   diskNumber += 1;
					} else if(description[2].trim().endsWith("life_support") ) { //life support
                        disks.addElement(new diskInfo(life_support,description[3].replaceFirst("descr=|\\sdescr\\s="," ")));
					healthy = false;
					   diskNumber += 1;
                    } else if (description[2].trim().endsWith("awaiting_recovery") ) {
                        disks.addElement(new diskInfo(awaiting_recovery,description[3].replaceFirst("descr=|\\sdescr\\s="," ")));
                        healthy = false;
                    diskNumber += 1;
                    } else if (description[2].trim().endsWith("spare_inactive") ) {
                        disks.addElement(new diskInfo(spare_inactive,description[3].replaceFirst("descr=|\\sdescr\\s="," ")));
                    diskNumber += 1;
					} else if (description[2].trim().endsWith("not_present") ) { 
                        // not_present gets an icon in the grid but is not counted as an installed
                        // disk.
                        disks.addElement(new diskInfo(not_present,description[3].replaceFirst("descr=|\\sdescr\\s="," ")));
					} else if (description[2].trim().endsWith("dead") ) { 
                        disks.addElement(new diskInfo(dead,description[3].replaceFirst("descr=|\\sdescr\\s="," ")));
					healthy = false;
					   diskNumber += 1;
					}
				    } else if (description.length > 3 && description[3].endsWith("ATA errors")) {
                    disks.addElement(new diskInfo(warn,description[3].replaceFirst("descr=|\\sdescr\\s="," ")));
					diskNumber += 1;
				    } else {
                    // A disk line with three or fewer tokens adds a not_present placeholder with
                    // "Not available" text and is not counted.
                    disks.addElement(new diskInfo(not_present,"Not available"));
				    }
				    // channelNum counts every disk line, placeholders included, and chooses the
				    // grid shape below.
				    channelNum += 1;
				} else if (description[0].equalsIgnoreCase("volume")) {
					// flVolume latches false once any volume line is warn or dead. Later ok lines then
					// cannot restore ok.
					if (description[2].trim().endsWith("ok") && flVolume) {
                        tableInfo[row][5] = ok;
					} else if (description[2].trim().endsWith("resync")) {
                        tableInfo[row][5] = resync;
					} else if(description[2].trim().endsWith("warn"))  {
                        tableInfo[row][5] = warn;
					flVolume = false;
					healthy = false;
					} else if(description[2].trim().endsWith("life_support")) { //life support
                        tableInfo[row][5] = life_support;
					healthy = false;
					} else if(description[2].trim().endsWith("not_present")) {
                        tableInfo[row][5] = not_present;
					} else if(description[2].trim().endsWith("dead")) {
                        tableInfo[row][5] = dead;
					flVolume = false;
					healthy = false;
					} else {
                        tableInfo[row][5] = not_present;
					}
					// Each volume description becomes one line of the html tooltip kept in slot
					// 12.
					if (description.length > 3) {
					    String text = description[3].replaceFirst("descr=|\\sdescr\\s="," ");
					    volText.append(text+"<br>"); 
					} else 
/* added to to handle garbled info */
                        volText.append("Not available");
                    // Runs after every volume line, so a dead volume also ends as warn. Example: a
                    // single "dead" line sets dead, clears flVolume, and then this replaces it
                    // with warn.
                    if (flVolume == false) 
                        tableInfo[row][5] = warn;
				} else if (description[0].equalsIgnoreCase("temp")) {
            // Set by any temp line from any system and never cleared in this method, so the
            // temperature column stays configured on later scans.
            tempFlag = true;
				    // flTemp latches like flVolume: after a warn, the cell stays warn.
				    if (description[2].trim().endsWith("ok") && flTemp) {
                        tableInfo[row][9] = ok;
				    } else if (description[2].trim().endsWith("warn")) {
                        tableInfo[row][9] = warn;
					flTemp = false;
					healthy = false;
				    } else {
                        // Any status other than ok or warn shows not_present without clearing
                        // healthy.
                        tableInfo[row][9] = not_present;
				    }
				    if (description.length > 3) {
				        // Example: tokens ["temp", "1", "ok", "descr=40C"] give "Temp 1: 40C  ".
				        String text = "Temp " + description[1]+":"+description[3].replaceFirst("descr=|\\sdescr\\s="," ")+"  "; 
                        // The new text is compared with the whole buffer, so only an exact repeat
                        // of a single-entry buffer is skipped; once two different entries are
                        // stored, later repeats are appended.
                        if (!text.equalsIgnoreCase(tempText.toString()))
                           // unique description text
                           tempText.append(text);
                        tableInfo[row][16] = tempText.toString();
				    } else 
/* added to to handle garbled info */
                        tableInfo[row][16] = "Not available";
                    if (flTemp == false) 
                        tableInfo[row][9] = warn;
				} else if (description[0].equalsIgnoreCase("fan")) {
				    if (description[2].trim().endsWith("ok") && flFan) {
                        tableInfo[row][8] = ok;
				    } else if (description[2].trim().endsWith("fail")) {
                        tableInfo[row][8] = warn;
					flFan = false;
					healthy = false;
					} else {
                        tableInfo[row][8] = not_present;
				    }
				    if (description.length > 3) {
						// With five or more tokens the type replaces the index, e.g. "Fan module:
						// 80x80x20,12000 rpm; ".
						String text = "Fan " + description[1]+":"+description[3].replaceFirst("descr=|\\sdescr\\s="," ") + ";";
                        if (description.length > 4) {
                            //Fan type=module:descr= 80x80x20,12000 rpm;
                            text = "Fan " + description[4].replaceFirst("type=|\\stype\\s=","") + ":" + description[3].replaceFirst("descr=|\\sdescr\\s="," ") + "; ";
                        } 
                        if (!text.equalsIgnoreCase(fanText.toString()))
                            // unique description text
                            fanText.append(text);
				      	tableInfo[row][15] = fanText.toString();
				    } else 
/* added to to handle garbled info */
                        tableInfo[row][15] = "Not available";
                    if (flFan == false) 
                        tableInfo[row][8] = warn;
/* handle the no-UPS case */
				} else if (description[0].equalsIgnoreCase("ups")) {
				    // UPS status never touches healthy, so a failed UPS leaves the overall icon
				    // unchanged.
				    if (description[2].trim().endsWith("ok") && flUps) {
                        tableInfo[row][7] = ok;
				    } else if (description[2].trim().endsWith("not present") ) {
                        tableInfo[row][7] = not_present;
                        flUps = false;
					} else if (description[2].trim().endsWith("warn")) {
                        tableInfo[row][7] = warn;
					} else if (description[2].trim().endsWith("fail")) {
                        // fail shows the dead icon.
                        tableInfo[row][7] = dead;
					} else {
                        tableInfo[row][7] = not_present;
				    }
				    if (description.length > 3) {
                        // Each UPS line overwrites the tooltip, so the last one wins.
                        tableInfo[row][14] = description[3].replaceFirst("descr=|\\sdescr\\s="," ");
				    } else 
/* added to to handle garbled info */
                        tableInfo[row][14] = "Not available";
/* added to get PSU status */
				} else if (description[0].equalsIgnoreCase("psu")) {
				   // Like tempFlag, this stays true for later scans once any PSU line is seen.
				   psuFlag = true;
				   // Any status other than ok, including unknown ones, shows warn and clears
				   // healthy.
				   if (description[2].trim().endsWith("ok") && flPSU) {
                       tableInfo[row][10] = ok;
				   } else {
                       tableInfo[row][10] = warn;
				    flPSU = false;
				    healthy = false;
				   }
				if (description.length > 3) {
                    psuText.append(description[3].replaceFirst("descr=|\\sdescr\\s="," ")+ ";");
				    } else 
/* added to to handle garbled info */
                        psuText.append("Not available");
                    if (flPSU == false)
                       tableInfo[row][10] = warn;
				} else if (description[0].equalsIgnoreCase("boot")) {
                    // Only while field 6 is "1". Token 1 is looked up as a bundle key (falling
                    // back to the raw key) and token 2 is appended after a comma.
                    if ((iproxyServerInfo[row][6]).equalsIgnoreCase("1")) {
                            tableInfo[row][11] = " "+ getStrings(description[1].trim()) + ", "+ description[2];
					}
				} else if (description[0].equalsIgnoreCase("erase")) {
                        // Any erase line makes the selection listener set ERASE, which adds the
                        // erase choice to FactoryFrame.
                        tableInfo[row][22] = description[1].trim().replaceFirst("time=|\\stime\\s="," ");
        		}
			}//end for loop
		    volText.append("</html>");
                    tableInfo[row][6] = disks;
                    tableInfo[row][12] = volText.toString();
// get different array height and width if channel and disks are matched.
                if (channelNum == 2) {
                    rows = 1;
                    columns = 2;
                } else if (channelNum == 4) {
                    rows = 1;
                    columns = 4;
                } else if (channelNum == 6) {
                    rows = 2;
                    columns = 3;
                } else if (channelNum == 8) {
                    rows = 2;
                    columns = 4;
                } else if (channelNum == 12) {
                    rows = 3;
                    columns = 4;
                }
                // Counts are stored per row because diskNumber and channelNum are reset for the
                // next system.
                tableInfo[row][13] = new int [] {rows, columns, channelNum, diskNumber};
                tableInfo[row][17] = psuText.toString();
			 }//end else
		    
                // healthy reflects only the problems flagged above, so UPS faults and ATA-error
                // disks still give ok.
                if (healthy)
                    tableInfo[row][0] = ok;
                else
                    tableInfo[row][0] = warn;
               
                if ((iproxyServerInfo[row][4].toString()) != null) {
                    // Field 6 "1" marks a booting system. Its info column shows localized text for
                    // field 4.
                    if ((iproxyServerInfo[row][6]).equalsIgnoreCase("1")) {
                                String bootInfo = iproxyServerInfo[row][4].trim();
/* display booting information in bootInfo column if system is rebooting */
                            if (tableInfo[row][11] == null) {
                                tableInfo[row][11] = getStrings(bootInfo);
                                
                            }
                            // Replaces the ok or warn icon set just above.
                            tableInfo[row][0] = booting; // for status table		
                                // The VOLUME_CREATE step shows the volume as resync.
                                if (bootInfo.equalsIgnoreCase("VOLUME_CREATE"))
                                    tableInfo[row][5] = resync;
                            /* mark that more RAID options are available */
				if ((iproxyServerInfo[row][7]).equalsIgnoreCase("1")) {
                                        tableInfo[row][23] = "1";
				}
		    	   }else if (iproxyServerInfo[row][4].length() > 20 ) {
                        
                    // Keeps the second token. For example, "KEY=value,rest" gives " value". Text
                    // without '=' or ',' is kept whole.
                    String [] tokens = iproxyServerInfo[row][4].split("=|,");
                    tableInfo[row][11] = " "+tokens[Math.min(1, tokens.length - 1)];
					} else tableInfo[row][11] = "    --";
                } else 
                    tableInfo[row][11]  = "    --"; 	
         	    } catch(NullPointerException | ArrayIndexOutOfBoundsException e) {
			        System.err.println(e);
			       }
			
			    row++;
// check number of systems found and set auto-rescan time period accordingly 
                if (row < 10) {
                    seconds = 90*1000;
                } else 
                    seconds = 3 *60*1000;
			}//end of if-unique check
		  }
	      }
	    } catch (InterruptedException e) {
		System.err.println("InterruptedException:" + e);
		// An interrupted join ends the whole program, not only the scan.
		System.exit(-1);
	    }
	    
	    if(conn != null)
	       conn.endRun();
	    
	}
	catch(IproxyException e) {
	      System.err.println(e);
	    }
    
    if (row != 0) {
        // myTableModel takes a reference to tableInfo when constructed, so it must be created
        // after the parsing above.
        final myTableModel model = new myTableModel();
        
        // Descriptions are localized and double as header tooltips through
        // HeaderRenderer.setToolTip.
        ImageIcon volume = createImageIcon("images/volume.png", getStrings("vStatus") );
        ImageIcon disk = createImageIcon("images/discs.png", getStrings("dStatus") );
        ImageIcon ups = createImageIcon("images/UPS.png", getStrings("uStatus") );
        ImageIcon fan = createImageIcon("images/fan.png", getStrings("fStatus"));
        ImageIcon temp = createImageIcon("images/temp.png", getStrings("tStatus"));
        ImageIcon psu = createImageIcon("images/power.png", getStrings("pStatus"));
        // Inside this block, this local hides the booting status field used in parsing; the header
        // uses info.png.
        ImageIcon booting = createImageIcon("images/info.png", getStrings("info"));
        
        // The JTable sees the sorter as its model, so table.getModel().getValueAt below goes
        // through the sorter rather than directly to myTableModel.
        TableSorter sorter = new TableSorter(model);
        JTable table = new JTable( sorter);
        TableColumnModel c = table.getColumnModel(); 
       
        // header color
        JTableHeader header = table.getTableHeader();
	header.setForeground(new Color(38,57, 151));
	
	table.setShowVerticalLines(false);// vertical lines in the table
        table.setGridColor(Color.LIGHT_GRAY);
	table.setRowMargin(3);
	table.setShowHorizontalLines(true);
	// Fixed column order matters: toolTipRenderer finds tooltips at column + 7 and the button
	// logic reads the last column as the info text.
	header.setReorderingAllowed(false);//no drag-drop
	table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	table.setPreferredScrollableViewportSize(new Dimension(980, 300));
	table.setColumnSelectionAllowed(false);
	header.setResizingAllowed(false);//resize off
	

        // Runs before any column is removed, so getColumn(s) still matches model column s for all
        // 12 columns.
        for(int s = 0; s < 12; s++) {
                switch (s) {
			case 0: 
			c.getColumn(0).setPreferredWidth(30); //ok col
			break;
                        case 1: 
			c.getColumn(1).setPreferredWidth(180); //macaddress
			break;
			case 2: 
			c.getColumn(2).setPreferredWidth(180); //model
			break;
			case 3: 
			c.getColumn(3).setPreferredWidth(180); //hostname
			break;
			case 4: 
			c.getColumn(4).setPreferredWidth(160); //ipadd
			break;
			case 5: 
			TableColumn volumeColumn = c.getColumn(5);//volume
			// Through toolTipRenderer, view column 5 takes its tooltip from slot 12, the volume
			// html.
			volumeColumn.setCellRenderer(new toolTipRenderer());
			HeaderRenderer volumeHeader = new HeaderRenderer();
			volumeHeader.setIcon(volume);
			volumeHeader.setToolTip(volume.getDescription());
			volumeColumn.setHeaderRenderer(volumeHeader);	
			volumeColumn.setPreferredWidth(70);
			break;
			case 6: 
			TableColumn diskColumn = c.getColumn(6);//disks
			HeaderRenderer diskHeader = new HeaderRenderer();
			diskHeader.setIcon(disk);
			diskHeader.setToolTip(disk.getDescription());
			diskColumn.setHeaderRenderer(diskHeader); // disks
			// Column 6 holds the disk Vector. diskRenderer draws it as a small icon grid.
			diskColumn.setCellRenderer(new diskRenderer());
			diskColumn.setPreferredWidth(90);
			break;
			case 7: 
			TableColumn upsColumn = c.getColumn(7);//ups
			HeaderRenderer upsHeader = new HeaderRenderer();
			upsHeader.setIcon(ups);
			upsHeader.setToolTip(ups.getDescription());
			upsColumn.setHeaderRenderer(upsHeader);
			upsColumn.setCellRenderer(new toolTipRenderer());
			upsColumn.setPreferredWidth(60);
			break;
			case 8: 
			TableColumn fanColumn = c.getColumn(8);//fan
			HeaderRenderer fanHeader = new HeaderRenderer();
			fanHeader.setIcon(fan);
			fanHeader.setToolTip(fan.getDescription());
			fanColumn.setHeaderRenderer(fanHeader);
			fanColumn.setCellRenderer(new toolTipRenderer());
			fanColumn.setPreferredWidth(70);
			break;
			case 9: 
			// Without any temp line the column keeps default rendering; it is removed below only
			// if the PSU column is removed as well.
			if (tempFlag) { 
			TableColumn tempColumn = c.getColumn(9);//temperature
                    HeaderRenderer tempHeader = new HeaderRenderer();
                    tempHeader.setIcon(temp);
                    tempHeader.setToolTip(temp.getDescription());
                    tempColumn.setHeaderRenderer(tempHeader);
                    tempColumn.setCellRenderer(new toolTipRenderer());
                    tempColumn.setPreferredWidth(60);
				}
			break;
			case 10: 
			if (psuFlag) {
				TableColumn psuColumn = c.getColumn(10);//PSU
                HeaderRenderer psuHeader = new HeaderRenderer();
                psuHeader.setIcon(psu);
                psuHeader.setToolTip(psu.getDescription());
                psuColumn.setHeaderRenderer(psuHeader);
                psuColumn.setCellRenderer(new toolTipRenderer());
                psuColumn.setPreferredWidth(70);
            }
            break;
            case 11:
            TableColumn versionColumn = c.getColumn(11);//OS Version
            HeaderRenderer versionHeader = new HeaderRenderer();
            versionHeader.setIcon(booting);
            versionHeader.setToolTip(booting.getDescription());
            versionColumn.setHeaderRenderer(versionHeader);
            break;
                }
      	}
// remove the PSU and temperature columns when they are not reported
    if (psuFlag == false) {
	    try {
                // Removing 10 before 9 keeps index 9 pointing at the temperature column.
                table.removeColumn(c.getColumn(10));
			if (tempFlag == false)
               		table.removeColumn(c.getColumn(9));
	    } catch (ArrayIndexOutOfBoundsException ae) {System.err.println(ae);}
	}

        // The last visible column is always the info column, whichever optional columns were
        // removed.
        c.getColumn(c.getColumnCount() -1).setPreferredWidth(200);
        sorter.setTableHeader(table.getTableHeader());
	
  	final ListSelectionModel listSelectionModel = table.getSelectionModel();  
  	Color backg1 =  new Color(240, 240, 240);
        table.setSelectionForeground(Color.BLACK);
        table.setSelectionBackground(backg1);
        // Selects the last row before the listener is attached, so the block below copies that
        // row's values itself.
        table.setRowSelectionInterval(row-1, row-1);
        
        if (table.getValueAt(row-1, 1) != null)
           hostname = table.getValueAt(row-1, 3).toString();
        if (table.getValueAt(row-1, 4) != null)
           ipaddress = table.getValueAt(row-1,4).toString().trim();
 /* store total number of columns in the JTable */
        final int total = table.getColumnCount(); 
        // The disk counts go into the static fields that FactoryFrame reads to size its RAID
        // options.
        Object obj = table.getModel().getValueAt(row-1,13);
        if (obj.getClass().isArray()) {
             final int [] data = (int [])obj;
            channelNum = data[2];
           diskNumber = data[3];
        }
/* initialize JBOD and erase flags */
        JBOD = false;
        // JBOD and ERASE are cleared here, then set again only from this row's slots.
        ERASE = false;
    if ( table.getValueAt(row-1,total -1) != null)  {
         String tempStr = table.getValueAt(row-1,total-1).toString().trim();
        // The whole trimmed text must be a digit followed by at least one more character, e.g.
        // "4.1" matches but a lone "4" does not. A match enables Setup and Browse.
        if (tempStr.matches("^\\d.++")) {
        doSetup.setEnabled(true);
        doConnection.setEnabled(true);
        doFormat.setEnabled(false);
        factory = false;
        }
        else if (tempStr.equalsIgnoreCase(getStrings("CLICK_SETUP"))) {
            doSetup.setEnabled(true);
        doConnection.setEnabled(false);
        doFormat.setEnabled(false);
        factory = true;
        } else if (tempStr.equalsIgnoreCase(getStrings("FAILURE_USED_DISKS")) ) {
        doSetup.setEnabled(false);
        doConnection.setEnabled(false);
        doFormat.setEnabled(true);
        factory = false;
        } else {
        doSetup.setEnabled(false);
        doConnection.setEnabled(false); // Disable all buttons 
        doFormat.setEnabled(false);
        factory = false;
        }
    // Here a missing value keeps the previous MODE, CPU_ARCH and extra-options flag; the
    // selection listener resets them to defaults instead.
    if (table.getModel().getValueAt(row-1,20) != null) {
        MODE = table.getModel().getValueAt(row-1,20).toString();
        }
        
    if (table.getModel().getValueAt(row-1,21) != null) {
        CPU_ARCH =  table.getModel().getValueAt(row-1,21).toString();
        }
/* get erase time from column no 22 */
    if (table.getModel().getValueAt(row-1,22) != null) {
        ERASETIME =  table.getModel().getValueAt(row-1,22).toString();
        ERASE = true;
        }
/* check if column 23 is present */
    if (table.getModel().getValueAt(row-1,23) != null) {
        moreOptions = true;
        }
    if (table.getModel().getValueAt(row-1,24) != null) {
        if (table.getModel().getValueAt(row-1,24).toString().equalsIgnoreCase("1"))
                JBOD = true;
        else 
            JBOD = false;
        }
	}
	// Re-derives every per-selection field whenever the selection changes, including sort-driven
	// changes.
	listSelectionModel.addListSelectionListener(new ListSelectionListener() {
	    public void valueChanged(ListSelectionEvent e) {
	    	// getMinSelectionIndex is -1 when nothing is selected.
	    	int i = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
            // ERASE is cleared for each new selection; ERASETIME is overwritten only when the new
            // row has a value.
            ERASE = false; 
		if (i == -1) {
		    i = row-1;
            // Reselecting the last row fires this listener again, this time with a valid index.
            table.setRowSelectionInterval(row-1, row-1);       
		}
/* assign default values in case no volume found in service announcement packet */
        
        if (table.getModel().getValueAt(i,20) != null) {
            MODE = (table.getModel().getValueAt(i,20)).toString();
        } else
            MODE = "pro";
        if (table.getModel().getValueAt(i,21) != null) {
            CPU_ARCH =  (table.getModel().getValueAt(i,21)).toString();
        } else
            CPU_ARCH = "-1";
/* get erase time from column no 22 */
        if (table.getModel().getValueAt(i,22) != null) {
            ERASETIME =  (table.getModel().getValueAt(i,22)).toString();
            ERASE = true;
        }
/* check if column 23 is present, set or not_set accordingly */
        if (table.getModel().getValueAt(i,23) != null) {
            moreOptions = true;
        } else moreOptions = false;
        // A missing jbod slot leaves JBOD as it was from the previous selection.
        if (table.getModel().getValueAt(i,24) != null) {
            if ((table.getModel().getValueAt(i,24)).toString().equalsIgnoreCase("1"))
                JBOD = true;
            else 
                JBOD = false;
        }
       
        if (table.getValueAt(i, 1) != null)
            hostname = table.getValueAt(i, 3).toString();
        if (table.getValueAt(i, 4) != null)
            ipaddress = table.getValueAt(i, 4).toString().trim();
/* get channel and disk counts from the table */
        Object obj = table.getModel().getValueAt(i,13);
        final int [] data = (int [])obj;
        channelNum = data[2];
        diskNumber = data[3];
	        // Same rule as for the initial selection: digit-led text, CLICK_SETUP or
	        // FAILURE_USED_DISKS choose which buttons are enabled.
	        if (table.getValueAt(i, total -1) != null)  {
                String temp = table.getValueAt(i, total -1).toString().trim();
	        if (temp.matches("^\\d.++"))  {
	            doSetup.setEnabled(true);
	            doConnection.setEnabled(true);
	            doFormat.setEnabled(false);
	            factory = false;
	        }
	        else if (temp.equalsIgnoreCase(getStrings("CLICK_SETUP")) ) {
	            doSetup.setEnabled(true);
                doConnection.setEnabled(false);
	            doFormat.setEnabled(false);
	            factory = true;
	        } else if(temp.equalsIgnoreCase(getStrings("FAILURE_USED_DISKS")))  {
                doSetup.setEnabled(false);
	            doConnection.setEnabled(false);
	            doFormat.setEnabled(true);
                factory = false;
            } else {
	            doSetup.setEnabled(false);
	            doConnection.setEnabled(false); // Disable all buttons 
	            doFormat.setEnabled(false);
	            factory = false;
	        }
	        }
	    }
	});
	
	JScrollPane scrollPane = new JScrollPane(table);
	scrollPane.setFont(thisFont);
            	
	// ImageIcon.setImageObserver makes the resync image's updates repaint the scroll pane.
	resync.setImageObserver(scrollPane);
	listPanel.add(scrollPane , BorderLayout.SOUTH);
	
    } else { //rwo==0
	// With no systems the next automatic rescan comes after 15 s.
	seconds = 15 * 1000; //15 sec
	JEditorPane editorPane = new JEditorPane();
        editorPane.setEditable(false);
        JScrollPane scrollingHtml = new JScrollPane(editorPane);
	scrollingHtml.setPreferredSize(new Dimension(930, 300));
	// The failMesg value is a resource path relative to this class. A missing resource leaves the
	// pane empty.
	java.net.URL helpURL = jIproxyClient.class.getResource(getStrings("failMesg"));
	
        if (helpURL != null) {
            try {
                editorPane.setPage(helpURL);
            } catch (IOException e) {
                System.err.println("Attempted to read a bad URL: ");
            }
        }
        
	listPanel.add(scrollingHtml, BorderLayout.SOUTH);//end of else - system not found
	
    }
    
	// With no systems, Setup, Browse, Locate and Format are disabled; Rescan and the buttons
	// created below stay enabled.
	if (row == 0) {
         doSetup.setEnabled(false);
	 doConnection.setEnabled(false); // Disable all buttons 
	 doLocate.setEnabled(false);
	 doFormat.setEnabled(false);	
	}

    TitledBorder border = BorderFactory.createTitledBorder("");
    listPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(border ,
 		"", TitledBorder.DEFAULT_JUSTIFICATION,TitledBorder.DEFAULT_POSITION, thisFont), BorderFactory.createEmptyBorder(5,5,5,5)));
	
    doTest = new JButton();
    doTest.setText(getStrings("buttonTest") );
    
    doAbout = new JButton();
    doAbout.setText(getStrings("buttonAbout") );
 
    doHelp = new JButton();
    doHelp.setText(getStrings("buttonHelp"));
    
    doClose = new JButton();
    doClose.setText(getStrings("buttonExit") );
    
    // Each scan creates new buttons, so the listeners are attached again to the new instances.
    doSetup.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent evt) {
		
	if ( sersock != null ) {
	    try {
		
		sersock.close();
	    } catch (IOException ce) {
		System.err.println("failed to close tcp server socket: "+ce);
	    }
	} else { doSetupPerformed(); }
	
		}
	    });
	doConnection.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent evt) {
		   doConnectionPerformed();
		}
	    });
	// Rescan runs synchronously in the event handler, and the table is rebuilt when it returns.
	doReset.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent evt) {
		   // Stopped first because serverDiscovery creates a new timer. Otherwise the old one would
		   // also fire.
		   timer.stop();
		   serverDiscovery();
		}
	    });

	doLocate.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent evt) {
		   // Points xcast_ip at the selected device and sets iproxy_mode 4 before the request code
		   // is set; sendReq then waits for the request thread before the message dialog opens.
		   getIP();
           packet_flag = 4;
		   sendReq();          
	       JLabel label = new JLabel(getStrings("blinkingMesg"), JLabel.CENTER );
		   JOptionPane.showMessageDialog (buttonPanel, label, "Blinking", JOptionPane.INFORMATION_MESSAGE, image);
		}
	    });
	
	
       // Confirms first; the default button is Cancel.
       doFormat.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                int result = 0;
                Object[] options = {"Ok", "Cancel"};
        
                result = JOptionPane.showOptionDialog (null,
								       getStrings("formatPanel"), getStrings ("formatTitle"), 
								       JOptionPane.OK_CANCEL_OPTION,
								       JOptionPane.QUESTION_MESSAGE,
								       image,    //custom icon
								       options,  //the titles of buttons
								       options[1]); //default button title
		// The returned index refers to options, so 0 is "Ok". Cancel gives 1 and closing the
		// dialog gives -1, and both do nothing.
		if (result == 0) {   
                		//send format packet to server		    
                		getIP();
                		packet_flag = 10;
                		sendReq();                                    
                		// Rescans straight after the request, stopping the timer first so the old
                		// timer does not fire as well.
                		timer.stop();
                		serverDiscovery();
                }                                                          
            }
        });
	
	// Sends request code 5 to the selected device and shows no feedback afterwards.
	doTest.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent evt) {
		    getIP();
             packet_flag = 5;
		    sendReq();                                                       
		}
	    });

       
	doHelp.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent evt) {
			// On non-Windows systems the path gets a "file:" prefix to form a URL; on Windows it
			// is passed as it is.
			String helpPath = IproxyUtil.getPath("failMesg");
			
			try {
		    		
				if(!windows) {
					
					BrowserLauncher.openURL("file:"+helpPath);
				}
				else
				{
					BrowserLauncher.openURL(helpPath);
				}
		
	    		} catch(IOException ioe)  {
	    		    System.out.print("Launch browser failed:"+ioe);
	    		}
		}
	    });

       doAbout.addActionListener( new java.awt.event.ActionListener() {
	    public void actionPerformed( java.awt.event.ActionEvent evt ) {
		JLabel label = new JLabel(getStrings ("aboutMesg"), JLabel.CENTER );
		label.setFont( new Font("Arial", Font.PLAIN, 14));
		JOptionPane.showMessageDialog (buttonPanel, label, "RAIDar Information", JOptionPane.INFORMATION_MESSAGE, image);
	    }
	});
	
	// Exits the process; nothing else is closed first.
	doClose.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent evt) {	    
		    System.exit(0);	 	    		    
		}
	    });
	
	// The glue pushes the buttons to the right end of the bar.
	buttonPanel.add(Box.createHorizontalGlue());
	buttonPanel.add(doSetup);
	buttonPanel.add(Box.createRigidArea(new Dimension(6,0)));
	// Browse is added only on Windows, although its enabled state is set on every platform.
	if (windows) {
	    buttonPanel.add(doConnection);
	    buttonPanel.add(Box.createRigidArea(new Dimension(6,0)));
	}

	buttonPanel.add(doReset);
	buttonPanel.add(Box.createRigidArea(new Dimension(6,0)));
	buttonPanel.add(doLocate);
	buttonPanel.add(Box.createRigidArea(new Dimension(6,0)));
	buttonPanel.add(doFormat);
	// A wider 30 px gap separates the device actions from About, Help and Exit.
	buttonPanel.add(Box.createRigidArea(new Dimension(30,0)));
	buttonPanel.add(doAbout);
	buttonPanel.add(Box.createRigidArea(new Dimension(6,0)));
	buttonPanel.add(doHelp);
	buttonPanel.add(Box.createRigidArea(new Dimension(6,0)));
	buttonPanel.add(doClose);
	
	buttonPanel.setAlignmentX(0.5f);
	buttonPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
	setTitle("NETGEAR ReadyNAS RAIDar");
	contentPane.setBackground(new Color(255,169, 13));// NETGEAR ORANGE
	// Lets the life_support image's updates repaint listPanel.
	life_support.setImageObserver(listPanel);
	// Adding the panels again puts them back in the content pane's CENTER and SOUTH areas after
	// the rebuild.
	contentPane.add(listPanel, BorderLayout.CENTER);
	contentPane.add(buttonPanel, BorderLayout.SOUTH);
	// Remembers the user's size so the next rebuild keeps it. The previous scan's listener is
	// removed first, so only one stays registered.
	contentPane.removeComponentListener(resizeListener);
	contentPane.addComponentListener(resizeListener = new ComponentAdapter() {
		public void componentResized(ComponentEvent evt) {
		    windowSize = getSize();
		}
	    });
	// The first scan applies the default 1000 by 400; later scans reuse the size recorded by
	// resizeListener.
	setSize(windowSize);
	
	// When called before the frame is visible no timer starts, so the first automatic rescan
	// depends on main's order of calls.
	if (contentPane.isShowing())
	    startRescanTimer();
	
}
    
    /**
     * Called at the end of each serverDiscovery, so there is one pending rescan per cycle.
     */
    public void startRescanTimer()
{

	// The delay is read once here, so a later change to seconds applies only from the next scan
	// on.
	timer = new Timer(seconds, new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent evt) {
		    // Timer repeats by default, so stopping first makes each timer fire once;
		    // serverDiscovery then starts a new one.
		    timer.stop();
		    serverDiscovery();
		}
	    });
	timer.start();
	
    }

    /**
     * Loads a resource next to this class. A missing file is printed and returns null, and callers
     * use the result without a check.
     */
    protected static ImageIcon createImageIcon(String path,
					String description) {
        java.net.URL imgURL = jIproxyClient.class.getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL, description);
        } else {
            System.err.println("Couldn't find file: " + path);
            return null;
        }
    }
    
    /**
     * Converts the selected dotted address into xcast_ip and switches iproxy_mode to 4, so the
     * next connection targets that device instead of broadcasting.
     */
    public void getIP() {
	try {
	    String [] ip = ipaddress.split("\\.");
	    if (ip == null || ip.length != 4)
		throw new Exception(ipaddress);
	    // Each part is parsed as an int and cast to byte, e.g. 200 becomes -56, which getByAddress
	    // treats as the same octet 200.
	    xcast_ip = InetAddress.getByAddress(new byte[] {
		    (byte)Integer.parseInt(ip[0]),
			(byte)Integer.parseInt(ip[1]),
			(byte)Integer.parseInt(ip[2]),
			(byte)Integer.parseInt(ip[3])
			});
	    iproxy_mode = 4;
	}  catch (Exception e) {
	    System.err.println("bad formed ip address: "+e);
	    // A null or malformed address, or a non-numeric part, ends the whole process.
	    System.exit(-1);
	}
    }

    /**
     * Does nothing while no system has been selected.
     */
    private void doConnectionPerformed() {
	if (ipaddress != null) {
		try {
			// Opens the selected system's share path.
			BrowserLauncher.openURL("\\\\"+ipaddress);
	    	} catch(IOException e)  {
	    	    System.out.print("Launch browser failed:"+e);
	    	}
	} 
    }
    
    /**
     * A missing key returns the key itself, so an untranslated status such as "VOLUME_CREATE"
     * still shows as its raw name. The initial "None" is never returned.
     */
    public String getStrings( String key )
	{	
		String value = "None";		
		try { value = messages.getString( key ); }
		catch( MissingResourceException mre ) { value = key; }       
		
		return value;
	}
    
    /**
     * Runs one connection thread and waits for it. Callers set xcast_ip and iproxy_mode (via
     * getIP) and packet_flag first; this method passes only null to the connection.
     */
    private void sendReq() {
	try {
	    IproxyConnection conn = new IproxyConnection(null);
	    conn.start();
	    
	try {
	       // The join blocks the caller. When called from a button this is the event thread, so
	       // the window waits until the request finishes.
	       conn.join();
	} catch (InterruptedException e) {
		// An interrupted wait is printed only in verbose mode; endRun still runs afterwards.
		if (iproxy_verbose) System.err.println("InterruptedException:" + e);
		
	    }
	    
	    if(conn != null)
	       conn.endRun();
	}
	    catch(IproxyException e) {
		System.err.println(e);
	    }
	
    }
    
    /**
     * Three outcomes: a subnet warning, the factory dialog, or the device's admin page in a
     * browser.
     */
    private void doSetupPerformed() {
	// A device still at the default address while this client has no static IP cannot be reached,
	// so only the warning is shown.
	if (this.ipaddress.equalsIgnoreCase(defipaddress) && clientIP == false) {
            JLabel label = new JLabel("<html><br>The NAS device you selected is on a different subnet.  To access this device,</br><br>change your IP address to 192.168.168.x, click \"Rescan\", and try again.</br></html>", JLabel.CENTER );
            label.setFont( new Font("Arial", Font.PLAIN, 14));
            JOptionPane.showMessageDialog (buttonPanel, label, "Warning", JOptionPane.INFORMATION_MESSAGE, image);
	} else if (factory == true) {
        // The timer is stopped so no rescan rebuilds the window while the modal dialog is open.
        timer.stop();
        
      // The request with code 9 is given to a SwingWorker, started before the modal dialog opens;
      // construct returns the ok icon as its result.
      SwingWorker worker = new SwingWorker() {
                       public Object construct() {
                        getIP();
		    			packet_flag = 9;
		    			sendReq();
                        
		            return ok;
			    }
                   };
	    worker.start();
        // The dialog is modal, so setVisible(true) returns only after it is hidden, and the timer
        // restarts after that.
        JDialog dialog = new FactoryFrame(this, true);
	    dialog.pack();
	    dialog.setLocationRelativeTo(null);
	    dialog.setVisible(true);
	    dialog.setResizable(false);
     // Restarts the same timer with its full delay. If Go was pressed, the newtimer rescan later
     // stops it and creates a new one.
     timer.start();
	} else {
	    try {
       
		    // The admin page is opened over https at the selected address.
		    BrowserLauncher.openURL("https://"+ipaddress+"/admin/");
	    } catch(IOException e)  {
		    System.out.print("Launch browser failed:"+e);
	    }
	}
    }
    
/**
 * Exit the Application
 */
    private void exitForm(java.awt.event.WindowEvent evt) {
	System.exit(0);
    }
    
/**
 * main starts the application.
 */
                                                                                                     
    public static void main(String args[]) throws IOException {

       // The window is built before the look and feel is set, so the splash keeps the default
       // look.
       jIproxyClient gui = new jIproxyClient();

        try {
	    // Any failure to set the system look and feel is ignored and the default remains.
	    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());  
	} catch (Exception ex) { }
	gui.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	// Must come before serverDiscovery, which starts the timer only when the content pane is
	// showing.
	gui.setVisible(true);
	// The first scan runs on the main thread and returns only after the table is built.
	gui.serverDiscovery();
	gui.setLocationRelativeTo(null);
	gui.setResizable(true);      
	// The beep marks the end of startup, after the first results are shown.
	java.awt.Toolkit.getDefaultToolkit().beep();
    }
    
    
/*
 *  CLASS FOR FACTORY OPTIONS
 */
     class FactoryFrame extends javax.swing.JDialog {
	 
	 private JList list;
	 private DefaultListModel listModel;
	 
	 /**
	  * Always opens modal, whatever value the modal argument has. It resets SNAPSHOT and XRAID to
	  * their defaults but keeps the previous RAIDLEVEL.
	  */
	 public FactoryFrame(Frame parent, boolean modal) {
	     super(parent, true);
	     final String helper; // radio button label
	     final JLabel description;
	     final JPanel RAIDPanel = new JPanel();
	     final JPanel snapshotPanel = new JPanel();
	     Color backg4 = Color.WHITE;
	     Color backg5 = Color.WHITE;
	     SNAPSHOT = "SNAPSHOT=0\n";
             XRAID = "XRAID_MODE=1\n";
            
	     RAIDPanel.setBackground(backg4);
	     snapshotPanel.setBackground(backg5);
             TitledBorder border5 =  BorderFactory.createTitledBorder("");
	    RAIDPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10,10,10,10),BorderFactory.createTitledBorder(border5 ,
            getStrings("SelectRAIDMode"), TitledBorder.DEFAULT_JUSTIFICATION,TitledBorder.DEFAULT_POSITION, thisFont)));
            // Slot 2 is filled only when ERASE is set; otherwise it stays null.
            final JRadioButton[] radioButton = new JRadioButton[3];
           
	     final JCheckBox CheckButton = new JCheckBox("<html>"+getStrings("RAID6Option")+"</html>");
	     CheckButton.setBackground(backg4);
	     CheckButton.setSelected(false);
	     CheckButton.setVerticalTextPosition(AbstractButton.TOP);
	     // The RAID 6 box starts disabled and is enabled only for non-nsp architectures with more
	     // than three installed disks.
	     CheckButton.setEnabled(false);
             
             ButtonGroup group = new ButtonGroup();
            
	     JLabel  welcomeLabel = new JLabel("<html>"+ getStrings("WelcomeTitle") + getStrings("WelcomeInfo") +"</html>" );
	     welcomeLabel.setBackground(backg5);
	     
	     // CPU_ARCH comes from the selected row; "nsp" gets the home labels and the RAID 6 box
	     // stays off.
	     if (CPU_ARCH.equalsIgnoreCase("nsp")) {
		radioButton[0] = new JRadioButton("<html><b>"+getStrings("HomeOption")+"</b></html>");
		description = new JLabel("<html>"+getStrings("HomeOptionDesc")+"</html>"); 
		helper = getStrings("XRAIDHelper");
		CheckButton.setEnabled(false);
	  } else { 
	      radioButton[0] = new JRadioButton("<html><b>"+getStrings("XRAID2Option")+"</b></html>" );
	      description = new JLabel("<html>"+getStrings("XRAID2Desc")+"</html>" );
	      helper = getStrings("XRAID2Helper");
	      if (diskNumber > 3) {
		CheckButton.setEnabled(true);
	      }
	  }

             // Both the home and the XRAID2 variants use the action command "home", which the Go
             // button maps to XRAID_MODE=1.
             radioButton[0].setActionCommand("home");
             radioButton[0].setBackground(Color.WHITE);
	     final JButton modeHelpButton = new JButton (getStrings ("moreButton"));
	     final JButton raidHelpButton = new JButton (getStrings ("moreButton"));
	     modeHelpButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    JOptionPane.showMessageDialog(RAIDPanel, helper);  
		}
	      }); 
	     
             //RAID 6 button
	     CheckButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent action) {
		  // Toggles between the RAIDLEVEL=6 and RAIDLEVEL=5 lines.
		  if(CheckButton.isSelected()) {
			RAIDLEVEL = "RAIDLEVEL=6\n";
		    }  else 
			RAIDLEVEL = "RAIDLEVEL=5\n";
		}
	      });
             
       	    
	     raidHelpButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    JOptionPane.showMessageDialog(RAIDPanel, getStrings("RAIDHelper"));  
		}
	      });

            radioButton[1] = new JRadioButton ("<html><b>"+ getStrings("OfficeOption") +"</b></html>");
            radioButton[1].setActionCommand("office");
            radioButton[1].setBackground(Color.WHITE);
	     JLabel description1 = new JLabel("<html>"+ getStrings("OfficeOptionDesc") +"</html>"); 
            SpringLayout layout = new SpringLayout();
            RAIDPanel.setLayout(layout);
	   
	
	     // raidLength sets how many entries the expert list gets. Example: x86 with four disks, no
	     // JBOD and extra options gives 4 + 2 = 6: Auto, 0, 1, 5, 10, None.
	     int raidLength = 2; //0,1 are common to all
            if (!CPU_ARCH.equalsIgnoreCase("nsp") && moreOptions == true) {
		// x86 without JBOD: up to four disks give diskNumber + 2; above four, even counts give 7
		// and odd counts give 6.
		if (CPU_ARCH.equalsIgnoreCase("x86") && !JBOD ) {
/* x86 will show none as well */
                if (diskNumber <= 4) {
                    raidLength = diskNumber + 2;                   
                } else if (diskNumber > 4 && (diskNumber % 2) == 0) {
                    raidLength = 7;
                } else raidLength = 6;
	   	 } else if (CPU_ARCH.equalsIgnoreCase("arm1")){
			if (diskNumber < 4) {
				raidLength = diskNumber + 2;
		    } else raidLength = 5;
		} else {
			// Other architectures, including x86 with JBOD: up to four disks give diskNumber + 3;
			// above four, even counts give 8 and odd counts give 7.
			if (diskNumber <=4) {
                   raidLength = diskNumber + 3;
                } else if (diskNumber > 4 && (diskNumber % 2) == 0) {
                    raidLength = 8;
                } else raidLength = 7;
		}//end chekc cpu arch
            } else {
		// nsp or no extra options: fewer than four disks give diskNumber + 1, four give 4, more
		// give 5. Example: two disks give Auto, 0, 1.
		if (diskNumber < 4) {
				raidLength = diskNumber + 1;
		    } else if (diskNumber == 4) {
			    raidLength = 4;
			}
              else
			    raidLength = 5;
			    
	     }
	   String [] values = new String[raidLength];
            
	 /* XRAID/Expert options starts*/
	   final String raidAuto  = getStrings ("RAID_Auto");
		  
            if (raidLength < 3) {
                values[0] = raidAuto;// auto
                values[1] = "0";
            } else if (raidLength == 3) {
                values[0] = raidAuto;// auto
                values[1] = "0";
                // With three entries and two or more disks the third is "1"; with one disk it is
                // "JBOD" on arm1 and "None" elsewhere.
                if (diskNumber > 1) values[2] = "1";
			    else if (CPU_ARCH.equalsIgnoreCase("arm1"))
				values[2] = "JBOD";
				else values[2] = "None";
            } else if (raidLength == 4) {
                values[0] = raidAuto;// auto
                values[1] = "0";
                // Four entries: more than two disks add 1 and 5; exactly two add 1 with None or
                // JBOD depending on the JBOD flag; fewer add JBOD and None.
                if (diskNumber > 2) {
			values[2] = "1";
                    values[3] = "5";
                } else if (diskNumber == 2) {
                    if (!JBOD) { //false
			values[2] = "1";
                        values[3] = "None";
                    } else {
			values[2] = "1";
                        values[3] = "JBOD";
                    }
                } else { //less than 1 disks may be jbod or/and none
		    values[2] = "JBOD";
                    values[3] = "None";
		}
            } else if (raidLength == 5) {
                values[0] = raidAuto;// auto
                values[1] = "0";
                values[2] = "1";
                // Five entries: above four disks arm1 adds 5 and JBOD while others add 5 and 6;
                // four disks add 5 and JBOD; fewer than three add JBOD and None.
                if (diskNumber > 4) {
                    if (CPU_ARCH.equalsIgnoreCase("arm1")) {
                        values[3] = "5";
			    values[4] = "JBOD";
                    } else {
                        values[3] = "5";
			    values[4] = "6";
                    }
                } else if (diskNumber == 4) {
                    values[3] = "5";
			values[4] = "JBOD";
                } else if (diskNumber == 3) {
                    // For three disks JBOD is set false here, so this branch always adds 5 and
                    // JBOD.
                    JBOD = false;
                    if (JBOD != false) {
                        values[3] = "5";
			    values[4] = "None";
                    } else {
                        values[3] = "5";
			    values[4] = "JBOD";
                    }
                } else {
                    values[3] = "JBOD";
			values[4] = "None";		
		    }
                 
            } else if (raidLength == 6) {
                values[0] = raidAuto;// auto
                values[1] = "0";
                values[2] = "1";
                values[3] = "5";
                // Six entries: four disks add 10 plus None or JBOD; more add 6 and None; fewer add
                // JBOD and None.
                if (diskNumber == 4) {
                    if (!JBOD) {
			values[4] = "10";
			    values[5] = "None";
                    } else {
			values[4] = "10";
			    values[5] = "JBOD";
		    }
                } else if (diskNumber > 4) {
		    values[4] = "6";
			values[5] = "None";
                } else {
		    values[4] = "JBOD";
			values[5] = "None";
		}
            } else if (raidLength == 7) {
                values[0] = raidAuto;// auto
                values[1] = "0";
                values[2] = "1";
                values[3] = "5";
                // Seven entries: an even count above four adds 6, 10 and None or JBOD; four disks
                // add 10, JBOD, None; other counts add 6, JBOD, None.
                if (diskNumber > 4 && diskNumber % 2 == 0) {
                    if (!JBOD) {
			values[4] = "6";
			    values[5] = "10";
			    values[6] = "None";
                    } else {
			values[4] = "6";
			    values[5] = "10";
			    values[6] = "JBOD";
                    }
                } else if(diskNumber == 4) {
                    values[4] = "10";
			values[5] = "JBOD";
			values[6] = "None";	
		} else {
		    values[4] = "6";
			values[5] = "JBOD";
			values[6] = "None";
		}
	    } else if (raidLength == 8) {
                values[0] = raidAuto;// auto
                values[1] = "0";
                values[2] = "1";
                values[3] = "5";
                values[4] = "6";
		    values[5] = "10";
		    values[6] = "JBOD";
		    values[7] = "None";
            }
	 
	// The list is built from values exactly as filled above.
	JComboBox raidList = new JComboBox(values);
        
	raidList.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JComboBox cb = (JComboBox)e.getSource();
                // The choice is sent as "RAIDLEVEL=<item>\n", e.g. "5" becomes "RAIDLEVEL=5\n".
                // The three named choices are then replaced with codes: Auto becomes -1, None -255
                // and JBOD -99.
                RAIDLEVEL = "RAIDLEVEL="+cb.getSelectedItem()+"\n";
			// "auto" and "Jbod" and none
			if (RAIDLEVEL.equalsIgnoreCase("RAIDLEVEL="+raidAuto+"\n"))
			   RAIDLEVEL = "RAIDLEVEL=-1\n";
			else if (RAIDLEVEL.equalsIgnoreCase("RAIDLEVEL=None\n"))
			   RAIDLEVEL = "RAIDLEVEL=-255\n";
			else if (RAIDLEVEL.equalsIgnoreCase("RAIDLEVEL=JBOD\n"))
			   RAIDLEVEL = "RAIDLEVEL=-99\n";
            }
        });
	//disable expert RAID list
	raidList.setEnabled(false);
	
	 radioButton[1].addActionListener(new ActionListener() {
	     public void actionPerformed(ActionEvent action) {
		 if (action.getActionCommand().equalsIgnoreCase("office")) {
		     // Choosing the expert mode enables the list, turns off the RAID 6 box and resets
		     // RAIDLEVEL to -1, the Auto code, whatever the list currently shows.
		     raidList.setEnabled(true);
		     CheckButton.setEnabled(false);
		     RAIDLEVEL = "RAIDLEVEL=-1\n";
		 } else {
		     
		     raidList.setEnabled(false); //disable expert
		     if (diskNumber > 3) {
			 CheckButton.setEnabled(true); //enable raid 6
			 if (channelNum > 6) {
			     CheckButton.setSelected(true);
			     RAIDLEVEL = "RAIDLEVEL=6\n";
			 } else {
			     CheckButton.setSelected(false);//false
			     RAIDLEVEL = "RAIDLEVEL=5\n";
			 }
		     } else { //no checkbox confusion
			 RAIDLEVEL = "RAIDLEVEL=-1\n";	     
		     }// for  raid6
		 }
	     }

	 });
		radioButton[0].addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent action) {
		    if (action.getActionCommand().equalsIgnoreCase("home") ){
			raidList.setEnabled(false); //disable expert
			// Choosing the first mode again recomputes RAIDLEVEL. Example: 8 channels with 6 disks
			// ticks the box and gives 6; 4 channels with 4 disks gives 5; three or fewer disks
			// give -1.
			if (diskNumber > 3) {
			    CheckButton.setEnabled(true); //enable raid 6
			    if (channelNum > 6) {
				CheckButton.setSelected(true);
				RAIDLEVEL = "RAIDLEVEL=6\n";
			    } else {
				CheckButton.setSelected(false);
				RAIDLEVEL = "RAIDLEVEL=5\n";
			    }
			} else { //no checkbox confusion
			    RAIDLEVEL = "RAIDLEVEL=-1\n";	     
			}//end of else	
		    } else { // XRAID option
			raidList.setEnabled(true); //enable expert for xraid too
			CheckButton.setEnabled(false);
			RAIDLEVEL = "RAIDLEVEL=-1\n";// auto
		    }
		}
	    });
	    
	    JLabel  raidSelect = new JLabel("<html><b>"+ getStrings("RAID_Level") +"</b></html>");
	    // setSelected does not fire the action listeners, so the initial RAIDLEVEL comes from the
	    // snapshot block further down or from earlier state.
	    radioButton[0].setSelected(true);
            raidList.setSelectedIndex(0); 
	    RAIDPanel.add(radioButton[0]);
             // One SpringLayout instance is shared by RAIDPanel, snapshotPanel and headerPanel.
             // Each constraint names its own container edges.
             layout.putConstraint(SpringLayout.WEST, radioButton[0],
                                 5,
                                 SpringLayout.WEST, RAIDPanel);
             layout.putConstraint(SpringLayout.NORTH, RAIDPanel,
                                 5,
                                 SpringLayout.NORTH, radioButton[0]);
	     
		RAIDPanel.add(description);
                layout.putConstraint(SpringLayout.WEST, description,
                                 25,
                                 SpringLayout.WEST, RAIDPanel);
                 layout.putConstraint(SpringLayout.NORTH, description,
                                 0,
                                 SpringLayout.SOUTH, radioButton[0]);
		 
		 // The help button is placed 35 px right of description1, the second mode's description,
		 // so both help buttons share a column.
		 RAIDPanel.add(modeHelpButton);
                 layout.putConstraint(SpringLayout.WEST, modeHelpButton,
                                 35,
                                 SpringLayout.EAST, description1);
                 layout.putConstraint(SpringLayout.NORTH, modeHelpButton,
                                 20,
                                 SpringLayout.SOUTH, radioButton[0]);
				 
		 layout.putConstraint(SpringLayout.EAST, RAIDPanel,
                                 5,
                                 SpringLayout.EAST, modeHelpButton);
	      	
	     RAIDPanel.add(radioButton[1]);
             layout.putConstraint(SpringLayout.WEST, radioButton[1],
                                 5,
                                 SpringLayout.WEST, RAIDPanel);
             // The second mode is placed below the RAID 6 box, which is added to RAIDPanel only in
             // the non-nsp, non-arm1 branch further down.
             layout.putConstraint(SpringLayout.NORTH, radioButton[1],
                                 20,
                                 SpringLayout.SOUTH, CheckButton);    
		
		RAIDPanel.add(description1);
                layout.putConstraint(SpringLayout.WEST, description1,
                                 25,
                                 SpringLayout.WEST, RAIDPanel);
                layout.putConstraint(SpringLayout.NORTH, description1,
				     0,
				     SpringLayout.SOUTH, radioButton[1]);
		
		RAIDPanel.add(raidHelpButton);
                 layout.putConstraint(SpringLayout.WEST, raidHelpButton,
                                 35,
                                 SpringLayout.EAST, description1);
                 layout.putConstraint(SpringLayout.NORTH, raidHelpButton,
                                 20,
                                 SpringLayout.SOUTH, radioButton[1]);
				 
		
                 layout.putConstraint(SpringLayout.EAST, RAIDPanel,
                                 5,
                                 SpringLayout.EAST, raidHelpButton);
				 
	      RAIDPanel.add(raidSelect);
                 layout.putConstraint(SpringLayout.WEST, raidSelect,
                                 25,
                                 SpringLayout.WEST, RAIDPanel);
                 layout.putConstraint(SpringLayout.NORTH, raidSelect,
                                 20,
                                 SpringLayout.SOUTH, description1);
         		
	     RAIDPanel.add(raidList);
             layout.putConstraint(SpringLayout.WEST, raidList,
                                 5,
                                 SpringLayout.EAST, raidSelect);
             layout.putConstraint(SpringLayout.NORTH, raidList,
                                 20,
                                 SpringLayout.SOUTH, description1);
	 
     // The erase option exists only when the selected row reported an erase time.
     if (ERASE == true) {
	 radioButton[2] = new JRadioButton("<html><b>"+ getStrings("EraseOption") +"</b></html>");
	 radioButton[2].setActionCommand("erase");
         radioButton[2].setBackground(Color.WHITE);
	 radioButton[2].addActionListener(new ActionListener() {
	     public void actionPerformed(ActionEvent action) {
		 if (action.getActionCommand().equalsIgnoreCase("erase") ){
		     raidList.setEnabled(false);
		     CheckButton.setEnabled(false);
		     // Selecting erase disables the RAID controls and switches XRAID to -1; the Go button
		     // sets the same value again after confirmation.
		     XRAID = "XRAID_MODE=-1\n";
			}else RAIDLEVEL = "RAIDLEVEL=-1\n";
	     }
	   });
	 
	 // Shows the reported erase time followed by the localized word for minutes.
	 JLabel description2 = new JLabel("<html>" + getStrings ("EraseOptionDesc") + "<b>"+ERASETIME+" "+getStrings("minutes")+"</b></html>");
	     RAIDPanel.add(radioButton[2]);
	     layout.putConstraint(SpringLayout.WEST, radioButton[2],
				  5,
				  SpringLayout.WEST, RAIDPanel);
	     layout.putConstraint(SpringLayout.NORTH, radioButton[2],
				  20,
				  SpringLayout.SOUTH, raidSelect);
	     
	     RAIDPanel.add(description2);
	     layout.putConstraint(SpringLayout.WEST, description2,
				  25,
				  SpringLayout.WEST, RAIDPanel);
	     layout.putConstraint(SpringLayout.NORTH, description2,
				  0,
				  SpringLayout.SOUTH, radioButton[2]);
	     
	     // The panel's bottom edge follows the last added row: the erase description when present,
	     // otherwise the RAID level label.
	     layout.putConstraint(SpringLayout.SOUTH, RAIDPanel,
				  5,
				  SpringLayout.SOUTH, description2);
	 } else {
	     
	     layout.putConstraint(SpringLayout.SOUTH, RAIDPanel,
                                 5,
                                 SpringLayout.SOUTH, raidSelect);
         
                                   
	 }
	 // Without the erase option slot 2 is null, which ButtonGroup.add simply ignores.
	 for (int i=0; i< 3; i++)
	     group.add(radioButton[i]);
			
	 // Snapshot help button
	 final JButton snapshotHelpButton = new JButton (getStrings ("moreButton"));
	 snapshotHelpButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    JOptionPane.showMessageDialog(RAIDPanel, getStrings("SnapshotHelper"));  
		}
	    });
	    snapshotPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5,10,10,10),BorderFactory.createTitledBorder(border5 ,
            getStrings("SelectSnapshot"), TitledBorder.DEFAULT_JUSTIFICATION,TitledBorder.DEFAULT_POSITION, thisFont)));
	    JLabel description3 = new JLabel("<html>"+ getStrings("SelectSnapshotDesc") +"</html>");
	    int size = 20; 
	    // 21 sizes: "0", then multiples of 5 up to "100", e.g. index 2 is "10".
	    String[] snapsize= new String[size+1];
	    snapsize[0] = "0";
	    for(int index=1; index<=size; index++) { 
		snapsize[index] = String.valueOf(index*5); 
	    }
	    
	    JComboBox sizeList = new JComboBox(snapsize);
	    
	    // nsp and arm1 start at size 0 and never get the RAID 6 box in the panel.
	    if (CPU_ARCH.equalsIgnoreCase("nsp") || CPU_ARCH.equalsIgnoreCase("arm1")){
                sizeList.setSelectedIndex(0);
	    } else { 
        
                    // Other architectures preselect 10. This does not fire the listener, so
                    // SNAPSHOT is set by hand to match.
                    sizeList.setSelectedIndex(2);
		    SNAPSHOT = "SNAPSHOT=10\n";
			// Five or more channels set the initial RAID level. Example: 8 channels with 4 disks
			// gives RAIDLEVEL=6; 6 channels gives 5.
			if (channelNum >= 5) {
		    	if (channelNum > 6 && diskNumber > 3) {
                    		CheckButton.setSelected(true);
			    	RAIDLEVEL = "RAIDLEVEL=6\n";	
			} else {
                    		CheckButton.setSelected(false);
			    	RAIDLEVEL = "RAIDLEVEL=5\n";
			}
		    }
                RAIDPanel.add(CheckButton);
            layout.putConstraint(SpringLayout.WEST, CheckButton,
                              25,
                              SpringLayout.WEST, RAIDPanel);
            layout.putConstraint(SpringLayout.NORTH, CheckButton,
                             10,
                             SpringLayout.SOUTH, description);
	    	 
	    }	
	    sizeList.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    JComboBox cb = (JComboBox)e.getSource();
		    // Example: choosing "15" gives "SNAPSHOT=15\n".
		    SNAPSHOT = "SNAPSHOT="+cb.getSelectedItem()+"\n";
		}
	    }); 
	     
	    JLabel  snapSelect = new JLabel("<html><b>"+ getStrings("SnapshotOption") +"</b></html>");
	    JLabel  gb = new JLabel("GB");
	    snapshotPanel.setLayout(layout);
	   
	    
	    snapshotPanel.add(description3);
             layout.putConstraint(SpringLayout.WEST, description3,
                                 1,
                                 SpringLayout.WEST, snapshotPanel);
             layout.putConstraint(SpringLayout.NORTH, description3,
                                 0,
                                 SpringLayout.NORTH, snapshotPanel);
          
	     snapshotPanel.add(snapshotHelpButton);
                 layout.putConstraint(SpringLayout.WEST, snapshotHelpButton,
                                 5,
                                 SpringLayout.EAST, description3);
                 layout.putConstraint(SpringLayout.NORTH, snapshotHelpButton,
                                 30,
                                 SpringLayout.NORTH, snapshotPanel);
				 
		layout.putConstraint(SpringLayout.EAST, snapshotPanel,
                                 5,
                                 SpringLayout.EAST, snapshotHelpButton);
	    
	    snapshotPanel.add(snapSelect);
             layout.putConstraint(SpringLayout.WEST, snapSelect,
                                 1,
                                 SpringLayout.WEST, snapshotPanel);
             layout.putConstraint(SpringLayout.NORTH, snapSelect,
                                 20,
                                 SpringLayout.SOUTH, description3);
            
            layout.putConstraint(SpringLayout.SOUTH, snapshotPanel,
                                 15,
                                 SpringLayout.SOUTH, snapSelect); 
		
	     snapshotPanel.add(sizeList);
            layout.putConstraint(SpringLayout.WEST, sizeList,
                                 20,
                                 SpringLayout.EAST, snapSelect); 
            layout.putConstraint(SpringLayout.NORTH, sizeList,
                                 20,
                                 SpringLayout.SOUTH, description3);
	    
	    snapshotPanel.add(gb);
             layout.putConstraint(SpringLayout.WEST, gb,
                                 5,
                                 SpringLayout.EAST, sizeList); 
            layout.putConstraint(SpringLayout.NORTH, gb,
                                 20,
                                 SpringLayout.SOUTH, description3);
// go button 
	JButton goButton = new JButton (getStrings ("goButton"));// go
	JPanel buttonRow = new JPanel ();
	buttonRow.setLayout(new BoxLayout(buttonRow, BoxLayout.LINE_AXIS));
        buttonRow.add(Box.createHorizontalGlue());
        buttonRow.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        buttonRow.add(goButton);
	
	
	goButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
	    
                // A ButtonGroup selection always exists here because the first radio button is
                // preselected.
                String choice = group.getSelection().getActionCommand();
                int result = 0; 
                boolean erased = false;                
		String eraseWord = "ERASE";
		String eraseConfirm = getStrings ("eraseConfirm");
		String eraseTitle = getStrings ("eraseTitle");
		if (choice.equalsIgnoreCase("erase")){
                    
                    JOptionPane pane = new JOptionPane();
                    
                    // Erasing needs the exact, case-sensitive word ERASE. Cancel returns null and
                    // leaves quietly; any other text shows the aborted message and nothing is
                    // sent.
                    String typed = JOptionPane.showInputDialog(null, eraseConfirm, eraseTitle, 
								JOptionPane.QUESTION_MESSAGE);
                    if ((typed == null) || typed.equals(eraseWord)) {
                        if (typed == null) 
			 return;
			XRAID = "XRAID_MODE=-1\n";
			erased = true;
                    } else {
                        JOptionPane.showMessageDialog(pane,getStrings ("eraseAborted"), getStrings ("warning"),
                                JOptionPane.ERROR_MESSAGE);
                        return;
                        
                    }
                    
                } else {
		    // The home command maps to XRAID_MODE=1; the expert mode maps to 0.
		    if (choice.equalsIgnoreCase("home"))
			XRAID = "XRAID_MODE=1\n";
		    else XRAID = "XRAID_MODE=0\n";
		    
		    Object[] options = {"Ok", "Cancel"};
		    //use noVolumePanel and noVolumeTitle for raidLevel == none
		    if (XRAID.equalsIgnoreCase("XRAID_MODE=0\n") && RAIDLEVEL.equalsIgnoreCase("RAIDLEVEL=-255\n") )
			result = JOptionPane.showOptionDialog (null,
							       getStrings("noVolumePanel"), getStrings ("noVolumeTitle"), 
							       JOptionPane.OK_CANCEL_OPTION,
							       JOptionPane.QUESTION_MESSAGE,
							       image,    //custom icon
							       options,  //the titles of buttons
							       options[1]); //default button title
		    else 
			result = JOptionPane.showOptionDialog (null,
						       getStrings("optionPanel"), getStrings ("optionPanelTitle"), 
						       JOptionPane.OK_CANCEL_OPTION,
						       JOptionPane.QUESTION_MESSAGE,
						       image,    //custom icon
						       options,  //the titles of buttons
						       options[1]); //default button title                                       
		    
                    
		}
                // For erase, result keeps its initial 0, so the request is sent after the typed
                // confirmation alone.
                if (result == 0 || erased == true)  {
                    // Sends request code 8 through a SwingWorker, using the static XRAID,
                    // RAIDLEVEL and SNAPSHOT lines as set at this moment.
                    SwingWorker worker = new SwingWorker() {
                       public Object construct() {
                        getIP();
                packet_flag = 8;                    
                sendReq();
                        
                        return ok;
                    }
                   };
                   worker.start();
// rescan after the device has had time to reboot
				FactoryFrame.this.setVisible(false); // close the dialog after OK press
				// One-shot rescan 7000 ms after the request. Hiding the dialog also returns
				// control to doSetupPerformed, which restarts the main timer; the rescan stops it
				// first, since serverDiscovery creates a new one.
				newtimer = new Timer(SETUP_RESCAN_DELAY, new java.awt.event.ActionListener() {
                                        public void actionPerformed(java.awt.event.ActionEvent evt) {
					timer.stop();
					serverDiscovery();
					newtimer.stop();
					}
				});
				newtimer.start();
                    
                }
        }
	
	
	});
	final Container contentPane = getContentPane();
	JPanel   centerPanel  = new JPanel();
        JScrollPane raidScroll = new JScrollPane(RAIDPanel);
	raidScroll.setPreferredSize(new Dimension(670, 300));
	
	centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.PAGE_AXIS));
   
	final JPanel headerPanel = new JPanel();
 	headerPanel.setLayout(layout);
	headerPanel.setBackground(backg5);
	
	headerPanel.add(welcomeLabel);
	layout.putConstraint(SpringLayout.WEST, welcomeLabel,
                                 25,
                                 SpringLayout.WEST, headerPanel);
        layout.putConstraint(SpringLayout.NORTH, welcomeLabel,
                                 20,
                                 SpringLayout.NORTH,headerPanel);
        layout.putConstraint(SpringLayout.SOUTH, headerPanel,
                         10,
                         SpringLayout.SOUTH, welcomeLabel);
	
      centerPanel.add(headerPanel);
      centerPanel.add(raidScroll);
	// The snapshot panel appears only when the selected row's mode is "pro".
	if (MODE.equalsIgnoreCase("pro"))
	centerPanel.add(snapshotPanel);

           
	    contentPane.add(   centerPanel, BorderLayout.CENTER); 
	    contentPane.add(buttonRow, BorderLayout.SOUTH);
	    this.setIconImage(image.getImage());
            this.setTitle("NETGEAR ReadyNAS RAIDar");
	    }//END OF CONSTUCTOR
     }//END OF CLASS

    
   /**
    * A fixed 12-column model over tableInfo, with rows counted by the outer row field.
    */
   class myTableModel extends AbstractTableModel {
       /**
        * Captures the tableInfo reference at construction; a later scan assigns a new array, which
        * this model does not see.
        */
       private Object [][] data = tableInfo; //load data
      
       public columnData m_columns [] = {
		 new columnData( " ", JLabel.LEFT),
		 new columnData( getStrings ("macAddr")    , JLabel.LEFT),
	         new columnData( getStrings ("model")   , JLabel.LEFT),
	         new columnData( getStrings ("hostname")    , JLabel.LEFT),
	         new columnData( getStrings ("ipAddr")    , JLabel.LEFT),
	         new columnData( getStrings ("Vol")  , JLabel.LEFT),
	         new columnData( getStrings ("Disks")   , JLabel.LEFT),
	         new columnData( "UPS"  , JLabel.CENTER),
	         new columnData( "Fan"  , JLabel.CENTER),
		  new columnData( "Temp"  , JLabel.CENTER),
		 new columnData( "PSU"  , JLabel.CENTER),
      	         new columnData( getStrings("OSVersion")  , JLabel.CENTER),			
	                                                };
       
        protected int m_columnsCount=m_columns.length;
	/**
	 * Keeps a separate column count that these two methods change. getColumnCount returns it,
	 * starting at 12.
	 */
	public void columnAdded(TableColumnModelEvent tcme) {
	    m_columnsCount++;
	}
		
	public void columnRemoved(TableColumnModelEvent tcme) {
	    m_columnsCount--;
	}
		
	public int getColumnCount() {
	    return m_columnsCount;
	}
        
       public int getRowCount() {
	   return row;      // number of systems found, not tableInfo.length
       }
       
       public String getColumnName(int column)
       { return m_columns[column].m_title; }
       
       public Object getValueAt(int row, int column) 
       { return data[row][column]; 
       }
       
       public Class getColumnClass(int column) 
       {
	   // Row 0 decides each column's class. Icon cells in column 0 report ImageIcon and are drawn
	   // by JTable's built-in icon renderer; a null value in row 0 gives Object.
	   return data[0][column] == null ? Object.class : data[0][column].getClass();
       }
       
       public boolean isCellEditable(int row, int column) 
       { return false; }
       
   }
   class diskRenderer extends DefaultTableCellRenderer  {
       public diskRenderer() { super(); } 
       /**
        * Values whose text is longer than 12 characters are treated as the disk Vector and drawn
        * as a nested grid; shorter values, such as the not_present icon's text, use default
        * rendering.
        */
       public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {  
	   if (value.toString().length() > 12) {
	       final Vector disks = (Vector)value;
              
               // The grid shape comes from slot 13 of the same row, read through the table's
               // model.
               Object obj = table.getModel().getValueAt(row,13);
               final int [] data = (int [])obj;
	       final int gridRows = data[0];
               final int gridColumns = data[1]; 
	       AbstractTableModel gridModel = new AbstractTableModel() {
		    
                 public int getColumnCount() {
			return gridColumns;
		 }
				
		public int getRowCount() {
		    return gridRows;
		}
			
		public Object getValueAt(int rw, int column) { 
		// Row-major mapping. Example: in a 2 by 3 grid, cell (1, 2) is index 1 * 3 + 2 = 5;
		// indices at or past the disk count show not_present.
		int index = rw * gridColumns + column;
            	if ( index < disks.size()) { 
			return ((diskInfo)disks.elementAt(index)).m_status;
		} else {
			return not_present; 
		}
		}
			
		// Reporting ImageIcon makes the nested JTable draw every cell as an image.
		public Class getColumnClass(int column) { // image class
		    return icon.getClass();
		}
			
		public boolean isCellEditable(int rw, int column) { 
		    return false; 
		}
	    };

	    // The tooltip uses the same index as getValueAt. A point outside the grid gives -1 for the
	    // row or column, which yields no tip.
	    JTable grid = new JTable(gridModel) {     
		public String getToolTipText(MouseEvent e) {
		    String tip = null;
		    Point p = e.getPoint();
		    int pointColumn = columnAtPoint(p);
		    int pointRow = rowAtPoint(p);
		    boolean pos = true;
		    if (pointColumn == -1) 
			pos = false;
		    int index = pointRow * gridColumns + pointColumn;
		    
		    if (index >= 0 && index < disks.size() && pos)
			tip = ((diskInfo)disks.elementAt(index)).m_description;
		    return tip;
		}
	    };
	    
	    TableColumnModel c = grid.getColumnModel(); 
		for(int i=0; i<c.getColumnCount(); i++) {
                TableColumn tc2 = c.getColumn(i);
                // Each disk column is at most 15 px wide, so the grid fits the 90 px disk column.
                tc2.setMaxWidth(15);//ipstatus
            }
            // Example: a 2 by 4 grid needs 2 * 18 = 36 px, so that table row grows.
            int gridHeight = gridRows * 18 ;// 18 directly relates to diskRenderer.gif height
	    int currentRowHeight = table.getRowHeight(row);
            // The height is set only when it differs, since setRowHeight changes the table layout
            // and leads to another repaint.
            if (gridHeight != currentRowHeight ) {
                    table.setRowHeight(row,gridHeight);
            }
	    // Copies the selection colours so the nested grid matches the highlighted row.
	    if (isSelected) {
		grid.setBackground(table.getSelectionBackground());
		grid.setForeground(table.getSelectionForeground());
	    }
	    
	    grid.setShowVerticalLines(false);// vertical lines in the table
	    grid.setShowHorizontalLines(false);
       	    grid.setAlignmentX(0.5f);
	    grid.doLayout();
	    return grid;  
	} else { 
	    return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
	}
   } 
}//end diskRenderer class
   
class toolTipRenderer extends DefaultTableCellRenderer {
    
    public toolTipRenderer() { super(); } 
    /**
     * The tooltip is read at column + 7 of the same row: view column 5 maps to slot 12, 7 to 14, 8
     * to 15, 9 to 16 and 10 to 17.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	
	TableModel model = table.getModel();
	Object listItem = model.getValueAt(row,column + 7 );
	setToolTipText(listItem.toString());
	super.setHorizontalAlignment(JLabel.CENTER);
	return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
	
	/**
	 * Only the icon is set, so the cell shows no text. The cast assumes every value in these
	 * columns is an ImageIcon.
	 */
	public void setValue(Object value) {
	    setIcon((ImageIcon)value);
	    }
}

 /**
  * Draws a blank, bordered header that shows only the icon and tooltip given after construction;
  * the column title passed in is ignored.
  */
 class HeaderRenderer extends DefaultTableCellRenderer {
     /**
      * The same label is returned for every render call of its column, so the icon and tooltip set
      * once persist.
      */
     JLabel label=null;
     /*
      * to do: gradient renderer so that we have different icons/tooltip for each table header*/
     public HeaderRenderer() { 
	 super();
	 label = new JLabel();
	 label.setHorizontalAlignment(JLabel.CENTER);
	
	 label.setOpaque(true);
     }
     
     public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    	label.setText("");
	
	// The border comes from the current look and feel's table header cell border, with a small
	// inset.
	label.setBorder(BorderFactory.createCompoundBorder(UIManager.getBorder("TableHeader.cellBorder"), BorderFactory.createEmptyBorder(3,0, 1,1)));
     	label.setOpaque(false);
     	label.setVisible(true);
     	return label;
     }
    
    public void setToolTip(String s) {
	if(s!=null) 
	    label.setToolTipText(s);
    }
    
    public void setIcon(Icon icon) {
	// JLabel's constructor calls setIcon while the superclass is being built, before label is
	// assigned, so this guard avoids a null dereference during construction.
	if(label!=null) {
	    label.setIcon(icon);
	}
    }
}
       
/**
 * Title and alignment for one model column; myTableModel reads m_title for the header text.
 */
class columnData {
    public String m_title;
    public int    m_alignment;
       
    public columnData(String m, int a) {
	m_title     = m;    
        m_alignment = a;  
    }
}

/**
 * One disk slot: the status icon drawn in the grid and the text used as its tooltip.
 */
class diskInfo { 
    public ImageIcon m_status;
    public String    m_description; 
    public diskInfo(ImageIcon s, String d) {
        m_status = s;
        m_description =d;
        }
    }
}//end jIproxyClient class
