/*
 * Binds the identity of a token slot as label, manufacturer ID, model and serial number, each a
 * required string element. Output follows that order and then any unknown trailing elements.
 * PkcsProviders uses it as its default slot, and the getters return stored values without creating
 * anything.
 */
package sk.zallarex.zep.dsigner.xades.config.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TokenKeyType", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/config/v2.0", propOrder = {
    "label",
    "manufacturerId",
    "model",
    "serialNumber",
    "any"
})
public class TokenKeyType {

    // Each of the four identity fields is a plain String and stays null if its element is missing,
    // despite being marked required.
    @XmlElement(name = "Label", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/config/v2.0", required = true)
    protected String label;
    @XmlElement(name = "ManufacturerId", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/config/v2.0", required = true)
    protected String manufacturerId;
    @XmlElement(name = "Model", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/config/v2.0", required = true)
    protected String model;
    @XmlElement(name = "SerialNumber", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/config/v2.0", required = true)
    protected String serialNumber;
    // Unknown elements after SerialNumber land here under lax rules. The array is public and null
    // when empty.
    @XmlAnyElement(lax = true)
    public Object[] any;

    public String getLabel() {
        return label;
    }

    public void setLabel(String value) {
        this.label = value;
    }

    public String getManufacturerId() {
        return manufacturerId;
    }

    public void setManufacturerId(String value) {
        this.manufacturerId = value;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String value) {
        this.model = value;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String value) {
        this.serialNumber = value;
    }

}
