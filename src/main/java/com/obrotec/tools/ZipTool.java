/*
 * A single shared instance unpacks zip archives into a directory and packs a directory into a zip
 * file beside it. unzip(String) derives the target directory from the archive name and delegates
 * to the two-argument form. zip walks the directory tree through addEntries. The instance holds
 * only a constant; buffers and streams are local to each call.
 */
package com.obrotec.tools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** Hilfsanwendung mit Verwendung des Singleton-Patterns
 */
public class ZipTool {
	/**
	 * Chunk size for every read and write, and for the output buffer.
	 */
	final int BUFFER = 2048;
	
	private ZipTool() {}

	//Ein geschachtelter Helfer:
	private static class LazyHolder {
		/**
		 * The JVM initializes LazyHolder on the first getInstance call, and class initialization
		 * creates exactly one instance.
		 */
		private static ZipTool instance = new ZipTool();
	}

	public static ZipTool getInstance() { return LazyHolder.instance; }

	/**
	 * Extracts into a directory named after the file without its extension. Returns false when
	 * the file is missing or extraction fails.
	 */
	public boolean unzip(String filename) {
		File f=new File(filename);
		if (f.exists()) {
			// makeDirFromFile creates the target directory before extraction starts.
			return unzip(filename, makeDirFromFile(f).getAbsolutePath());
		} else {
			return false;
		}
	}
	
	public boolean unzip(String filename,String newDirName) {
		BufferedOutputStream dest = null;
	    ZipInputStream zis = null;
		File dir = null;
		File tarDir = null;

		try {
		    dir = new File(filename);

		    if (dir.exists()){
		    	tarDir = new File(newDirName);
				
		    	zis = new ZipInputStream(
		    			new BufferedInputStream(
		    					new FileInputStream(filename)));
		    	ZipEntry entry;
		    	while((entry = zis.getNextEntry()) != null) {
		    		System.out.println("Extracting: " +entry);
		    		byte data[] = new byte[BUFFER];
		    		// The target path is the target directory plus the entry name as stored in the
		    		// archive.
		    		String targetFileName=tarDir.getAbsolutePath() + File.separator + entry.getName();
		    		// skip entries that would end up outside the target directory
		    		if (!new File(targetFileName).getCanonicalPath().startsWith(tarDir.getCanonicalPath() + File.separator)) {
		    			continue;
		    		}
		    		// Parents are cut at the last '/'. A directory entry ends in '/', so
		    		// "/out/a/b/" creates "/out/a/b" itself.
		    		if (targetFileName.contains("/")){
		    			dir=new File(targetFileName.substring(0, targetFileName.lastIndexOf('/')));
		    			if(!dir.exists()){
		    				dir.mkdirs();
		    			}
		    		}
		    		// Only file entries produce output. read returns -1 at the end of the current
		    		// entry, not the end of the archive.
		    		if(!entry.isDirectory()) {
		    			FileOutputStream fos = new FileOutputStream(targetFileName);
		    			dest  = new BufferedOutputStream(fos, BUFFER);
		    			int count;
		    			while ((count = zis.read(data, 0, BUFFER)) != -1) {
		    				dest.write(data, 0, count);
		    			}
		    			dest.flush();
		    			dest.close();
		    		}
		    	}
		    	zis.close();
		    }
		    else {
		    	System.err.println("Datei "+ filename +" nicht gefunden.");
		    }
		}
		catch(Exception e) {
			e.printStackTrace();
			return false;
		}
		finally {
			try {
				if (dest != null) {
					dest.close();
				}
				if (zis != null) {
					zis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return true;
	}

	/**
	 * Packs the directory into a zip file beside it, named after it, with entry names relative to
	 * it. Returns false when the directory is missing or packing fails.
	 */
	public boolean zip(String dirname) {
		// The archive is written beside the directory, so /data/proj becomes /data/proj.zip.
		ZipOutputStream zos = null;
		File dir = new File(dirname);

		if (!dir.isDirectory()) {
			System.err.println("Verzeichnis "+ dirname +" nicht gefunden.");
			return false;
		}
		try {
			zos = new ZipOutputStream(
					new BufferedOutputStream(
							new FileOutputStream(dir.getAbsolutePath() + ".zip")));
			// An empty prefix makes every entry name relative to the packed directory.
			addEntries(zos, dir, "");
			zos.close();
		}
		catch(Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Adds every file and directory under dir, depth first; directory entries end in '/'.
	 */
	private void addEntries(ZipOutputStream zos, File dir, String prefix) throws IOException {
		byte data[] = new byte[BUFFER];
		for (File f : dir.listFiles()) {
			// Names build up through the recursion: directory "sub" gives "sub/", and a.txt inside
			// it gives "sub/a.txt".
			String name = prefix + f.getName() + (f.isDirectory() ? "/" : "");
			System.out.println("Adding: " + name);
			zos.putNextEntry(new ZipEntry(name));
			if (f.isDirectory()) {
				// A directory entry carries no data, so it is closed before recursing.
				zos.closeEntry();
				addEntries(zos, f, name);
			} else {
				BufferedInputStream origin = new BufferedInputStream(new FileInputStream(f), BUFFER);
				int count;
				while ((count = origin.read(data, 0, BUFFER)) != -1) {
					zos.write(data, 0, count);
				}
				origin.close();
				zos.closeEntry();
			}
		}
	}

	/**
	 * Cuts the name at the last '.', so "/data/x.zip" becomes "/data/x". A name without a dot gets
	 * "_" appended, so "/data/x" becomes "/data/x_" and the directory never collides with the
	 * archive. An existing directory is reused.
	 */
	private File makeDirFromFile(File f) {
		String fileName=f.getAbsolutePath();
		File file=null;
		if (f.getName().contains(".")) {
			file = new File(fileName.substring(0,fileName.lastIndexOf(".")));
		} else {
			file = new File(fileName+"_");				
		}
		if (!file.exists()) {
			file.mkdir();
		}
		return file;
	}

}
