package sk.zallarex.zep.dsigner.xades.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Zoznam pomocnych funkcii pre pracu s suborom */
public class FileUtils {
    private static final String SHORT_PATH_PATTERN_WINDOWS = "%.+?%";
    private static final String SHORT_PATH_PATTERN_LINUX = "\\$[^/ ]+";
	
	/** Funkcia vrati priponu od papametra
	 * 
	 * @param name - nazov suboru
	 * @return pripona bez bodky */
	public static String getExtension(String name) {
		String ext = "";
		
		// A dot at index 0 (".profile") or as the last character yields no extension; "a.tar.gz"
		// gives "gz".
		int i = name.lastIndexOf('.');
		// Both bounds are needed: i > 0 skips names that only start with a dot, and the upper
		// bound avoids an empty extension for "name.".
		if (i > 0 &&  i < name.length() - 1) {
			ext = name.substring(i+1);
		}
		
		return ext;
	}

	/** Funkcia vrati priponu od papametra
	 * 
	 * @param f - subor
	 * @return pripona bez bodky */
	public static String getExtension(File f) {
		String ext = "";
		String name = f.getName();
		
		int i = name.lastIndexOf('.');
		if (i > 0 &&  i < name.length() - 1) {
			ext = name.substring(i+1);
		}
		
		return ext;
	}	
	
	/** Funkcia vrati vsetky subory s danou priponou, ktore sa nachadzaju priamo v danom adresari.
	 * Podadresare sa neprehladavaju.
	 * 
	 * @param directoryPath cesta k adresaru, v ktorom sa ma hladat
	 * @param extension pripona
	 * @return zoznam subora, nemoze vratit null */
	public static List<File> getFilesFromDirectory(String directoryPath,String extension) {
		List<File> files = new ArrayList<File>();
		File directory = new File(directoryPath);
		
		// A missing directory gives an empty list rather than an error, so callers never get null.
		if(!directory.exists()) {
			return files;
		}
		
		// listFiles() returns null when the path exists but is not a readable directory, which
		// would throw here.
		for(File file:directory.listFiles()) {
				
			// The comparison ignores case, so "XML" matches "xml"; the extension argument is
			// expected without the dot.
			if(file.isFile() && (getExtension(file).toUpperCase()).equals(extension.toUpperCase())) {
				files.add(file);
			}
		}
		
		return files;
	}
	
	/** Funkcia otestuje, ci dany subor existuje
	 * 
	 * @param filePath cesta k suboru
	 * @return True ak dany subor existuje, inak FALSE */
	public static boolean checkIfFileExists(String filePath) {
		File file = new File(filePath);
		
		// isFile() already implies existence, so a directory path returns false.
		if(file.isFile() && file.exists()) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/** Funkcia nahrad v retazci $HOME a v systeme Microsoft Windows aj ine premenne prostredia (%...%) za prislusny retazec
	 * 
	 * @param path retazec, v ktorom chcme nahrad premenne prostredia za ich hodnotu
	 * @return Vysledny retazec */
	public static String replaceShortPaths(String path) {
        // Only the OS family decides the syntax; OTHER leaves the path unchanged.
        switch (OSUtils.getCurrentOS()) {
            case WINDOWS:
                Pattern pattern = Pattern.compile(SHORT_PATH_PATTERN_WINDOWS);
                Matcher matcher = pattern.matcher(path);

                while (matcher.find()) {
                    String s = matcher.group();

                    // Strips the surrounding percent signs, e.g. "%APPDATA%" gives the key
                    // "APPDATA".
                    String envVariableKey = s.substring(1, s.length() - 1);
                    String envVariableValue = System.getenv(envVariableKey);

                    // Unknown or empty variables stay in the path unchanged.
                    if (envVariableValue != null && !envVariableValue.isEmpty()) {
                        // v systeme Windows musime escapovat spatne lomitko
                        envVariableValue = envVariableValue.replaceAll("\\\\", "\\\\\\\\");
                        // The match is quoted so characters inside the variable token are taken
                        // literally rather than as regex syntax.
                        path = path.replaceAll(Pattern.quote(s), envVariableValue);
                    }
                }

                break;
            case LINUX:
                if (System.getenv("HOME") != null) {
                    // Case-insensitive, so "$home" is replaced too; quoteReplacement keeps "$" or
                    // "\" in the value literal.
                    path = path.replaceAll("(?i)\\$HOME", Matcher.quoteReplacement(System.getenv("HOME")));
                }
                break;
            case MAC:
                if (System.getenv("HOME") != null) {
                    path = path.replaceAll("(?i)\\$HOME", Matcher.quoteReplacement(System.getenv("HOME")));
                }
                break;
        }

        return path;
	}
	
	/** Funkcia rekurzivne skopiruje obsah zdrojoveho adresara do destinacneho
	 * 
	 * @param srcDir zdrojovy adresar
	 * @param destDir destinacny adresar
	 * @throws IOException pri nepodareni kopirovania adresara */
    public static void copyDirectory(File srcDir, File destDir) throws IOException {
    	
    	//ak je to adresar, tak vytvorime nasledovne subory/adresare
        if (srcDir.isDirectory()) {
           //ak cielovy adresar neexistuje, tak ho vytvorime
           if (!destDir.exists()) {
               // The mkdir result is not checked; if creation fails, the later copy into it
               // throws.
               destDir.mkdir();
           }
           
           String[] files = srcDir.list();
           
           // list() returns null on an I/O error or missing permissions, so this is reported as an
           // IOException.
           if(files == null) {
        	   throw new IOException("Chyba pri citani zdrojoveho adresara");
           }

           //prechadzame rekurzivne obsahom
           for (String fileName : files) {
              File srcFile = new File(srcDir, fileName);
              File destFile = new File(destDir, fileName);

              // Each entry recurses, so files and subdirectories take the same path and the tree
              // is copied in depth.
              copyDirectory(srcFile,destFile);
           }
        }
        else{
           //toto je subor, nakopirujeme ho
           InputStream in = new FileInputStream(srcDir);
           OutputStream out = new FileOutputStream(destDir);

           byte[] buffer = new byte[1024];

           int length;
           // read() returns -1 at end of stream; a return of 0 cannot happen with a non-empty
           // buffer, so "> 0" ends only at end of file.
           while ((length = in.read(buffer)) > 0) {
              out.write(buffer, 0, length);
           }

           // The streams are closed only on success; an exception in the loop leaves them open.
           in.close();
           out.close();
        }
    }		
}
