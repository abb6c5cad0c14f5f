package sk.zallarex.zep.common.certviewer.objects;

import java.util.ArrayList;

/**
 * One row of the certificate view: the field name (value), the shown text (label), the longer text
 * for the detail pane and the categories (V1F, EXT, CREXT, PROP, OTH) the row belongs to.
 */
public class CertProperty {

    String value;

    String label;

    String textAreaLabel;

    /**
     * A list, not a set: adding the same category twice stores it twice, which isInCategory cannot
     * tell apart. Names are matched with equals, so case matters.
     */
    ArrayList<String> categories = new ArrayList<String>();

    /**
     * The detail pane shows the label itself.
     */
    public CertProperty(final String value, final String label) {
        this(value, label, label);
    }

    public CertProperty(final String value, final String label, final String textAreaLabel) {
        this.value = value;
        this.label = label;
        this.textAreaLabel = textAreaLabel;
    }

    public void addCategory(final String category) {
        categories.add(category);
    }

    public boolean isInCategory(final String category) {
        return categories.contains(category);
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public String getTextAreaLabel() {
        return textAreaLabel;
    }
}
