package com.cytaza.wildfire.enterprise.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;
import java.util.Date;

import org.dom4j.DocumentException;
import org.jivesoftware.util.JiveGlobals;
import org.jivesoftware.util.Log;
import org.jivesoftware.util.StringUtils;
import org.picocontainer.Startable;

/**
 * Manages licenses for enterprise Wildfire products.
 */
public final class LicenseManager implements Startable {

    private static final LicenseManager instance = new LicenseManager();

    public static LicenseManager getInstance() {
        return instance;
    }

    private License managedLicense = null;
    private File licenseFile;

    private static final int READ_BUF_SIZE = 1024;

    /**
     * Singleton constructor.
     */
    private LicenseManager() {
        licenseFile = new File(JiveGlobals.getHomeDirectory() + File.separator
                + "enterprise" + File.separator + "enterprise.license");
    }
    
    public LicenseManager(License license) {
    	managedLicense =license;
    }
    
    public void start() {
    }

    public void stop() {
        licenseFile = null;
        managedLicense = null;
    }

    /**
     * Returns the license for the server. 
     * 
     * @return the license.
     */
    public License getLicense() {
        if (managedLicense == null) {
            loadLicenses();
        }
        return managedLicense;
    }

    /**
     * Validates the license with the new productName and releaseDate
     * 
     * @param productName the expected product in the license.
     * @param releaseDate the expected release date to validate the license.
     * @throws LicenseException thrown in the license is not valid.
     */
    public void validateLicense(String productName, Date releaseDate) throws LicenseException {
        // Returns early when a license is already cached, so validateAndSaveLicense can check a
        // license that has not yet been written to disk.
        loadLicenses();
        if (managedLicense != null) {
            // Order is signature, expiry, maintenance, then product; the first failure decides the
            // exception type the caller sees.
            try {
                validateSignature(managedLicense);
                validateExpiry(managedLicense);
                validateMaintenance(managedLicense, releaseDate);
            }
            catch (LicenseException le) {
                throw le;
            }
            catch (Exception e) {
                throw new LicenseException(LicenseException.Type.invalid,
                    "You do not have a valid license for this product. " +
                    "Please check the server logs for error messages.");
            }
            if (productName.equals(managedLicense.getProduct())) {
                return;
            }
            String licenseProduct = managedLicense.getProduct() + " " +
                    managedLicense.getVersion();
            throw new LicenseException(LicenseException.Type.invalid,
                    "You are not licensed to use this product. Your are licensed for " +
                    "the following product(s): " + licenseProduct + "; required product: " +
                    productName + ".");
        }
        else {
            // No license could be loaded: the file is absent, or it failed the ID, expiry or
            // signature checks in loadLicenses.
            throw new LicenseException(LicenseException.Type.not_found,
                    "You do not have a valid license for this product. " +
                    "Please check the server logs for error messages.");
        }
    }

    /**
     * Validates and saves the new license for the product. 
     * 
     * @param license the new license.
     * @param productName the expected product in the license.
     * @param releaseDate the expected release date to validate the license.
     * @return true if the license was saved.
     */
    public boolean validateAndSaveLicense(License license, String productName, Date releaseDate) {
        // Caching the candidate makes validateLicense test it instead of the file on disk.
        managedLicense = license;
        try {
            validateLicense(productName, releaseDate);
        }
        catch (LicenseException le) {
            // A rejected license must not stay cached, or getLicense would return it.
            managedLicense = null;
            throw le;
        }

        // Write out the license. First, delete the existing license file
        // and then write out the new one.
        try {
            // The old file is removed before the new content is known to be non-empty, so an empty
            // XML string leaves no license file at all.
            if (licenseFile.exists()) {
                licenseFile.delete();
            }
            String xml = License.toXML(license);
            if (xml.trim().length() > 0) {
                // Write out the license.
                FileWriter writer = null;
                try {
                    writer = new FileWriter(licenseFile);
                    writer.write(StringUtils.encodeBase64(xml.trim()));
                    writer.flush();
                    // Clearing the cache forces the next read to reload from disk, which re-runs
                    // the ID, expiry and signature checks on what was written.
                    managedLicense = null;
                    return true;
                }
                finally {
                    if (writer != null) {
                        try { writer.close(); } catch (Exception e) {}
                    }
                }
            }
            else {
                return false;
            }
        }
        catch (Exception e) {
            Log.error("Error saving license", e);
            return false;
        }
    }

    /** 
     * Reloads the license from disk. This allows the server to detect if a new
     * license was added on disk. 
     */
    public void reloadLicenses() {
        managedLicense = null;
        loadLicenses();
    }

    /**
     * Returns the number of users allowed in the product.
     *
     * @return the max number of users.
     */
    public int getNumUsers() {
        // With no loadable license, one user is allowed.
        int users = 1;
        if (managedLicense == null) {
            loadLicenses();
        }
        if (managedLicense != null) {
            users = managedLicense.getNumUsers();
        }
        return users;
    }

    /**
     * Returns the number of cluster members allowed in the product.
     *
     * @return the max number of cluster members.
     */
    public int getNumClusterMembers() {
        int members = 1;
        if (managedLicense == null) {
            loadLicenses();
        }
        if (managedLicense != null) {
            if (managedLicense.getNumClusterMembers() < members) {
                members = managedLicense.getNumClusterMembers();
            }
            if (members == 1) {
                members = managedLicense.getNumClusterMembers();
            }
        }
        return members;
    }

    /**
     * Validates the license signature by verifying it with the public key.
     * 
     * @param licenseToTest The license to test
     * @throws LicenseException thrown in the license is not valid.
     * @throws java.security.NoSuchAlgorithmException
     * @throws java.security.spec.InvalidKeySpecException 
     * @throws java.security.InvalidKeyException
     * @throws java.security.SignatureException
     */
    private void validateSignature(License licenseToTest) throws LicenseException,
            NoSuchAlgorithmException, InvalidKeySpecException,
            InvalidKeyException, SignatureException {
        // DER-encoded X.509 public key, which X509EncodedKeySpec expects; any change must still
        // decode as a DSA key, or every license fails signature checks.
        byte[] pub = StringUtils.decodeHex("308201b73082012c06072a8648ce3804013082011f02818100fd7f53811d75122952df4a9c2eece4e7f611b7523cef4400c31e3f80b6512669455d402251fb593d8d58fabfc5f5ba30f6cb9b556cd7813b801d346ff26660b76b9950a5a49f9fe8047b1022c24fbba9d7feb7c61bf83b57e7c6a8a6150f04fb83f6d3c51ec3023554135a169132f675f3ae2b61d72aeff22203199dd14801c70215009760508f15230bccb292b982a2eb840bf0581cf502818100f7e1a085d69b3ddecbbcab5c36b857b97994afbbfa3aea82f9574c0b3d0782675159578ebad4594fe67107108180b449167123e84c281613b7cf09328cc8a6e13c167a8b547c8d28e0a3ae1e2bb3a675916ea37f0bfa213562f1fb627a01243bcca4f1bea8519089a883dfe15ae59f06928b665e807b552564014c3bfecf492a038184000281800af088055b9304337d285bd946e095465b6d16472e8fc4c29ab735d46fed6140236a3227a2afce0ec54d0002cb95a4988a3e545b1c58c030515c24ecc3de6763fca3f09e05ca568a594d370b879a338043ee3c5a6fe26e95c2b749ce4a8150cd61dd0459e6d5d0862a1ca857c8efc55c73ef3e883ca89eb8358b7147d06d854a");

        X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(pub);
        KeyFactory keyFactory = KeyFactory.getInstance("DSA");
        PublicKey pubKey = keyFactory.generatePublic(pubKeySpec);

        Signature sig = Signature.getInstance("DSA");
        sig.initVerify(pubKey);
        // The signature covers only the license fingerprint, so it must be computed the same way
        // the license issuer computed it.
        sig.update(licenseToTest.getFingerprint());
        if (!sig.verify(StringUtils.decodeHex(licenseToTest.getSignature()))) {
            throw new LicenseException(LicenseException.Type.invalid, "License is invalid");
        }
    }

    /**
     * Validates whether the license is expired or not. If the license is expired
     * throw an exception.
     * 
     * @param licenseToTest the license to test.
     * @throws LicenseException thrown in the license is not valid.
     */
    private void validateExpiry(License licenseToTest) throws LicenseException {
        // A null expiry date means the license never expires; expiring in the same millisecond as
        // the check still passes.
        if (licenseToTest.getExpiresDate() != null) {
            long currentDate = System.currentTimeMillis();
            if (licenseToTest.getExpiresDate().getTime() < currentDate) {
                throw new LicenseException(LicenseException.Type.expired, "License is expired.");
            }
        }
    }

    /**
     * Validates if the current maintenance date (subscription date) is good against
     * the release date. If the license is invalid throw an exception.
     * 
     * @param licenseToTest the license to test.
     * @param releaseDate the expected release date to validate the license.
     * @throws LicenseException thrown in the license is not valid.
     */
    private void validateMaintenance(License licenseToTest, Date releaseDate) {
        // A null maintenance date means no maintenance limit. With a limit, a null release date
        // always fails, and a maintenance date equal to the release date passes.
        if (licenseToTest.getMaintenanceDate() != null) {
            if (releaseDate == null) {
                throw new LicenseException(LicenseException.Type.expired, "Maintenance is expired.");
            }
            if (licenseToTest.getMaintenanceDate().getTime() < releaseDate.getTime()) {
                throw new LicenseException(LicenseException.Type.expired, "Maintenance is expired.");
            }
        }
    }

    private void validateID(License licenseToTest) throws LicenseException {
        if (licenseToTest.getLicenseID() == 1) {
            throw new LicenseException(LicenseException.Type.invalid,
                "License out of date. Please use a new license file");
        }
    }

    /**
     * Loads the current license from disk. 
     */
    private synchronized void loadLicenses() {
        // A cached license, including one set through the License constructor or
        // validateAndSaveLicense, is never re-read from disk; reloadLicenses clears it first.
        if (managedLicense != null) {
            return;
        }

        // Null after stop() or for instances built from a License, so nothing is loaded and
        // managedLicense stays null.
        if (licenseFile != null) {
            try {
                String licenseString = readLicenseFile(licenseFile);

                // Parse the license string
                String xml = new String(StringUtils.decodeBase64(licenseString));
                License license = License.fromXML(xml);
                // An id of 1 marks an old license which can't be used.
                validateID(license);
                // Check to see if this license is expired
                validateExpiry(license);
                // Verify that the license is valid.
                validateSignature(license);
                // Only set after all three checks pass; any exception leaves the cache empty and
                // is only logged.
                managedLicense = license;
            }
            catch (Exception e) {
                // Bad XML or a bad date inside the license counts as a corrupt file, while other
                // failures, such as a missing file or a failed check, are logged as warnings with
                // their message.
                if ((e instanceof DocumentException) || (e instanceof ParseException)) {
                    Log.error("The license \"" + licenseFile.getName() + "\" " +
                            "is corrupt.");
                }
                else {
                    Log.warn("There was a problem with the license \"" +
                            licenseFile.getName() + "\": " + e.getMessage());
                }
            }
        }
    }

    /**
     * Reads the licence String from the file.
     *
     * @param licenseFile the file to read.
     * @return the String representation of the license.
     * @throws IOException thrown if there was a problem reading the file.
     */
    private String readLicenseFile(File licenseFile) throws IOException {
        StringBuffer licenseString = new StringBuffer();
        BufferedReader reader = new BufferedReader(new FileReader(licenseFile));
        try {
            char [] readBuf = new char[READ_BUF_SIZE];
            int read = 0;
            // read returns -1 at end of file; zero-length reads just loop again.
            while ((read = reader.read(readBuf)) >= 0) {
                for (int i=0; i<read; i++) {
                    char c = readBuf[i];
                    // Only keep letters, digits and the Base64 characters '+', '/' and '='
                    if (Character.isLetter(c) || Character.isDigit(c) ||
                            c == '+' || c == '/' || c == '=') {
                        licenseString.append(c);
                    }
                }
            }
        }
        finally {
            reader.close();
        }
        return licenseString.toString();
    }
}
