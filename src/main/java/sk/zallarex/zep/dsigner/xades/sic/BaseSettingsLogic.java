/*
 * Shared controller for settings dialogs. It answers radio, button, timer and list-selection
 * events from a BaseSettingsDialog, loads saved config into the dialog, lists PKCS#11 slots from
 * the selected provider's library, and enables OK based on the current choice. Subclasses pick the
 * provider and implement ok and cancel. panel and slotsModel are never assigned here, so a
 * subclass must set them before load or any event runs.
 */
package sk.zallarex.zep.dsigner.xades.sic;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Locale;

import javax.swing.DefaultListModel;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zallarex.zep.dsigner.xades.DSigner;
import sk.zallarex.zep.dsigner.xades.config.ConfigReader;
import sk.zallarex.zep.dsigner.xades.config.config.Config;
import sk.zallarex.zep.dsigner.xades.config.config.TokenKeyType;
import sk.zallarex.zep.dsigner.xades.config.providers.ProviderPkcsType;
import sk.zallarex.zep.dsigner.xades.config.providers.ProviderType;
import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.utils.DSignerUtils;
import sk.zallarex.zep.dsigner.xades.utils.OSUtils;
import sk.zallarex.zep.dsigner.xades.utils.OperatingSystem;
import sk.zallarex.zep.dsigner.xades.utils.ProviderUtils;

import sun.security.pkcs11.wrapper.CK_TOKEN_INFO;
import sun.security.pkcs11.wrapper.PKCS11;

/**
 * Metody, ktore maju nastavenia spolocne.
 */
public abstract class BaseSettingsLogic implements ActionListener, ListSelectionListener {
    
    /**
     * Both lists are replaced on every load from configReader and are shared by all instances;
     * they stay null until the first load.
     */
    public static List<ProviderType> userProviders, systemProviders;

    /**
     * Static, so the config most recently loaded by any instance is visible to all of them.
     */
    protected static Config config = null;
    protected final ConfigReader configReader;
    
    protected BaseSettingsDialog panel;
    protected DefaultListModel slotsModel;
    protected String defaultProvider = null;
    /**
     * Read from the PKCS provider section in load; refreshSlots preselects the listed slot whose
     * token data matches this key.
     */
    protected TokenKeyType defaultSlot = null;
    
    /**
     * When true, refresh enables OK for a PKCS#11 provider even with no slot selected; it is never
     * set in this class.
     */
    protected boolean ignoreSlots = false;
    
    protected String oldLanguage;
    
    protected final DSigner dsigner;
    
    /**
     * The listener is this object, so each timer tick arrives in actionPerformed with refreshTimer
     * as the source.
     */
    private Timer refreshTimer = new Timer(100, this);
    
    final Logger LOG = LoggerFactory.getLogger(BaseSettingsLogic.class);
    
    protected BaseSettingsLogic(DSigner dsigner) {
        this.configReader = dsigner.getConfigReader();
        this.dsigner = dsigner;
    }

    /**
     * Handluje eventy z okna.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Slots are reloaded before refresh because refresh decides OK from the slot list's
        // selection.
        if (e.getSource() == panel.getTxtPkcs11And12()) {
            refreshSlots();
            refresh();
        } else if (e.getSource() == panel.getTxtMsCapi()) {
            refresh();
        } else if (e.getSource() == panel.getBtnOk()) {
            ok();
        } else if (e.getSource() == panel.getBtnCancel()) {
            cancel();
        } else if (e.getSource()  == panel.getBtnRefresh() || e.getSource() == refreshTimer) {
            refreshSlots();
            refresh();
        } 
    }
    
    /**
     * Pri zmene vyberu obnov stav okna.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        refresh();
    }
    
    /**
     * Vrati, ktory provider je vybrany (mscapi, pkcs11/12).
     */
    protected sk.zallarex.zep.dsigner.xades.config.config.ProviderType getProviderType() {
        // Returns null when neither radio is selected, for example right after load clears the
        // button group.
        if (panel.getTxtMsCapi().isSelected()) {
            return sk.zallarex.zep.dsigner.xades.config.config.ProviderType.MSCAPI;
        } else if (panel.getTxtPkcs11And12().isSelected()) {
            return sk.zallarex.zep.dsigner.xades.config.config.ProviderType.PKCS;
        }
        return null;
    }
    
    /**
     * Caka 100 ms predtym nez vykona refresh (jednorazovo).
     */
    protected void scheduleRefreshAll() {
        // Turning off repeats makes the timer fire once, 100 ms after start, which leads to
        // refreshSlots and refresh.
        refreshTimer.setRepeats(false);
        refreshTimer.start();
    }

    /**
     * Natahaj sloty zo zariadenia.
     */
    protected void refreshSlots() {
        // A hidden panel is left untouched, so the old list contents stay.
        if (! panel.isVisible()) {
            return;
        }
        // The list is cleared first so that no stale slots remain for a non-PKCS#11 provider or
        // after a failure.
        slotsModel.clear();

        ProviderType selectedProvider = getSelectedProviderFiltered();

        // Zobraz, ktore pole bude viditelne pre aktualne zvoleny provider.
        if (selectedProvider != null && getProviderType() == sk.zallarex.zep.dsigner.xades.config.config.ProviderType.PKCS) {
            // Exactly one of the slot list and the PKCS#12 label is shown, but only while PKCS is
            // selected and a provider exists.
            panel.getTxtSlots().setVisible(selectedProvider.getType().equals(ProviderPkcsType.PKCS_11));
            panel.getLblSlotsPkcs12().setVisible(selectedProvider.getType().equals(ProviderPkcsType.PKCS_12));     
        }

        // Only PKCS#11 providers are queried for slots; every other case disables the list.
        if (getProviderType() == sk.zallarex.zep.dsigner.xades.config.config.ProviderType.PKCS && selectedProvider != null 
            && ! selectedProvider.getType().equals(ProviderPkcsType.PKCS_12) ) {

            panel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            panel.getTxtSlots().setEnabled(true);

            try {
                String lib = ProviderUtils.getFirstExistingFilePath(selectedProvider);

                // When no library path exists, the list stays enabled but empty, so a PKCS#11 OK
                // button remains disabled.
                if (! DSignerUtils.isBlank(lib)) {
                    PKCS11 p11 = PKCS11.getInstance(lib, "C_GetFunctionList", null, false);
                    // Passing true asks only for slots with a token present.
                    long[] slots = p11.C_GetSlotList(true);

                    for (int i = 0; i < slots.length; i++) {
                        TokenKeyType key = null;
                        // Ziskaj detailne udaje o slote PKCS11.
                        try {
                            // If one slot fails here, the error is logged and key stays null; the
                            // slot is still listed and shows the "unavailable" text.
                            CK_TOKEN_INFO token = p11.C_GetTokenInfo(slots[i]);

                            key = new TokenKeyType();
                            key.setLabel(new String(token.label));
                            key.setManufacturerId(new String(token.manufacturerID));
                            key.setModel(new String(token.model));
                            key.setSerialNumber(new String(token.serialNumber));
                        } catch (Exception e) {
                            LOG.error("Chyba pri ziskavani token key", e);
                        }

                        TokenInfo info = new TokenInfo(slots[i], key);
                        slotsModel.addElement(info);
                        // equalsTokenKey returns false for a null key, so a slot whose token info
                        // failed is never preselected.
                        if (equalsTokenKey(defaultSlot, key)) {
                            panel.getTxtSlots().setSelectedValue(info, true);
                        }
                    }

                    // A lone slot is always selected, whether or not it matches the default; for
                    // example, a single inserted card is picked at once.
                    if (slotsModel.getSize() == 1) {
                        panel.getTxtSlots().getSelectionModel().setSelectionInterval(0, 0);
                    }
                } 
            } catch (Exception e) {
                LOG.error("Chyba pri inicializacii PKCS11", e);

                // A failure while loading the library or listing slots shows an error dialog; the
                // finally block restores the cursor in either case.
                DSignerUtils.showError(panel, Lang.getText("chybaInicializaciaPKCS11"), e);
            } finally {
                panel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        } else {
            panel.getTxtSlots().setEnabled(false);
        }
    }

    /**
     * MSCAPI hides the location panel and always enables OK. PKCS shows the panel; PKCS#12 needs
     * nothing more, while PKCS#11 needs a selected slot in a non-empty list unless ignoreSlots is
     * set. With no radio selected, nothing changes.
     */
    protected void refresh() {
        if (getProviderType() == sk.zallarex.zep.dsigner.xades.config.config.ProviderType.MSCAPI) {
            panel.getPnlUmiestnenie().setVisible(false);
            panel.getBtnOk().setEnabled(true);
        } else if (getProviderType() == sk.zallarex.zep.dsigner.xades.config.config.ProviderType.PKCS) {

            boolean enabled = false;
            ProviderType selectedProvider = getSelectedProviderFiltered();
            
            if (selectedProvider != null) {
                if (selectedProvider.getType().equals(ProviderPkcsType.PKCS_11)) {
                    // V pripade vypnutia slotov/kontrol ignoruj slot. 
                    enabled = (ignoreSlots) ? true : ! panel.getTxtSlots().isSelectionEmpty() && panel.getTxtSlots().getModel().getSize() != 0;
                } else if (selectedProvider.getType().equals(ProviderPkcsType.PKCS_12)) {
                    enabled = true;
                }
            }

            panel.getPnlUmiestnenie().setVisible(true);
            // A SettingsLogic instance always gets OK enabled, so the computed value only gates
            // other subclasses.
            if (this instanceof SettingsLogic) {
                panel.getBtnOk().setEnabled(true);
            } else {
                panel.getBtnOk().setEnabled(enabled);
            }
        }
    }
    
    /**
     * Porovnaj slot. Ak je niektory z nich null, nie su zhodne.
     */
    protected boolean equalsTokenKey(TokenKeyType x, TokenKeyType y) {
        // Returns false if either key is null, even when both are. All four fields must be
        // non-null and equal, so a field that is null in both keys still makes them differ.
        if (x == null || y == null) {
            return false;
        }
        if (x == y) {
            return true;
        }
        if (! equalsString(x.getLabel(), y.getLabel())) {
            return false;
        }
        if (! equalsString(x.getManufacturerId(), y.getManufacturerId())) {
            return false;
        }
        if (! equalsString(x.getModel(), y.getModel())) {
            return false;
        }
        if (! equalsString(x.getSerialNumber(), y.getSerialNumber())) {
            return false;
        }
        return true;
    }
    
    /**
     * Zistuje nulove hodnoty. x == y je x.equals(y).
     */
    protected boolean equalsString(String x, String y) {
        // Unlike Objects.equals, two nulls compare as unequal here.
        if (x != null && y != null) {
            return x.equals(y);
        }
        return false;
    }
    
    /**
     * Informacia o jednom PKCS#11 slote.
     */
    public static class TokenInfo {
        protected long slotId;
        protected TokenKeyType key;

        public TokenInfo(long id, TokenKeyType key) {
            this.slotId = id;
            this.key = key;
        }

        /**
         * PKCS#11 token fields are fixed-width and blank-padded, hence the trim. For example, slot
         * 3 with serial "1234  " and label "Card  " gives "#3 1234 (Card)".
         */
        @Override
        public String toString() {
            // Ak sa podarilo ziskat key, pouzij udaje.
            if (key != null) {
                String sn = key.getSerialNumber().trim();
                String l = key.getLabel().trim();
                return new StringBuilder("#").append(Long.toString(slotId)).append(" ").append(sn).append(" (").append(l).append(")").toString();
            }
            return new StringBuilder("#").append(Long.toString(slotId)).append(" ").append(Lang.getText("chybaInformacieNedostupne")).toString();
        }

        public long getSlotId() {
            return slotId;
        }

        public TokenKeyType getKey() {
            return key;
        }
    }


    /**
     * Nacitaj nastavenia a vykresli informacie.
     */
    protected void load() {
        // config may come back null, which leads to the else branch below.
        config = configReader.loadConfig();

        // The selection is cleared first, so a config with neither provider type leaves
        // getProviderType null and triggers the OS default below.
        panel.getButtonGroup().clearSelection();

        if (config != null) {
            if (config.getProviderType() == sk.zallarex.zep.dsigner.xades.config.config.ProviderType.MSCAPI) {
                panel.getTxtMsCapi().setSelected(true);
            } else if (config.getProviderType() == sk.zallarex.zep.dsigner.xades.config.config.ProviderType.PKCS) {
                panel.getTxtPkcs11And12().setSelected(true);
            } 

            Locale l = Lang.codeToLocale(config.getCurrentLanguage());
            
            // A missing or unknown language code falls back to the application's default locale.
            if( l == null)
            	l = dsigner.getLang().getDefaultLocale();
            
            panel.getComboLangs().setSelectedItem(l);
            // The code is read back from the combo, so it records the item the combo actually
            // selected rather than the requested locale.
            oldLanguage = Lang.localeToCode((Locale) panel.getComboLangs().getSelectedItem());

            defaultProvider = config.getPkcsProviders().getDefaultProvider();
            defaultSlot = config.getPkcsProviders().getDefaultSlot();
        } else {
            panel.getComboLangs().setSelectedItem(dsigner.getLang().getLocale());
            // Without a config, the combo takes the current locale and oldLanguage becomes the
            // empty string.
            oldLanguage = "";
        }

        if (getProviderType() == null) { // ak nie je zvoleny ziadny provider
            // Windows defaults to MSCAPI; every other OS defaults to PKCS.
            if (OperatingSystem.WINDOWS.equals(OSUtils.getCurrentOS())) {
                panel.getTxtMsCapi().setSelected(true);
            } else {
                panel.getTxtPkcs11And12().setSelected(true);
            }
        }
        
        userProviders = configReader.loadUserProviders();
        systemProviders = configReader.loadSystemProviders();
    }
    
    /**
     * {@link ProviderType} aktualne zvoleneho providera.
     */
    protected abstract ProviderType getSelectedProviderFiltered();
    
    /**
     * Logika po stlaceni OK
     */
    protected abstract void ok();
    
    /**
     * Pri cancel okna.
     */
    protected abstract void cancel();
}
