package sk.zallarex.zep.dsigner.xades.utils;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.swing.SwingUtilities;

import org.apache.xml.security.utils.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sk.zallarex.zep.dsigner.xades.DSignerConstants;
import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.plugin.IDataObject;
import sk.zallarex.zep.dsigner.xades.sic.ErrorDialog;
import sk.zallarex.zep.dsigner.xades.sic.WindowLocator;
import sk.zallarex.zep.dsigner.xades.sic.utils.UIUtils;
import sk.zallarex.zep.dsigner.xades.utils.keystore.KeyStoreManager;

/**
 * Pomocne, univerzalne metody
 */
public class DSignerUtils {

	/** Formatovaci retazec string pre casovu peciatku (SigningTime) */
	final public static String SIGNING_TIME_FORMAT = "dd.MM.yyyy HH:mm:ss";

	/** Pattern pre format casovej peciatky (SigningTime) */
	public static final Pattern DATE_TIME_PATTERN =
	Pattern.compile("^[0-9]{1,2}\\.[0-9]{1,2}\\.[0-9]{4} [0-9]{1,2}:[0-9]{1,2}:[0-9]{1,2}$");
	
	final static Logger LOG = LoggerFactory.getLogger(DSignerUtils.class);	



	/**
	 * Vrati vypis stack trace zo zadanej vynimky
	 * 
	 * @param throwable Vynimka
	 * @return Vypis stack trace
	 */
	public static String getStackTrace(Throwable throwable) {
	    StringWriter writer = new StringWriter();
	    PrintWriter printWriter = new PrintWriter(writer);
	    // The stack trace is written into the in-memory writer rather than to stderr, so the
	    // caller receives it as text.
	    throwable.printStackTrace(printWriter);
	    printWriter.flush();
	    writer.flush();
	    return writer.toString();
	}



	/**
	 * Precita binarny subor do byte[]
	 * @param file subor
	 * @return subor ako pole bajtov
	 * @throws IOException
	 */
	public static byte[] getBytesFromFile(File file) throws IOException {
		InputStream is = new FileInputStream(file);
		long length = file.length();
		// A byte array is indexed by int, so a file longer than Integer.MAX_VALUE cannot be held
		// and is rejected before allocation.
		if (length > Integer.MAX_VALUE) {
			throw new IOException(Lang.getText("prilisVelkySubor") + file.getName());
		}

		byte[] bytes = new byte[(int) length];
		int offset = 0;
		int numRead  =0;
		
		// read may return fewer bytes than requested, so the loop keeps going until the buffer is
		// full or read returns -1 at end of stream.
		while ((offset < bytes.length) && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
		    offset += numRead;
		}

		// Check whether the whole file was read
		if (offset < bytes.length) {
		    throw new IOException(Lang.getText("nepodariloSaNacitatSubor") + " " + file.getName());
		}

		is.close();
		return bytes;
	}

	
	
    /**
     * Odstrani rzp_rfc sutvary z textu
     * @param rfcRawStr
     * @return
     */
    public static String getPropertyStr(String rfcRawStr) {
        String result = new String(rfcRawStr);
        // Matches uppercase attribute prefixes such as "CN=" or "O=", so "CN=Name, O=Org" becomes
        // "Name, Org".
        Pattern pattern = Pattern.compile("([A-Z\\.0-9]+\\=)");
        Matcher matcher = pattern.matcher(rfcRawStr);

        while (matcher.find()) {
            String strToFilter = matcher.group();
            // Each match is passed to replaceAll as a regular expression, so the '.' a match may
            // contain matches any character.
            result = replaceString(new StringBuffer(result), strToFilter, "");
        }
        
        return result;
    }

    
    
    
   
	/**
	 * Ziska zo subject z certifikatu CN
	 * @param rfcRawStr
	 * @param propertyName
	 * @return
	 */
	public static String getNamedPropertyStr(String rfcRawStr, String propertyName){
	      
		try{
			// The string must be a parseable RFC 2253 name. On a parse error the exception is
			// logged and the whole input is returned.
			LdapName ln = new LdapName(rfcRawStr);		
			// propertyName is not read; the first RDN of type CN, compared case-insensitively, is
			// the one returned.
			for(Rdn rdn: ln.getRdns())
				if ("CN".equalsIgnoreCase(rdn.getType())){	
					return (String)rdn.getValue();
		        }
		}
		catch(Exception e){
			LOG.error("Chyba pri ziskavani property",e);
		}

		
	    // This is also the result when no CN is present, so callers cannot tell "no CN" apart from
	    // a name that was returned unchanged.
	    return rfcRawStr;	
	}
    
    
    
    
    
    
    /**
     * Nahradi substring v danom stringu
     * 
     * @param origStr Zdrojovy string
     * @param strToRepl String, ktory treba nahradit
     * @param replStr Nahradzujuci string
     * @return Vysledny string
     */
    public static String replaceString(StringBuffer origStr, String strToRepl, String replStr) {
        // strToRepl is a regular expression and replStr a replacement pattern, so '$' and '\' in
        // them have special meaning.
        return origStr == null ? null : origStr.toString().replaceAll(strToRepl, replStr);
    }
    
    
    
    
    
    /**
     * Uklada data zo streamu do suboru
     * @param path
     * @param dataStream
     * @throws Exception
     */
    public static void saveDataToFile(String path, InputStream dataStream) throws Exception {

      	// Copies one byte per call. Both streams are closed only on the normal path.
      	FileOutputStream streamOut = new FileOutputStream(path);
        int c;
        while ((c = dataStream.read()) != -1) {
          streamOut.write(c);
        }
        dataStream.close();

        streamOut.flush();
        streamOut.close();           
    }    


    
    
    /**
     * Formatuje datum podla ISO8601
     * @param cal
     * @return
     */
    public static String formatISO8601(Calendar cal) { 
        // Pattern pieces: {0} is the local date-time, {1} the signed two-digit hour offset, and
        // {2} the minutes. Example: "2020-01-01T10:00:00+01:30".
        MessageFormat iso8601 = new MessageFormat("{0,time}{1,number,+00;-00}:{2,number,00}"); 
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"); 
        // The time is printed in the calendar's own zone so that it agrees with the offset
        // appended after it.
        df.setTimeZone(cal.getTimeZone()); 

        iso8601.setFormat(0, df);

        // The DST offset is added to the raw zone offset. Example: CET in summer is 3600000 +
        // 3600000 ms, which gives 120 minutes and "+02:00".
        long zoneOff = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET); 
        zoneOff /= ( 60 * 1000); // convert to minutes 

        int zoneHrs = (int)(zoneOff / 60); 
        int zoneMins = (int)(zoneOff % 60); 
        // The sign is carried by the hour part only. For -330 minutes, the hours are -5 and the
        // minutes 30, giving "-05:30".
        if (zoneMins < 0) 
            zoneMins = -zoneMins; 

        return iso8601.format(new Object[] { 
            cal.getTime(), new Integer(zoneHrs), new Integer(zoneMins) 
        }); 
    } 

    
    
    /**
     * Parsuje casovu peciatku (SigningTime) z formatu 'dd.MM.yyyy HH:mm:ss'
     * @param input
     * @return
     */
    public static Calendar parseSigningTime(String input){

    	if(input==null || input.isEmpty())
            return null;
    	
    	// The regex rejects text the format would otherwise accept loosely, such as extra trailing
    	// characters. Parse then validates the ranges.
    	Matcher m = DATE_TIME_PATTERN.matcher(input);
    	if(!m.matches())
    		return null;    	
    	
    	SimpleDateFormat sdf = new SimpleDateFormat(SIGNING_TIME_FORMAT);
    	// With non-lenient parsing, values such as "32.01.2020" fail instead of rolling over into
    	// the next month.
    	sdf.setLenient(false);
    	
    	try{

    		Date d = sdf.parse(input);
    		// The result uses the default time zone, the same zone in which the text was parsed.
    		Calendar cal = Calendar.getInstance();
    		cal.setTimeInMillis(d.getTime());
    		
    		return cal;	    		 
    	} 
    	catch (ParseException e) {
    		LOG.error("Chyba pri parsovani SigningTime", e);
		}    

    	  return null;
    }    
    
    
    
    /**
     * Vrati aktualny system time formatovany SIGNING_TIME_FORMAT format
     * @return
     */
	public static String getSystemTimeFormatted(){
		return getSigningTime(System.currentTimeMillis());
    }    
	
	
    
    /**
     * Vrati systemovy datum a cas vo formate SIGNING_TIME_FORMAT z Milis
     * @param milis
     * @return 
     */
	public static String getSigningTime(Long milis){

        // Uses the JVM default time zone. A new formatter is made on every call because
        // SimpleDateFormat is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat(SIGNING_TIME_FORMAT);
        return sdf.format(new Date(milis));
	}
	
	
	
    /**
     * Vrati datum a cas vo formate SIGNING_TIME_FORMAT z kalendara
     * @param cal
     * @return
     */
	public static String getSigningTime(Calendar cal){
		if (cal == null)
			return null;
	
        SimpleDateFormat sdf = new SimpleDateFormat(SIGNING_TIME_FORMAT);
        return sdf.format(cal.getTime());
	}
	

	
	
    /**
     * Nadje entry v mape podla hodnoty <V>
     * @param map
     * @param value
     * @return
     */
    public static <K,V> Map.Entry<K, V> mapFindByValue(Map<K,V> map, Object value) {
        for (Map.Entry<K, V> entry: map.entrySet()) {
            // Returns the first match in the map's iteration order. A null value in the map causes
            // a NullPointerException here.
            if(entry.getValue().equals(value))
                return entry;
        }
        
        return null;
    }

    
    
    /**
     * Ak je string null, majcult je blank string
     * @param s
     * @return
     */
	public static boolean isBlank(Object s) {
		// Any object counts as blank when its toString() is empty or whitespace only, for example
		// "  \t".
		if( s == null || s.toString().matches("\\s*"))
		    return true;
		else
		    return false;		 
	}  
	
	
	
	/**
	 * Ak neexistuje priecinok v systeme, pokusi sa ho vytvorit.
	 * @param aTargetDir String priecinok
	 */
    public static void ensureTargetDirectoryExists(String aTargetDir) {
        
    	File directory = new File(aTargetDir);
        if (! directory.exists()){
        	// The result of mkdirs is ignored, so a failure to create the directory is not
        	// reported here.
        	directory.mkdirs();
        }
    }
	
    
    
    
    /**
     * Komprimuje pole bajtov metodou GZIP. Vysledny string je v kodovani ISO-8859-1
     * @param bytes
     * @return
     * @throws IOException
     */
	public static String compressGZip(byte[] bytes) throws IOException{		
		
		if(bytes==null || bytes.length==0){
			// Empty or null input gives "", not a GZIP header.
			return "";
		}

		// zapis do vystupneho streamu
		ByteArrayOutputStream out = new ByteArrayOutputStream();   
		GZIPOutputStream gzip = new GZIPOutputStream(out);    
		gzip.write(bytes);    
		// close() finishes the deflater and writes the GZIP trailer. The buffer is read only after
		// this call, so the output is complete.
		gzip.close();    
		
		// skonvertuje na string
		return out.toString("ISO-8859-1");
	}
	
	
	
	/**
	 * Komprimuje dany retazec metodou gZIP a vysledok Base64 enkoduje.
	 * Vysledkom je nasledne binarny retazec.
	 * @param data
	 * @return 
	 * @throws IOException
	 */
	public static String compressGZipBase64(String data) throws IOException{
		
		if(data==null || data.isEmpty()){
			// Unlike compressGZip, empty input returns null here.
			return null;
		}		
		
		// retazec ako pole bajtov
		byte[] dataBytes = data.getBytes("UTF-8");
		
		// komprimuje
		String compressed = compressGZip(dataBytes);		
		
		// enkoduje
		return Base64.encode(compressed.getBytes("ISO-8859-1"));
	}	
	
	

	/**
	 * Komprimuje metodou gzip a vysledok base64-enkoduje
	 * @param data
	 * @return
	 */
	public static String compressGZipBase64(byte[] data) throws IOException{
		
		if(data==null || data.length==0){
			return null;
		}		
		
		// komprimuje
		String compressed = compressGZip(data);		
		
		// enkoduje
		return Base64.encode(compressed.getBytes("ISO-8859-1"));
	}	
	
	/**
     * Zobrazi chybovy dialog s informaciou pre pouzivatela (pouzije sa owner podla WindowLocatora)
     * @param message Informacia pre pouzivatela
     * @param exc Technicke data
     */
    public static void showError(String message, Throwable exc){
    	showError(null, message, exc);
    }    
    
    
    /**
     * Zobrazi chybovy dialog s informaciou pre pouzivatela
     * @param owner vlastnik okna
     * @param message Informacia pre pouzivatela
     */
    public static void showError(Component owner, String message){
    	showError(owner, message, null);
    }

	  /**
     * Zobrazi chybovy dialog s informaciou pre pouzivatela
     * @param owner vlastnik okna
     * @param message Informacia pre pouzivatela
     */
    public static void showErrorWithoutKeyStoreClose(Component owner, String message)
    {
     
        String techMessage = null;
        
        WindowLocator loc = new WindowLocator(owner);
        
    	Window o = loc.getOwner();
        // When no owner window is found, the component itself is used as the owner if it qualifies
        // as one.
        if (o == null && WindowLocator.canBeOwner(owner)) o = (Window) owner;
        
        ErrorDialog d = new ErrorDialog(o, message, techMessage, null);
        loc.setWindowLocation(d);
        d.showDialog();
    }
    
    
    
    /**
     * Zobrazi chybovy dialog s informaciou pre pouzivatela
     * @param owner vlastnik okna
     * @param message Informacia pre pouzivatela
     * @param exc Technicke data
     */
    public static void showError(Component owner, String message, Throwable exc)
    {
     
    	// Closes the key store before the dialog is shown. The variant without this step is
    	// showErrorWithoutKeyStoreClose.
    	KeyStoreManager.close(null);
     
        String techMessage = null;
        
        WindowLocator loc = new WindowLocator(owner);
        
    	Window o = loc.getOwner();
        if (o == null && WindowLocator.canBeOwner(owner)) o = (Window) owner;
        
        ErrorDialog d = new ErrorDialog(o, message, techMessage, exc);
        loc.setWindowLocation(d);
        d.showDialog();
    }
    
    
    
    /**
     * Vypise (loguje) co sa s danym nazvom vykonalo a ako dlho to trvalo
     * @param name
     * @param startTime
     */
    public static void printDuration(String name, long startTime)
    {
    	long endTime = System.currentTimeMillis();
    	LOG.info("Duration of "+String.valueOf(name)+": "
    			+NumberFormat.getNumberInstance(new Locale("sk")).format(endTime - startTime)+"ms");
    }



    /**
     * Invokuje runner synchronne v EDT. Odporucane pouzivat, potreba invokovat do AWT EDT
     * @param doRun
     */
    public static void swingInvokeAndWait(Runnable doRun)
    {
        // Runs directly on the EDT, because invokeAndWait called from the EDT would throw an
        // exception.
        if (SwingUtilities.isEventDispatchThread()) doRun.run();
        else
            try
            {
                SwingUtilities.invokeAndWait(doRun);
            }
            catch (InvocationTargetException e)
            {
    			LOG.error("Nastala chyba", e);
            	// An exception thrown by the task is rethrown unchecked, so the caller sees that
            	// the task failed.
            	throw new RuntimeException(e);
            }
            catch (InterruptedException e)
            {
            }
    }
    
    
    
    /**
     * Uprava stringu aby mohol byt vlozeny ako holy node v XML, napriklad ako list nodov v Manifest
     * @param string
     * @return
     */
    public static String escapeXmlString(String string) {
    	// '&' must be replaced first, otherwise the '&' in the entities added later would be
    	// escaped a second time.
    	string = string.replaceAll("&", "&amp;");
    	string = string.replaceAll("<", "&lt;");
    	string = string.replaceAll(">", "&gt;");
		return string;
	}
    
    
    
    /**
     * Uprava stringu pre pouzitie v atributoch XML.
     * @param string
     * @return
     */
    public static String escapeXmlAttrString(String string) {
    	
    	// The same ordering rule applies: '&' first. Quotes are escaped as well, so the value can
    	// go inside either kind of delimiter.
    	string = string.replaceAll("&", "&amp;");
    	string = string.replaceAll("<", "&lt;");
    	string = string.replaceAll(">", "&gt;");
    	string = string.replaceAll("\"", "&quot;");
    	string = string.replaceAll("'", "&apos;");
		return string;
	}



    /**
     * Vrati verziu aplikacie
     * @param clazz
     * @return
     */
	public static final String getImplementationVersion(Class<?> clazz)
	 {   
	   try {
	     String ver = clazz.getPackage().getImplementationVersion();
	     if (ver == null || ver.isEmpty()) {
	        // Fallback for when the package carries no version: find the manifest of the jar that
	        // contains this class.
	        String classPath = "/" + clazz.getName().replace('.', '/') + ".class";
	        URL url = clazz.getResource(classPath);
	        if (url == null) return "???";
	        String jarUrl = url.toString();
           if (!jarUrl.startsWith("jar:")) return "???";
           // In a "jar:file:/x.jar!/a/B.class" URL the part up to '!' names the jar, and the
           // manifest path is appended to it.
           int i = jarUrl.lastIndexOf("!");
	        if (i < 0) return "???";
           String manifestUrl = jarUrl.substring(0, i + 1) + "/META-INF/MANIFEST.MF" ;
	        InputStream is = new URL(manifestUrl).openStream();
	        try {
	            Manifest manifest = new Manifest(is);
	            Attributes attr = manifest.getMainAttributes();
	            // May return null if the manifest has no Implementation-Version attribute. "???"
	            // is returned only on the failure paths.
	            return attr.getValue("Implementation-Version");
	        } finally {
	             is.close();
	        }
	     } else {
	       return ver;
        }
	   } catch (Exception e) {
		      LOG.error("Nepodarilo sa vycitat verziu z manifestu", e);
	        return "???";
	   }
	 }
	
	
    /**
     * Zisti ci aktualne je spustene z appletu. Je to relevantne pri zavadzani Ok/Cancel okien, ktorych par sa nesmie predbehnut iny
     * @return true AK je true, spusti sa modelovo vzhladom na ostatne okna
     */
    public static boolean isApplet() {
	  if ( (WindowLocator.getRegisteredAppletWindows()!= null ) && (WindowLocator.getRegisteredAppletWindows().size()> 0) )
				return true;
				else return false;
	}
	
    
    
    
    /**
     * Overuje spravnost url v stringu
     * @param uriString
     * @return 
     */
    public static boolean isValidUri(String uriString){
    	if(isBlank(uriString)){
    		return false;
    	}
    	
    	try{
			// Only the syntax is checked; nothing is resolved or contacted.
			URI uri = new URI(uriString);
		}
    	catch (URISyntaxException e) {
			return false;
		}
    	
    	return true;
    }
    
    
    
    /**
     * Odstrani BOM
     * @param s
     * @return
     */
    public static String removeBOM(String s){
    	
    
    	if(s==null || s.length()==0){
    		return s;
    	}
    	else if( (int)s.charAt(0)==65279){
    		return s.substring(1);
    	}
    	else{
    		return s;
    	}
    }
    
    
    
    /**
     * Zakoduje string pre pouzitie v URI
     * @param s
     * @return
     */
    public static String encodeURI(String s){
    	
		return UriEncoder.encodeUriComponent(s, StandardCharsets.UTF_8, UriEncoder.Type.PATH);
    }
    
    
    
    /**
     * Vyparsuje nazov suboru z adresarovej cesty.
     * Cesta moze byt platformovo ukoncena (windows/linux/mac)
     * @param path
     * @return
     */
    public static String getFilenameFromPath(String path){
    	
    	if(path==null){
    		path = "";
    	}
    	else{
    		// normalizuje aktualnemu systemu
    		path = path.replace("/", DSignerConstants.FILE_SEPARATOR).replace("\\", DSignerConstants.FILE_SEPARATOR);    		
    	}
    	
    	
    	int index = path.lastIndexOf(DSignerConstants.FILE_SEPARATOR);
    	if(index!=-1){
    		return path.substring(index+1); // +1 aby to nemalo lomitko
    	}
    	else{
    		return path;
    	}
    }
    
    
    
    /**
     * Vrati XML bez deklaracie <?xml version="1.0" encoding="UTF-8"?>
     * @param xml
     * @return
     */
    public static String removeXmlDeclaration(String xml){
    	
    	// xml must not be null. The declaration is removed only when it appears at the very start,
    	// with no leading whitespace or BOM.
    	if(xml.startsWith("<?xml")){
    		// vymaze xml deklaraciu
    		
    		int i = xml.indexOf(">", 5);
    		if(i>=0){
    			xml = xml.substring(i+1);
    		}
    	}
    	
    	return xml;
    }
    
    
    

	/**
	 * Vracia v danej velkosti ico aplikacie
	 * @param iconSize
	 * @return
	 */
    public static BufferedImage getAppIcon(int iconSize){
    	BufferedImage image;
    	
    	if(iconSize<=0){
    		return null;
    	}
    	
    	int supportedSize = 0;
    	
    	// zisti ci ten size podporujeme
    	for(int i=0;i<DSignerConstants.SUPPORTED_APP_ICON_SIZES.length;i++){
    		// Example: with sizes {16, 32, 64}, a request for 20 loads 32 and then scales it down
    		// to 20.
    		if(DSignerConstants.SUPPORTED_APP_ICON_SIZES[i]>=iconSize){
    			supportedSize = DSignerConstants.SUPPORTED_APP_ICON_SIZES[i];
    			break;
    		}    		
    	}
    	
    	// ak nepodporujeme taku velkost (je vacsia ako najvacsia podporovana) tak pouzije najvacsiu podporovanu
    	if(supportedSize==0){
    		supportedSize = DSignerConstants.SUPPORTED_APP_ICON_SIZES[DSignerConstants.SUPPORTED_APP_ICON_SIZES.length-1];
    	}

    	Image img = UIUtils.createImage("sk/zallarex/zep/dsigner/xades/img/app_icon_"+supportedSize+".png");
		
		image = toBufferedImage(img,supportedSize);
    	
		if(!(iconSize==supportedSize)){
			// ak nie je velkost identicka, tak scaluje
			image = resizeImage(image,iconSize,iconSize);
		}
		
		return image;
    }



	/**
	 * Scaluje BufferedImage
	 * @param originalImage
	 * @param width
	 * @param height
	 * @return
	 */
    public static BufferedImage resizeImage(BufferedImage originalImage, int width, int height){
    	BufferedImage resizedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    	Graphics2D g = resizedImage.createGraphics();
    	g.drawImage(originalImage, 0, 0, width, height, null);
    	g.dispose();
 
    	return resizedImage;
    }  


    
	/**
	 * Konvertuje Image na BufferedImage. 
	 * V pripade, ak vstup uz je v instancii BufferedImage, vracia ten isty.
	 * Ak nie je, vykresli do docasneho BF objektu
	 * @param img
	 * @param imageSize
	 * @return
	 */
    public static BufferedImage toBufferedImage(Image img,int imageSize)
    {
        // An image that is already a BufferedImage is returned as is, without copying and without
        // checking imageSize.
        if (img instanceof BufferedImage)
        {
            return (BufferedImage) img;
        }

        // Create a buffered image with transparency
        BufferedImage bimage = new BufferedImage(imageSize, imageSize, BufferedImage.TYPE_INT_ARGB);

        // Draw the image on to the buffered image
        Graphics2D bGr = bimage.createGraphics();
        // The image is drawn at its natural size. Any part larger than imageSize is clipped.
        bGr.drawImage(img, 0, 0, null);
        bGr.dispose();

        // Return the buffered image
        return bimage;
    }



	/**
	 * Vytvara X509 certifikat z pola bytov.
	 * Pre konverziu pouziva metodu generateCertificate(inputStream).
     * @param cert pole X509 certifikatu ako bytov
     * @throws IOException, CertificateException, NoSuchProviderException
	 * @return 
	 */
	public static X509Certificate createX509Certificate(byte[] cert) throws IOException, CertificateException,
			NoSuchProviderException
	{
		if (cert == null)
			return null;
		// Accepts DER or PEM input, as supported by the standard X.509 factory.
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert));
	}
	
	
	
	
	/**
	 * Vrati URI na zaklade Digest Algoritmu.
	 * @param digestAlg
	 */
	public static String getDigestAlgUri(DSignerConstants.DigestAlgs digestAlg){
		String digestAlgUri = "";

		// A null digestAlg throws a NullPointerException at the switch. Any value not listed here
		// yields "".
		switch (digestAlg) {
			case SHA1:
				digestAlgUri = "http://www.w3.org/2000/09/xmldsig#sha1";
				break;
			case SHA256:
				digestAlgUri = "http://www.w3.org/2001/04/xmlenc#sha256";
				break;
			case SHA384:
				digestAlgUri = "http://www.w3.org/2001/04/xmldsig-more#sha384";
				break;
			case SHA512:
				digestAlgUri = "http://www.w3.org/2001/04/xmlenc#sha512";
				break;
			default:
				break;
		}

		return digestAlgUri;
	}
	
	
	
	/**
	 * Prepise namespace vo vsetkych elementoch (aj v childnodoch)
	 * @param doc
	 * @param node
	 * @param namespace
	 */
	public static void renameNamespaceRecursive(Document doc, Node node, String namespace){
		if(node.getNodeType()==Node.ELEMENT_NODE){
			// renameNode keeps the qualified name, so any prefix stays and only the namespace URI
			// changes. Attributes are not renamed.
			doc.renameNode(node, namespace, node.getNodeName());
		}
		
		NodeList list = node.getChildNodes();
        for(int i=0;i<list.getLength();i++){
			// Recursion depth equals the depth of the tree.
			renameNamespaceRecursive(doc, list.item(i), namespace);
        }
	}
	
	
	
	
	/**
	 * Konvertuje pole bytov na string, pouziva kodovanie UTF-8. Ak konverzia zlyha, vracia prazdny string.
	 * @param bytes
	 * @return
	 */
	public static String bytesToStringUTF8(byte[] bytes){
		
		if(bytes==null){
			return null;
		}
		
		String result;
		try {
			result = new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 support is required of every JVM, so this branch is not expected to run in
			// practice.
			result = "";
		}
		
		return result;
	}
	
	
	
	/**
	 * Vrati true, ak je signatureId je zhodny s Id v niektorom z kontajnerov(objektov). 
	 * @param signatureId signatureId zadane pouzivatelom 
	 * @param objects objekty kontajneru
	 * @return
	 */
	public static boolean hasSignatureDuplicateId(String signatureId, ArrayList<IDataObject> objects){

		try {
			for(IDataObject obj:objects){
				// The object Id bytes are decoded as UTF-8 before an exact, case-sensitive
				// comparison.
				if(signatureId.equals(new String(obj.getObjectId(),"UTF-8"))){
					return true;
				}
			}
		} catch (UnsupportedEncodingException e) {
			// ak sa z nejakeho dovodu vyskytne chyba, ako by bolo duplicitne Id
			return true;
		}
		
		return false;
	}
	
	
	
	/**
	 * Vrati true, ak ID je duplicitne. Porovnava:
	 * <ul>
	 * <li>signatureId so vsetkymi Id objektom v kontejnery
	 * <li>signature Id vo formate 'signatureIdKeyInfo', s vsetkymi Id objektom v kontejnery
	 * <li>signature Id vo formate 'signatureIdSignedProperties', s vsetkymi Id objektom v kontejnery
	 * <li>signature Id vo formate 'signatureIdSignatureProperties', s vsetkymi Id objektom v kontejnery
	 * <li>signature Id vo formate 'ReferencesignatureIdSignedProperties', s vsetkymi Id objektom v kontejnery
	 * <li>signature Id vo formate 'ReferencesignatureIdKeyInfo', s vsetkymi Id objektom v kontejnery
	 * <li>signature Id vo formate 'ReferencesignatureIdSignatureProperties', s vsetkymi Id objektom v kontejnery
	 * <li>Id dataEnvelope s vsetkymi Id objektom v kontejnery
	 * </ul>									
	 * @param signatureId signatureId zadane pouzivatelom
	 * @param dataEnvelopeId Id dataenvelope
	 * @param objects objekty kontajneru
	 * @return
	 */
	public static boolean hasDuplicateId(String signatureId, String dataEnvelopeId,ArrayList<IDataObject> objects){
		
		Hashtable<String, String> ht = new Hashtable<String,String>();
		
		// testovacie duplicity
		ht.put("signatureId",signatureId);
		ht.put("signatureIdSignatureProperties",signatureId+"SignatureProperties");
		ht.put("signatureIdSignedProperties",signatureId+"SignedProperties");
		// The table holds every Id the signature will generate. A collision with any of them
		// counts as a duplicate.
		ht.put("ReferencesignatureIdSignatureProperties","Reference"+signatureId+"SignatureProperties");			
		ht.put("ReferencesignatureIdKeyInfo","Reference"+signatureId+"KeyInfo");
		ht.put("signatureIdKeyInfo",signatureId+"KeyInfo");
		ht.put("ReferencesignatureIdSignedProperties","Reference"+signatureId+"SignedProperties");			
		if(dataEnvelopeId!=null){
			// dataenvelope moze chybat
		
			if(ht.containsValue(dataEnvelopeId)){
				return true; // ak je identicke s niektorym v hashtable, je to kolizia
			}
			
			ht.put("dataEnvelopeId",dataEnvelopeId);
		}

		try {
			for(IDataObject obj:objects){
				
				// containsValue does a linear scan, which is fine for the eight entries held here.
				if(ht.containsValue(new String(obj.getObjectId(),"UTF-8"))){
					return true;
				}
			}
		} catch (UnsupportedEncodingException e) {
			// ak sa z nejakeho dovodu vyskytne chyba, oznaci to ako by bolo duplicitne
			return true;
		}		

		return false;
	}
	
	
	
	/**
	 * Generuje GUID, je urceny pre generovanie unikatneho Id pre Manifest v dataenvelope
	 * @return
	 */
	public static String generateManifestGuid(){
		String guid = UUID.randomUUID().toString();
		
		// odstrani prvy a posledny znak GUID
		return guid.substring(1, guid.length()-1);
	}	
	
	
	
	/**
	 * Konvertuje klasicky text na HTML tak, aby sa prenieslik formatovanie (najma nove riadky a tabulatory).
	 * @param str
	 * @return
	 */
	public static String strToHtml(String str){
		
		if(str==null){
			return null;
		}
		
		// Text that already starts with <html> (in any case) is returned untouched, without
		// escaping.
		if(str.toLowerCase().startsWith("<html>")){
			// uz je sformatovane, medzi tieto tagy nas sluzobny kod nic nepida
			return str;
		}		
		
		StringBuilder sb = new StringBuilder();
		
		sb.append("<html>");
		
		for (int i = 0; i < str.length(); i++) 
		{
		    char c = str.charAt(i);
		    switch (c) 
		    {
		        case '\n': sb.append("<br>"); break;
		        case '\r': break; // vypustam
		        case '\t': sb.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"); break;
		        // Every other character becomes a numeric reference, for example 'A' becomes
		        // "&#65;", so no character can be read as markup.
		        default: sb.append("&#" + (int)c + ";"); // normalny znak escapuje XML escapovanim
		    }
		}

		sb.append("</html>");
		return sb.toString();
	}
	

}
