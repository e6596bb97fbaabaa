/*
 * Static helpers for a Swing desktop tool: user preferences, an XML configuration, message
 * dialogs, file choosers, and recursive file copy, delete and search. The preferences node is
 * bound once in the static initializer, so getPreference and setPreference work from the first use
 * of the class. The configuration document is parsed lazily by the first readSingleConfig or
 * readMultiConfig call. writeConfig relies on one of those calls having happened first.
 * getSingleFile keeps the last chosen file in the LOAD_DIR preference, and the next call starts
 * from it.
 */
package com.obrotec.tools;

import java.awt.Component;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Tools {
	/**
	 * Parsed configuration shared by the read and write methods; it stays null until openConfig
	 * parses successfully, and writeConfig changes only this in-memory document.
	 */
	private static Document configDoc;
	/**
	 * Preferences node derived from the package of Tools, so every key here shares one per-user
	 * namespace.
	 */
	private static Preferences userPreferences;
	
	static {
		loadPreferences();
	};
	
	private static void loadPreferences() {
		userPreferences = Preferences.userNodeForPackage(Tools.class);
	}
	/**
	 * Returns null when the key has never been stored.
	 */
	public static String getPreference(String key) {
		return userPreferences.get(key,null);
	}
	
	public static void setPreference(String key, String value) {
		userPreferences.put(key, value);
	}
	
	
	public static final String LOAD_DIR = "load_dir";
	/**
	 * These mirror JOptionPane's constants so callers can compare askbox results without using
	 * Swing themselves.
	 */
	public static int OPTION_OK=JOptionPane.YES_OPTION;
	public static int OPTION_NO=JOptionPane.NO_OPTION;
	public static int OPTION_CANCEL=JOptionPane.CANCEL_OPTION;
	

	/**
	 * Centers by preferred size, not current size: on a 1920x1080 screen an 800x600 component is
	 * placed at (560, 240).
	 */
	public static void centerComponent(Component c) {
		Dimension s = c.getPreferredSize();
		c.setLocation(
		c.getToolkit().getScreenSize().width/2-s.width/2,
		c.getToolkit().getScreenSize().height/2-s.height/2		
		);
	}

	/**
	 * Stores the bounds as decimal strings under the keys x, y, width and height; width and height
	 * are truncated to int.
	 */
	public static void savePositionAndSize(Component c) {
		int x=c.getX();
		int y=c.getY();
		Dimension d = c.getSize();
		Tools.setPreference("x", ""+x);
		Tools.setPreference("y", ""+y);
		Tools.setPreference("width", ""+new Double(d.getWidth()).intValue());
		Tools.setPreference("height", ""+new Double(d.getHeight()).intValue());
	}

	
	/**
	 * Appends the separator after every element, then cuts the trailing one: {"a","b"} with ", "
	 * becomes "a, b, " and then "a, b". For an empty array Math.max keeps the delete range at
	 * 0..0, so the result is "".
	 */
	public final static String myJoin(String[] aString, String c) {
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<aString.length; i++) {
			sb.append(aString[i]).append(c);
		}
		sb.delete(Math.max(0, sb.length()-c.length()), sb.length());
		return sb.toString();
	}
	
	/**
	 * If the Windows look and feel cannot be set, the exception is printed and the component keeps
	 * its current look.
	 */
	public static void applyWinStyle(Component c) {
		try {
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
			SwingUtilities.updateComponentTreeUI(c);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the trimmed text of the first element with this tag, so <a> 5 </a> yields "5". If
	 * the tag is absent, item(0) is null and the chained call throws NullPointerException.
	 */
	public static String readSingleConfig(String sNode) {
		if (configDoc==null) {
			openConfig();
		}
		NodeList nNode= configDoc.getElementsByTagName(sNode);
		return nNode.item(0).getFirstChild().getNodeValue().trim();
	}

	/**
	 * Changes the first text child of the first matching element. It throws NullPointerException
	 * if no read call has loaded configDoc yet.
	 */
	public static void writeConfig(String sNode,String sValue) {
		configDoc.getElementsByTagName(sNode).item(0).getFirstChild().setNodeValue(sValue);
	}
	

	
	/**
	 * Collects the named attribute of every element with this tag, in document order. It returns
	 * an empty array when no element matches. An element without the attribute makes getNamedItem
	 * return null, which throws.
	 */
	public static String[] readMultiConfig(String sNode, String sAttr) {
		if (configDoc==null) {
			openConfig();
		}
		NodeList nNode= configDoc.getElementsByTagName(sNode);
		String[] values = new String[nNode.getLength()];
		for (int i=0; i<values.length; i++) {
			values[i]=nNode.item(i).
			getAttributes().getNamedItem(sAttr).
			getNodeValue();
		}
		return values;
	}
	
	
	
	/**
	 * Resolves the file lean/leanpriceConfig.xml under the user's home directory. If the file is
	 * missing, it shows a notice, copies the bundled resource there, and parses the bundled
	 * resource directly for this run. Later runs parse the user's copy. Any parse failure is only
	 * printed, so configDoc stays null.
	 */
	private static void openConfig() {
		String leanpriceConfigResourcePath = "/com/obrotec/lean/resource/leanpriceConfig.xml";
		String userHome=null;
		File leanpriceConfigFile = null;
		URI leanpriceConfigURI = null;
		String inStr=null;
		BufferedReader br=null;
		BufferedWriter fNewConfig=null;
		
		userHome=System.getProperty("user.home");

		// config "XML"
		if (configDoc==null) {
			leanpriceConfigFile=new File(userHome+"/lean/leanpriceConfig.xml");
			leanpriceConfigURI=leanpriceConfigFile.toURI();
			
			// The directory must exist before the FileWriter below can create the file.
			if (!leanpriceConfigFile.getParentFile().exists()) {
				leanpriceConfigFile.getParentFile().mkdirs();
			}
			
			if (!leanpriceConfigFile.exists()) {
				Tools.msgbox("Die Konfigurationsdatei wurde nicht gefunden.\n" +
						"Es wird die Standardkonfiguration verwendet\n" +
						"" +
						"Die Konfigurationsdatei wird abgelegt unter:" +
						"\n\n"
						+userHome+"/lean/leanpriceConfig.xml",
						"Lean-Preislistentool");
				try {
					// Switching the URI here means this run parses the bundled resource rather
					// than the copy being written.
					leanpriceConfigURI = Tools.class.getResource(leanpriceConfigResourcePath).toURI();
				} catch (URISyntaxException ex) {
					ex.printStackTrace();
				}
				// copy the bundled default configuration into the user's directory
				br=new BufferedReader(new InputStreamReader(Tools.class.getResourceAsStream(leanpriceConfigResourcePath)));
				
				try {
					fNewConfig=new BufferedWriter(new FileWriter(userHome+"/lean/leanpriceConfig.xml"));
					// readLine strips line terminators, so each line is written back with "\n".
					while ((inStr=br.readLine())!=null) {
						fNewConfig.write(inStr+"\n");
					}
					br.close();
					fNewConfig.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				
				
			}
			
			try {
				DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
				// Turns off resolution of external general and parameter entities for the parser.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				configDoc=factory.newDocumentBuilder()
				.parse(leanpriceConfigURI.toString());

			} catch (SAXException ex) {
				ex.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			} catch (ParserConfigurationException ex) {
				ex.printStackTrace();
			}
		}		
	}
	
	/**
	 * Today's date as a four-digit year, two-digit month and two-digit day, joined by hyphens.
	 */
	public static String getDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
	
	/**
	 * Parses a US medium-style date (abbreviated month, day, comma, year) and returns
	 * Date.toString(). When parsing fails it returns getDate() instead, so the output format
	 * differs between success and failure.
	 */
	public static String convDate(String sDate) {
		DateFormat d = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM,Locale.US);
		Date myDate=null;
		try {
			myDate=d.parse(sDate);
		} catch (ParseException ex) {
			System.out.println("UNG\u2039LTIGES DATUM bei convDate: "+sDate+"\nEs wird das heutige Datum verwendet!");
			ex.printStackTrace();
			return getDate();
		}
		return myDate.toString();
	}

	/**
	 * The start directory is s[0] if given, otherwise the stored LOAD_DIR. The absolute path of
	 * the chosen file, not its directory, is saved back as LOAD_DIR. JFileChooser falls back to a
	 * file's parent when given a non-directory. Cancel or error returns null.
	 */
	public static File getSingleFile(Component c, String...s) {
		int i=0;
		JFileChooser fc = null;
		String path=null;
		
		if (s.length==0) {
			path=getPreference(LOAD_DIR);
		} else {
			path=s[0];
		}
		
		fc=new JFileChooser();
		fc.setAcceptAllFileFilterUsed(false);
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		
		//Add custom file filter.
		fc.setFileFilter(new FileFilter() {
			@Override
			public boolean accept(File f) {
				boolean b=false;
				// Directories must pass the filter, or the user could not navigate into them.
				if (f.isDirectory()) {
					b=true;
				} else if (f.getName().toLowerCase().endsWith(".wpx")) {
					b=true;
				}
				return b;
			}
			@Override
			public String getDescription() {
					return "Westaflex-Projektdatei (*.wpx)";
				}
		});
		
		if (path!=null) {
			fc.setCurrentDirectory(new File(path));
		}
		
		i=fc.showOpenDialog(c);
		if (i==JFileChooser.APPROVE_OPTION) {
			setPreference(LOAD_DIR, fc.getSelectedFile().getAbsolutePath());
			return fc.getSelectedFile();
		} else {
			return null;
		}
	}

	/**
	 * s[0] is the start directory and s[1] is the filter description. The accepted suffix is taken
	 * from that description, so it must end in a lowercase four-character suffix followed by ")".
	 */
	public static File saveSingleFile(Component c, String...s) {
		int i=0;
		JFileChooser fc = null;
		String path=s.length>0?s[0]:"";
		final String filter=s.length>1?s[1]:"Westaflex-Projektdatei (*.wpx)";
		fc=new JFileChooser();
		fc.setAcceptAllFileFilterUsed(false);
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		
		fc.setFileFilter(new FileFilter() {
			@Override
			public boolean accept(File f) {
				boolean b=false;
				// the suffix is taken from the description, e.g. "(*.wpx)" -> ".wpx"
				String suffix=filter.substring(filter.length()-5,filter.length()-1);
				if (f.isDirectory()) {
					b=true;
				} else if (f.getName().toLowerCase().endsWith(suffix)) {
					b=true;
				}
				return b;
			}
			@Override
			public String getDescription() {
				return filter;
				}
		});
		
		if (path!=null) {
			fc.setCurrentDirectory(new File(path));
		}
		
		// Returns the file as typed; no suffix is appended.
		i=fc.showSaveDialog(c);
		if (i==JFileChooser.APPROVE_OPTION) {
			return fc.getSelectedFile();
		} else {
			return null;
		}
	}
	
	/**
	 * Opening a FileOutputStream truncates an existing destination, and transferFrom then copies
	 * source.size() bytes from position 0. Both channels are closed in finally, even if the
	 * transfer throws.
	 */
	public static void copyFile(File sourceFile, File destFile) throws IOException {
		System.out.println("destFile = "+destFile.getAbsolutePath());
		if(!destFile.exists()) {
			destFile.createNewFile();
		}
		FileChannel source = null;
		FileChannel destination = null;
		
		try {
			source = new FileInputStream(sourceFile).getChannel();
			destination = new FileOutputStream(destFile).getChannel();
			destination.transferFrom(source, 0, source.size());
		}
		finally {
			if(source != null) {
				source.close();
			}
			if(destination != null) {
				destination.close();
			}
		}
	}
	
	/**
	 * If the destination is an existing plain file, it is renamed with a ".bck" suffix and a
	 * directory is made in its place. mkdir does not create missing parents, so the destination's
	 * parent must already exist. Subdirectories are copied by recursion.
	 */
	public static void copyDirectory(File sourceDir, File destDir) throws IOException {
		System.out.println("sourcedir = "+sourceDir.getAbsolutePath()+" destDir = "+destDir.getAbsolutePath());
		if(!destDir.isDirectory()) {
			if (destDir.exists()) {
				destDir.renameTo(new File(destDir.getAbsolutePath()+".bck"));
			}
			destDir.mkdir();
		}
		
		File[] children = sourceDir.listFiles();
		
		for (File sourceChild : children) {
			String name = sourceChild.getName();
			File destChild = new File(destDir, name);
			if(sourceChild.isDirectory()) {
				copyDirectory(sourceChild, destChild);
			} else {
				copyFile(sourceChild, destChild);
			}
		}
	}
	
	/**
	 * Children are deleted first because File.delete fails on a non-empty directory. The results
	 * for the children are ignored; only the top resource's result is returned.
	 */
	public static boolean delete(File resource) throws IOException {
		if(resource.isDirectory()) {
			File[] childFiles = resource.listFiles();
			for(File child : childFiles) {
				delete(child);
			}
		}
		
		return resource.delete();
	}
	

	/**
	 * message[0] is the body; the optional message[1] must be a String and replaces the default
	 * title. At least one argument is required.
	 */
	public static void msgbox(Object...message) {
		String title="Information";
		if (message.length>1) {
			title=(String)message[1];
		}
		JOptionPane.showMessageDialog(null, message[0], title, JOptionPane.INFORMATION_MESSAGE);		
	}

	public static void errbox(Object...message) {
		String title="Fehler";
		if (message.length>1) {
			title=(String)message[1];
		}
		JOptionPane.showMessageDialog(null, message[0], title, JOptionPane.ERROR_MESSAGE);		
	}
	
	/**
	 * Returns YES, NO or CANCEL as the OPTION_* constants. Closing the window returns
	 * JOptionPane.CLOSED_OPTION, which matches none of them.
	 */
	public static int askbox(Object...message) {
		String title="Frage";
		if (message.length>1) {
			title=(String)message[1];
		}
		return JOptionPane.showConfirmDialog(null, message[0], title, JOptionPane.YES_NO_CANCEL_OPTION);
	}
	
	
	/**
	 * Shows a question, then displays true or false depending on whether Cancel was chosen.
	 */
	public static void main(String[] args) {
		Tools.msgbox(OPTION_CANCEL==Tools.askbox("hallo","moin"));
		
	}

	/**
	 * new File(URI) accepts only absolute file: URIs.
	 */
	public static File searchFile(URI uri, String find) {
		File f = new File(uri);
		if (f.exists()) {
			return searchFile(f, find);
		} else {
			return null;
		}
	}
	
	/**
	 * Accepts a File or a String path; any other type throws ClassCastException. It returns the
	 * first hit in the order used by searchFiles.
	 */
	public static File searchFile(Object dir, String find) {
		File f=null;
		File ret=null;
		if (dir instanceof File) {
			f=(File)dir;
		} else {
			f=new File((String)dir);
		}
		if (f.exists() && f.isDirectory()) {
			ArrayList<File> al=searchFiles(f, find);
			if (al!=null && al.size()>0) {
				ret=al.get(0);
			}
		}
		return ret;
	}
	
	/**
	 * Matches file and directory names case-insensitively. A matching directory is added before
	 * the matches found inside it. When listFiles returns null, the result is an empty list.
	 */
	public static ArrayList<File> searchFiles(File dir, String find) {
		File[] files = dir.listFiles();
		ArrayList<File> matches = new ArrayList<File>();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].getName().equalsIgnoreCase(find)) {
					matches.add(files[i]);
				}
				if (files[i].isDirectory()) {
					matches.addAll(searchFiles(files[i], find));
				}
			}
		}
		return matches;
	}
	
	
}
