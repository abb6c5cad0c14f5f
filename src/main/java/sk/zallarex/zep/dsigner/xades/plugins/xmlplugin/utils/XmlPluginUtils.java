/*
 * Copies an input stream into a file at the given path, one byte at a time, creating or
 * overwriting the file, then closes both streams.
 */
package sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.utils;

import java.io.FileOutputStream;
import java.io.InputStream;

public class XmlPluginUtils {
	
	public static void saveDataToFile(String path, InputStream dataStream) throws Exception {
		// ulozenie suboru
		FileOutputStream streamOut = new FileOutputStream(path);
		int c;
		while ((c = dataStream.read()) != -1) 
			streamOut.write(c);
		dataStream.close();
		streamOut.flush();
		streamOut.close();
	}
	
}
