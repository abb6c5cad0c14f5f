package sk.zallarex.zep.dsigner.xades.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import sk.zallarex.zep.dsigner.xades.config.providers.FileType;
import sk.zallarex.zep.dsigner.xades.config.providers.ProviderType;
import sk.zallarex.zep.dsigner.xades.objects.Lang;

/** Pomocne funkcie pri praci s providermi */
public class ProviderUtils {
	/** Funkcia znormalizuje retazec - otrimuje ho a zmeni na male pismena
	 * 
	 * @param s - retazec na normalizovanie
	 * @return normalizovany retazec */
	private static String normalizeString(String s) {
		if(s == null) {
			return null;
		}
		else {
			// Lowercasing lets config values such as " AMD64" match the values reported by
			// os.arch.
			return s.trim().toLowerCase();
		}
	}
	
	/** Funkcia pre zadanu listu providerov sfiltruje platne implementacie
	 * 
	 * @param providers - list providerov, ktory chceme filtrovat
	 * @return sfiltrovany list providerov */
	public static List<ProviderType> filterProviders(List<ProviderType> providers) {
		List<ProviderType> filteredProviders = new ArrayList<ProviderType>();
		
		for(ProviderType provider:providers) {
			ProviderType filteredProvider = filterProvider(provider);
			if(filteredProvider != null) {
				filteredProviders.add(filteredProvider);
			}
		}
		
		return filteredProviders;
	}
	
	/** Funkcia zo zadaneho providera vybere subory (file), ktore sa akceptuju pre dany operacny system a platformu.
	 * 
	 * @param provider - provider, ktory chceme vyfiltrovat
	 * @return vyfiltrovany provider. Ak zadny subor nevyhovel, vracia <code>null</code> */
	public static ProviderType filterProvider(ProviderType provider) {
		List<FileType> acceptedFiles = new ArrayList<FileType>();
		OperatingSystem os = OSUtils.getCurrentOS();
        // os.arch is normalized the same way as the configured values so that both sides compare
        // equally.
        String arch = normalizeString(System.getProperty("os.arch"));
        
		for(FileType file:provider.getFile()) {
			boolean osFound = false;
			boolean archFound = false;
			
			// kontrola operacneho systemu
			if(file.getOs() != null && !file.getOs().trim().isEmpty()) {
				// The os attribute is a comma list; each entry goes through the same substring
				// matching as os.name, so "win,linux" would not match but "windows,linux" would.
				String[] fileOs = file.getOs().split(",");
				for(int i=0;i<fileOs.length;i++) {
					if(os.equals(OSUtils.getOSFromString(normalizeString(fileOs[i])))) {
						osFound = true;
						break;
					}
				}
			}
			else {
				osFound = true;
			}

			// kontrola architektury
			if(file.getArch() != null && !file.getArch().trim().isEmpty()) {
				ArrayList<String> fileArch = new ArrayList<String>();
				
				for(String a:file.getArch().split(",")) {
					a = normalizeString(a);
					fileArch.add(a);
					// x86/i386 a x86_64/amd64 sa povazuju za rovnake architektury
					if("x86".equals(a)) fileArch.add("i386");
					if("i386".equals(a)) fileArch.add("x86");
					if("x86_64".equals(a)) fileArch.add("amd64");
					if("amd64".equals(a)) fileArch.add("x86_64");
				}
				
				for(String a:fileArch) {
					if(arch.equals(normalizeString(a))) {
						archFound = true;
						break;
					}
				}
			}
			else {
				archFound = true;
			}

			if(osFound && archFound) {
				acceptedFiles.add(file);
			}
		}
		
		// A provider with no matching file is dropped altogether, rather than returned with an
		// empty file list.
		if(!acceptedFiles.isEmpty()) {
			// A new object is built so that the filtering never changes the file list of the
			// original provider.
			ProviderType filteredProvide = new ProviderType();
			filteredProvide.setId(provider.getId());
			filteredProvide.getName().addAll(provider.getName());
			filteredProvide.setType(provider.getType());
			filteredProvide.getFile().addAll(acceptedFiles);
			
			return filteredProvide; 
		}
		else {
			return null;
		}
	}
	
	/** Funkcia otestuje jednoznacnost id providerov
	 * 
	 * @param userProviders najst id v uzivatelskych providerov
	 * @param systemProviders najst id v systemovych providerov
	 * @return Funkcia vrati chybovu hlasku v pripade ze najde nejake id providera, ktore sa vyskytuje viac krat.
	 * Inak funkcia vrati NULL */
	public static String checkUniqueProviderIds(List<ProviderType> userProviders, List<ProviderType> systemProviders) {
		List<String> ids = new ArrayList<String>();
		
		for(ProviderType provider:userProviders) {
			// A single list spans both inputs, so a duplicate within one list or between user and
			// system lists is reported; the first duplicate found wins.
			if(ids.contains(provider.getId())) {
				return Lang.getText("chybaProviderovRovnakeId").replace("%ID%", provider.getId());
			}
			else {
				ids.add(provider.getId());
			}
		}
		
		for(ProviderType provider:systemProviders) {
			if(ids.contains(provider.getId())) {
				return Lang.getText("chybaProviderovRovnakeId").replace("%ID%", provider.getId());
			}
			else {
				ids.add(provider.getId());
			}
		}
		
		return null;
	}
	
	/** Funkcia otestuje, ci sa niektore id providera vyskytuje v zoznamoch viac krat
	 * 
	 * @param id - id providera (nepouziva sa)
	 * @param userProviders - zoznam uzivatelskych providerov
	 * @param systemProviders - zoznam systemovych providerov
	 * @return <code>true</code> ak sa niektore id providera opakuje, inak vracia <code>false</code> */
	public static boolean checkIfProviderIdExists(String id, List<ProviderType> userProviders, List<ProviderType> systemProviders) {
		// The id argument is not used; the result says only whether any id repeats across both
		// lists.
		List<String> ids = new ArrayList<String>();
		
		for(ProviderType provider:userProviders) {
			if(ids.contains(provider.getId())) {
				return true;
			}
			else {
				ids.add(provider.getId());
			}
		}
		
		for(ProviderType provider:systemProviders) {
			if(ids.contains(provider.getId())) {
				return true;
			}
			else {
				ids.add(provider.getId());
			}
		}
		
		return false;
	}
	
	/**
	 * Funkcia vrati ze zadaneho providera nazov v langu ktory je nastaveny na jazyku (objekt Lang).
	 * Ak takyto nenajde a provider ma len jeden nazov, vrati ten. Inak vrati taky, ktory neobsahuje vobec ziadne lang.
	 * Ak ani taky neexistuje, tak vrati <code>null</code>
	 * 
	 * @param provider - provider, z ktoreho sa ma zobrat nazov
	 * @return vhodny nazov odporucany k zobrazeniu pouzivatelovi */
	public static ProviderType.Name getProviderName(ProviderType provider) {
		if(provider.getName() == null || provider.getName().isEmpty()) {
			return null;
		}
		
		ProviderType.Name nameWithoutLanguage = null;
		
		// The loop stops at the first name in the current language; a blank-language name found
		// earlier is only a fallback, and the last such name is kept.
		for(ProviderType.Name name:provider.getName()) {
			if(name.getLang() == null || name.getLang().trim().isEmpty()) {
				nameWithoutLanguage = name;
			}
			if(Lang.getLocale().getLanguage().equalsIgnoreCase(name.getLang())) {
				return name;
			}
		}
		
		// A single name is returned even if its language differs from the current one.
		if(provider.getName().size() == 1) {
			return provider.getName().get(0);
		}
		else if(nameWithoutLanguage != null) {
			return nameWithoutLanguage;
		}
		else {
			return null;
		}
	}
	
	/** Analogia k funkcii <code>getProviderName(ProviderType provider)</code> s tym rozdielom, ze vrati uz konkretny retazec
	 * 
	 * @param provider - provider, z ktoreho sa ma zobrat nazov
	 * @return vhodny nazov odporucany k zobrazeniu pouzivatelovi, ak je provider vo vhodnom formate inak vracia ID providera */
	public static String getProviderNameString(ProviderType provider) {
		ProviderType.Name name = getProviderName(provider);
		
		// The id serves as a display fallback when no suitable name exists.
		return name == null ? provider.getId() : name.getValue();
	}
	
	/** Funkcia vrati prvu najdenu cestu, na ktorej existuje subor providera
	 * 
	 * @param provider - provider, z ktoreho sa ma vybrat prvy najdeny file
	 * @return prvy najdeny file na danom PC. Ak zadny nebol najdeny, vracia <code>null</code> */
	public static String getFirstExistingFilePath(ProviderType provider)
	{
		if(provider == null){
			return null;
		}
		
		for(FileType f : provider.getFile()) {
			String filePath = FileUtils.replaceShortPaths(f.getValue());
			if(FileUtils.checkIfFileExists(filePath))
			{
				// Returns the stored path with variables still unexpanded, e.g.
				// "%SystemRoot%\x.dll", while existence is checked on the expanded form.
				return f.getValue();
			}
		}
		
		return null;
	}

	/** Funkcia vrati prvu najdenu cestu, na ktorej existuje subor providera,
	 *  pricom vracia cestu k suboru, v ktorej su premenne prostredia nahradene ich hodnotami
	 * 
	 * @param provider - provider, z ktoreho sa ma vybrat prvy najdeny file
	 * @return prvy najdeny file na danom PC. Ak zadny nebol najdeny, vracia <code>null</code> */
	public static String getFirstExistingFileWithReplace(ProviderType provider)
	{
		if(provider == null){
			return null;
		}
		
		for(FileType f : provider.getFile()) {
			String filePath = FileUtils.replaceShortPaths(f.getValue());
			if(FileUtils.checkIfFileExists(filePath))
			{
				// Unlike getFirstExistingFilePath, returns the expanded path.
				return FileUtils.replaceShortPaths(f.getValue());
			}
		}
		
		return null;
	}	
	
	/** Funkcia vrati unikatne ID providera
	 * 
	 * @param userProviders uzivatelske providery
	 * @param systemProviders systemove providery
	 * @return unikatne ID providera */
	public static String generateUniqueProviderId(List<ProviderType> userProviders, List<ProviderType> systemProviders) {
		String id = UUID.randomUUID().toString();
		
		for(ProviderType pt:userProviders) {
			if(id.equals(pt.getId())) {
				// A collision with an existing id simply tries a new random UUID.
				return generateUniqueProviderId(userProviders, systemProviders);
			}
		}
		
		for(ProviderType pt:systemProviders) {
			if(id.equals(pt.getId())) {
				return generateUniqueProviderId(userProviders, systemProviders);
			}
		}
		
		return id;
	}

	/** Funkcia wrati <code>true</code>, ak dany provider ma existujuci file s atributom OS aj Architecture
	 * pre aktualny system. Ak taky nejestuje, tak vrati <code>false</code>.
	 * @param provider - provider
	 * @return <code>true</code>, ak dany provider ma existujuci file s atributom OS aj Architecture
	 * pre aktualny system */
	public static boolean hasExistingFileForCurrentPlatform(ProviderType provider) {
		// Only files meant for the current OS and architecture are checked on disk.
		ProviderType filteredProvider =  ProviderUtils.filterProvider(provider);
		if(filteredProvider != null) {
			for(FileType file:filteredProvider.getFile()) {
				String filePath = FileUtils.replaceShortPaths(file.getValue());
				if(FileUtils.checkIfFileExists(filePath)) {
					return true;
				}
			}
		}
		
		return false;
	}
}
