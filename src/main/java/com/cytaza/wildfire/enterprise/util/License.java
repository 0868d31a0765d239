package com.cytaza.wildfire.enterprise.util;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Represents the license for the Wildfire Enterprise distribution.
 */
public final class License {

    /**
     * SimpleDateFormat is not thread-safe. Every use in this class runs inside synchronized
     * (formatter), and any new use must do the same.
     */
    private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");

    private long licenseID;
    private String product;
    private String version;
    private LicenseType licenseType;
    private String name;
    private String company;
    private int numCopies;
    private int numClusterMembers;
    private int numUsers;
    private int numAgents;
    private String url;
    private Date expiresDate;
    private Date creationDate;
    private Date maintenanceDate;
    private String signature;

    /**
     * These are the defaults: 1 copy, 1 cluster member, 10 users, 1 agent, and creation time now.
     * fromXML overwrites whichever fields the XML supplies.
     */
    License(long licenseID, String product, String version, LicenseType licenseType) {
        this.licenseID = licenseID;
        this.product = product;
        this.version = version;
        this.licenseType = licenseType;
        name = null;
        company = null;
        this.product = product;
        numCopies = 1;
        numClusterMembers = 1;
        numUsers = 10;
        url = null;
        expiresDate = null;
        creationDate = new Date(); 
        signature = null;        
        numAgents = 1;
    }

    /**
     * Returns the license ID.
     *
     * @return the license ID.
     */
    public long getLicenseID() {
        return licenseID;
    }

    /**
     * Returns the product this licence is for.
     *
     * @return the product this license is for.
     */
    public String getProduct() {
        return product;
    }
    
    private void setNumAgents(int agents){
        
        this.numAgents = agents;
    }

    /**
     * Returns the number of agents 
     *
     * @return The number of agents we can have.
     */
    public int getNumAgents() {
        return numAgents;
    }
    

    /**
     * Returns the product version this licence is for.
     *
     * @return the product version this license is for.
     */
    public String getVersion() {
        return version;
    }

    /**
     * Returns the type of the license.
     *
     * @return the type of the license.
     */
    public LicenseType getLicenseType() {
        return licenseType;
    }

    /**
     * Returns the name of the person who holds the license.
     *
     * @return the name of the person who holds the license.
     */
    public String getName() {
        return name;
    }

    private void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the company of the person who holds the license.
     *
     * @return the company of the person who holds the license.
     */
    public String getCompany() {
        return company;
    }

    private void setCompany(String company) {
        this.company = company;
    }

    /**
     * Returns the number of copies (or servers) that this license
     * applies to. See {@link #getNumClusterMembers()}.
     *
     * @return the number of copies this license applies to.
     */
    public int getNumCopies() {
        return numCopies;
    }

    private void setNumCopies(int numCopies) {
        this.numCopies = numCopies;
    }

    /**
     * Returns the number of Enterprise cluster nodes that this license applies
     * to.
     *
     * @return the number of cluster nodes this license applies to.
     */
    public int getNumClusterMembers() {
        return numClusterMembers;
    }

    private void setNumClusterMembers(int numClusterMembers) {
        this.numClusterMembers = numClusterMembers;
    }

    /**
     * Returns the number of users that this license applies to.
     *
     * @return the number of users that this license applies to.
     */
    public int getNumUsers() {
        return numUsers;
    }

    private void setNumUsers(int numUsers) {
        this.numUsers = numUsers;
    }

    /**
     * Returns the URL that should be sent in the license.
     *
     * @return the URL that should be sent in the license.
     */
    public String getURL() {
        return url;
    }

    private void setURL(String url) {
        this.url = url;
    }

    /**
     * Returns the date after which the license is no longer valid, or null
     * if the license never expires.
     *
     * @return the date after which the license is no longer valid.
     */
    public Date getExpiresDate() {
        // The expiry date is returned as a copy, so callers cannot change it. The other date
        // getters return the stored object itself.
        if (expiresDate == null) {
            return null;
        }
        else {
            return new Date(expiresDate.getTime());
        }
    }

    private void setExpiresDate(Date expiresDate) {
        this.expiresDate = expiresDate;
    }

    /**
     * Returns the date on which the license is created.
     *
     * @return the date on which the license is created.
     */
    public Date getCreationDate() {
        return creationDate;
    }

    private void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    /**
     * Returns the date for which the license is able to get updates.
     *
     * @return the date for which the license is able to get updates.
     */
    public Date getMaintenanceDate() {
        return maintenanceDate;
    }

    private void setMaintenanceDate(Date maintenanceDate) {
        this.maintenanceDate = maintenanceDate;
    }

    /**
     * Returns the signature of this license.
     *
     * @return the signature
     */
    public String getSignature() {
        return signature;
    }

    /**
     * This is the only setter visible to the package. The others are private, so outside the class
     * only the signature can change after construction.
     */
    void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * Returns a unique array of bytes that represents the license. This method is
     * useful for creating a digital signature, or getting some kind of unique
     * value for this license.
     */
    public byte[] getFingerprint() {
        // Create a StringBuffer that has the license information.
        StringBuffer buf = new StringBuffer(100);
        // Fields are appended in a fixed order with no separators. For example, numCopies 1,
        // numUsers 10 and numAgents 1 append "1101". Changing the order, the fields or the date
        // format changes the bytes, and with them any signature made over them. Creation date,
        // maintenance date and signature are not included.
        buf.append(licenseID);
        buf.append(product);
        buf.append(version);
        buf.append(licenseType);
        buf.append(numCopies);
        buf.append(numUsers);
        buf.append(numAgents);
        // Null fields are left out entirely, not appended as "null".
        if (expiresDate != null) {
            synchronized (formatter) {
                buf.append(formatter.format(expiresDate));
            }
        }
        if (name != null) {
            buf.append(name);
        }
        if (company != null) {
            buf.append(company);
        }
        buf.append(numClusterMembers);
        if (url != null) {
            buf.append(url);
        }
        // Every JVM supports UTF-8, so the null return is not reached in practice.
        try {
            // Note: UTF-8 is unicode.
            return buf.toString().getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException uoe) {
            // We should never get here if all is right in the world. So, just return null if
            // such an event happens.
            return null;
        }
    }

    /**
     * Two licenses are equal when their license IDs match, whatever their other fields hold.
     */
    public boolean equals(Object o) {
        if (!(o instanceof License)) {
            return false;
        }
        return this == o || licenseID == ((License)o).getLicenseID();
    }

    /**
     * Converts a license to XML using dom4j.
     *
     * @param license the license to generate XML for.
     * @return the XML representation of a license.
     */
    public static String toXML(License license) throws Exception {
        // Create xml using dom4j.
        Element el = DocumentHelper.createElement("license");
        // toXML writes null name, company and url as empty text. On reading, an empty name or
        // company becomes null again, but an empty url stays "".
        el.addElement("licenseID").setText("" + license.getLicenseID());
        el.addElement("product").setText(license.getProduct());
        el.addElement("licenseType").setText(license.getLicenseType().toString());
        el.addElement("name").setText(license.getName() == null ? "" : license.getName());
        el.addElement("company").setText(license.getCompany() == null ? "" : license.getCompany());
        el.addElement("version").setText(license.getVersion());
        el.addElement("numCopies").setText("" + license.getNumCopies());
        el.addElement("numClusterMembers").setText("" + license.getNumClusterMembers());
        el.addElement("numUsers").setText("" + license.getNumUsers());
        el.addElement("numAgents").setText("" + license.getNumAgents());
        el.addElement("url").setText(license.getURL() == null ? "" : license.getURL());


        // Empty text means no date. Creation date is always written because the constructor sets
        // it.
        synchronized (formatter) {
            el.addElement("expiresDate").setText(license.getExpiresDate() == null ? "" :
                    formatter.format(license.getExpiresDate()));
            el.addElement("maintenanceExpiresDate").
                    setText(license.getMaintenanceDate() == null ? "" :
                    formatter.format(license.getMaintenanceDate()));
            el.addElement("creationDate").setText(formatter.format(license.getCreationDate()));
        }
        el.addElement("signature").setText(license.getSignature() == null ? "" : license.getSignature());
        Document doc = DocumentHelper.createDocument(el);
        return doc.asXML();
    }

    /**
     * Creates a license from XML using dom4j.
     *
     * @param xml XML that represents the license object.
     */
    public static License fromXML(String xml) throws DocumentException, ParseException {
        SAXReader reader = new SAXReader();
        // Never resolve external entities from the license text.
        reader.setEntityResolver(new EntityResolver() {
            // Every external entity resolves to empty input, so nothing outside the license text
            // is read.
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        Document doc = reader.read(new StringReader(xml));
        Element el = doc.getRootElement();

        // licenseID, product, version, licenseType, name, company, numCopies and signature must be
        // present, or the chained element(...).getText() call throws NullPointerException. The
        // other fields are optional and keep the constructor defaults. Non-numeric counts throw
        // NumberFormatException.
        int licenseID = Integer.parseInt(el.element("licenseID").getText());
        String product = el.element("product").getText();
        String version = el.element("version").getText();
        // Any unrecognized type string becomes EVALUATION.
        LicenseType licenseType = LicenseType.fromString(el.element("licenseType").getText());
        License license = new License(licenseID, product, version, licenseType);
        String name = el.element("name").getText();
        if (name != null && !name.equals("")) {
            license.setName(name);
        }
        String company = el.element("company").getText();
        if (company != null && !company.equals("")) {
            license.setCompany(company);
        }
        license.setNumCopies(Integer.parseInt(el.element("numCopies").getText()));
        if(el.element("numClusterMembers") != null) {
            String clusterMembers = el.element("numClusterMembers").getText();
            license.setNumClusterMembers(Integer.parseInt(clusterMembers));
        }
        if(el.element("numUsers") != null) {
            String users = el.element("numUsers").getText();
            license.setNumUsers(Integer.parseInt(users));
        }
        if(el.element("numAgents") != null) {
            String agents = el.element("numAgents").getText();
            license.setNumAgents(Integer.parseInt(agents));
        }
        if(el.element("url") != null) {
            String url = el.element("url").getText();
            license.setURL(url);
        }
        // A missing or empty expiresDate leaves the license without an expiry.
        if(el.element("expiresDate") != null && !el.element("expiresDate").getText().equals(""))
        {
            String eDate = el.element("expiresDate").getText();
            synchronized (formatter) {
                Date expiresDate = formatter.parse(eDate);
                license.setExpiresDate(expiresDate);
            }
        }
        if(el.element("creationDate") != null) {
            String cDate = el.element("creationDate").getText();
            synchronized (formatter) {
                Date creationDate = formatter.parse(cDate);
                license.setCreationDate(creationDate);
            }
        }
        if(el.element("maintenanceExpiresDate") != null && !"".equals(el.element("maintenanceExpiresDate").getText()))
        {
            String cDate = el.element("maintenanceExpiresDate").getText();
            synchronized (formatter) {
                Date maintenanceDate = formatter.parse(cDate);
                license.setMaintenanceDate(maintenanceDate);
            }
        }
        else {
            license.setCreationDate(new Date(1001955600523l));
        }
        license.setSignature(el.element("signature").getText());
        return license;
    }
    
    public static void main(String args[]){
  
        
    }

    /**
     * The license type is for tracking what kind of license this is: "Non-Commercial",
     * "Commercial", "Evaluation" or "Developer". Unknown types are treated as
     * "Evaluation".
     */
    public static final class LicenseType {

        /**
         * Only the four constants below exist because the constructor is private, so they can be
         * compared by identity.
         */
        private final String name;

        private LicenseType(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }

        /**
         * The match is exact and case-sensitive. Null or unknown text gives EVALUATION.
         */
        public static LicenseType fromString(String type) {
            if (NON_COMMERCIAL.toString().equals(type)) {
                return NON_COMMERCIAL;
            }
            else if (COMMERCIAL.toString().equals(type)) {
                return COMMERCIAL;
            }
            else if(DEVELOPER.toString().equals(type)){
                return DEVELOPER;
            }
            return EVALUATION;
        }

        public static final LicenseType NON_COMMERCIAL = new LicenseType("Non-Commercial");
        public static final LicenseType COMMERCIAL = new LicenseType("Commercial");
        public static final LicenseType EVALUATION = new LicenseType("Evaluation");
        public static final LicenseType DEVELOPER = new LicenseType("Developer");
    }
}
