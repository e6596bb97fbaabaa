/*
 * Packs the folder with ZipTool, which writes the archive at the folder's path plus ".zip", the
 * name the unzip step then opens, so the search only sees what survived the round trip.
 */
import java.io.File;

import com.obrotec.tools.Tools;
import com.obrotec.tools.ZipTool;

/**
 * Packs the folder args[0], unpacks the archive into args[0]-kopie and prints what
 * Tools.searchFiles finds there for the name args[1].
 */
public class PackAndSearch {
	public static void main(String[] args) {
		File folder = new File(args[0]).getAbsoluteFile();
		File copy = new File(folder.getPath() + "-kopie");
		ZipTool.getInstance().zip(folder.getPath());
		ZipTool.getInstance().unzip(folder.getPath() + ".zip", copy.getPath());
		for (File found : Tools.searchFiles(copy, args[1])) {
			System.out.println(found.getPath());
		}
	}
}
