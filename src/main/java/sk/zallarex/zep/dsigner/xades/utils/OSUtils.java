package sk.zallarex.zep.dsigner.xades.utils;

import java.util.Enumeration;
import java.util.Properties;

import sk.zallarex.zep.dsigner.xades.objects.Lang;

/** Zoznam pomocnych funkcii pre pracu s operacnym systemom */
public class OSUtils {
	/** Atribut uchovava objekt s informaciami o systeme */
	private static SystemInformation sysInfo = null;
	
	/** Funkcia vrati aktualny operacny system
	 * 
	 * @return aktualny operacny system */
	public static OperatingSystem getCurrentOS() {
		String os = System.getProperty("os.name");
        
        return getOSFromString(os);
	}
	
	/** Funkcia vrati nazov aktualneho operacneho systemu
	 * 
	 * @return nazov aktualneho operacneho systemu */
	public static String getCurrentOSString() {
        OperatingSystem os = getCurrentOS();
		
        if(OperatingSystem.WINDOWS.equals(os)) {
        	return "Windows";
        }
        else if(OperatingSystem.LINUX.equals(os)) {
        	return "Linux";
        }
        else if(OperatingSystem.MAC.equals(os)) {
        	return "Mac OS X";
        }
        else {
        	// Unknown systems get a localized label, unlike the fixed names above.
        	return Lang.getText("neznamy");
        }
	}
	
	/** Pretransformuje operacny system z textovej reprezentacie do enumu
	 * 
	 * @param os - operacny system ako textovy navzov
	 * @return enum s operacnym systemom
	 */
	public static OperatingSystem getOSFromString(String os) {
		// Matching is on substrings in this order, so "Mac OS X" is MAC and "Windows 10" is
		// WINDOWS; unrecognised names give OTHER.
		if (os.toLowerCase().indexOf("windows") != -1) {
			return OperatingSystem.WINDOWS;
        }
        else if (os.toLowerCase().indexOf("linux") != -1) {
        	return OperatingSystem.LINUX;
        }
        else if (os.toLowerCase().indexOf("mac") != -1) {
            return OperatingSystem.MAC;
        }
        else {
        	return OperatingSystem.OTHER;
        }
	}
	
	/** Funkcia vrati minornu verziu java systemu
	 * 
	 * @return minorna verzia java systemu */
	public static int getJavaVersionMinor() {
		// 1.8.0_201
		// 9.0.4
		String[] arg = System.getProperty("java.version").split("_");
		// "1.8.0_201" gives 8, "9.0.4" gives 0 and "11" gives -1 because there is no second part.
		arg = arg[0].split("\\.");
		
		if(arg.length < 2) {
			return -1;
		}
		
		try {
			// A non-numeric second part, for example in early-access strings, returns -1 instead
			// of throwing.
			return Integer.parseInt(arg[1]);
		}
		catch(NumberFormatException e) {
			return -1;
		}
	}	
	
	/** Funkcia vrati cislo update verzie java systemu
	 * 
	 * @return cislo update verzie java systemu */
	public static int getJavaVersionUpdate() {
		// 1.8.0_201
		// 1.9.0
		String[] arg = System.getProperty("java.version").split("_");
		
		// Only the old "1.x.0_NN" format has an update number; "1.8.0_201" gives 201, newer
		// formats give -1.
		if(arg.length != 2) {
			return -1;
		}
		
		try {
			return Integer.parseInt(arg[1]);
		}
		catch(NumberFormatException e) {
			return -1;
		}
	}		
	
	/** Funkcia zisti, ci sa aplikacia spusta na niektorej zo starsich verzii
     * systemu Windows ( WinXP,2000 ...).
     *
     * @return <code>true</code> - je to Win Xp,2000...<br>
     *         <code>false</code> - je to akykolvek iny system
     */
    public static boolean isOlderWindows() {
    	String os = System.getProperty("os.name");
    	
        // Only an exact name matches; "Windows 95" is also compared ignoring case.
        if ( os.equals( "Windows XP" ) ||
             os.equals( "Windows 2000" ) ||
             os.equals( "Windows NT" ) ||
             os.equals( "Windows ME" ) ||
             os.equals( "Windows 98" ) ||
             os.equalsIgnoreCase( "Windows 95" ) ) {
    		return true;
    	}
    	
    	return false;
    }
    
	/** Funkcia vrati informacie o systeme ako napr. system properties
	 * 
	 * @return informacie o systeme */
	public static SystemInformation getSystemInformation() {
		// Built lazily and kept, so later changes to system properties are not reflected; without
		// synchronization two threads may each build it.
		if(sysInfo == null) {
			SystemInformation info = new SystemInformation();
			
			try {
				Properties props = System.getProperties();
				
				for(Enumeration<?> e = props.propertyNames();e.hasMoreElements();) {
					String name = (String) e.nextElement();
					String value = props.getProperty(name);
					
					info.getProperties().put(name, value);
				}
			}
			catch (Throwable e) {}
			sysInfo = info;
		}
		
		return sysInfo;
	}	
}
