/*
 * Parses a license from a fixed XML string that fills every field, writes it back with toXML and
 * parses the result again, then checks that nothing was lost. A second test checks that an unknown
 * license type still parses.
 */
package com.cytaza.wildfire.enterprise.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * Tests the XML form of a license.
 */
public class LicenseTest {

    /**
     * Dates are written as year/month/day. The text Developer occurs only inside licenseType,
     * which is the part the second test replaces.
     */
    private static final String XML = "<license><licenseID>42</licenseID>"
            + "<product>Wildfire Enterprise</product><licenseType>Developer</licenseType>"
            + "<name>Ann</name><company>Acme</company><version>3.2</version>"
            + "<numCopies>2</numCopies><numClusterMembers>3</numClusterMembers>"
            + "<numUsers>50</numUsers><numAgents>4</numAgents><url>http://acme.example</url>"
            + "<expiresDate>2030/01/31</expiresDate>"
            + "<maintenanceExpiresDate>2029/06/30</maintenanceExpiresDate>"
            + "<creationDate>2026/01/02</creationDate><signature>abcd</signature></license>";

    @Test
    public void xmlRoundTripKeepsFieldsAndFingerprint() throws Exception {
        License license = License.fromXML(XML);
        License copy = License.fromXML(License.toXML(license));
        assertEquals(42, copy.getLicenseID());
        assertEquals("Wildfire Enterprise", copy.getProduct());
        assertEquals("3.2", copy.getVersion());
        // The text Developer must map to the DEVELOPER constant.
        assertSame(License.LicenseType.DEVELOPER, copy.getLicenseType());
        assertEquals("Ann", copy.getName());
        assertEquals("Acme", copy.getCompany());
        assertEquals(2, copy.getNumCopies());
        assertEquals(3, copy.getNumClusterMembers());
        assertEquals(50, copy.getNumUsers());
        assertEquals(4, copy.getNumAgents());
        assertEquals("http://acme.example", copy.getURL());
        // Dates are compared with the first parse rather than with fixed values, so the check does
        // not depend on how the text is turned into a Date.
        assertEquals(license.getExpiresDate(), copy.getExpiresDate());
        assertEquals(license.getMaintenanceDate(), copy.getMaintenanceDate());
        assertEquals(license.getCreationDate(), copy.getCreationDate());
        assertEquals("abcd", copy.getSignature());
        // Equal fingerprints show that the copy gives the same digest as the original.
        assertArrayEquals(license.getFingerprint(), copy.getFingerprint());
    }

    @Test
    public void unknownLicenseTypeReadsAsEvaluation() throws Exception {
        License license = License.fromXML(XML.replace("Developer", "Gold"));
        // An unknown type name falls back to EVALUATION rather than failing the parse.
        assertSame(License.LicenseType.EVALUATION, license.getLicenseType());
    }
}
