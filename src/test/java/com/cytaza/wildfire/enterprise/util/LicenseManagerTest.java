/*
 * Checks how LicenseManager behaves when it has no license file, an unreadable file or an unsigned
 * license. Before each test the license file is deleted and reloadLicenses runs, so every test
 * starts with no loaded license.
 */
package com.cytaza.wildfire.enterprise.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import org.jivesoftware.util.JiveGlobals;
import org.jivesoftware.util.StringUtils;
import org.junit.Before;
import org.junit.Test;

/**
 * Tests loading, validating and saving licenses. Every license here is unsigned, so every one is
 * refused.
 */
public class LicenseManagerTest {

    private final LicenseManager manager = LicenseManager.getInstance();
    private final File file = new File(JiveGlobals.getHomeDirectory(),
            "enterprise" + File.separator + "enterprise.license");

    @Before
    public void clean() {
        // mkdirs creates the enterprise folder so that tests can write the file. The delete does
        // nothing when no file exists.
        file.getParentFile().mkdirs();
        file.delete();
        manager.reloadLicenses();
    }

    /**
     * Builds a license with license ID 7 for the product name that the tests validate against, so
     * a refusal can only come from the signature.
     */
    private static License unsigned() {
        License license = new License(7, "Wildfire Enterprise", "3.2", License.LicenseType.COMMERCIAL);
        license.setSignature("302c0214");
        return license;
    }

    @Test
    public void noLicenseFileIsNotFoundAndAllowsOneUser() {
        assertNull(manager.getLicense());
        // With no license, one user and one cluster member are allowed.
        assertEquals(1, manager.getNumUsers());
        assertEquals(1, manager.getNumClusterMembers());
        try {
            manager.validateLicense("Wildfire Enterprise", new Date());
            fail();
        }
        catch (LicenseException e) {
            assertEquals(LicenseException.Type.not_found, e.getType());
        }
    }

    @Test
    public void unsignedOrCorruptFileLoadsNothing() throws Exception {
        // The file holds the license XML encoded as Base64.
        Files.write(file.toPath(), StringUtils.encodeBase64(License.toXML(unsigned()))
                .getBytes(StandardCharsets.UTF_8));
        manager.reloadLicenses();
        assertNull(manager.getLicense());

        // This is valid Base64, but the XML inside it is cut off after the opening tag.
        Files.write(file.toPath(), StringUtils.encodeBase64("<license>").getBytes(StandardCharsets.UTF_8));
        manager.reloadLicenses();
        assertNull(manager.getLicense());
    }

    @Test
    public void unsignedLicenseIsNotSaved() throws Exception {
        byte[] before = "old".getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), before);
        try {
            manager.validateAndSaveLicense(unsigned(), "Wildfire Enterprise", new Date());
            fail();
        }
        catch (LicenseException e) {
            assertEquals(LicenseException.Type.invalid, e.getType());
        }
        assertNull(manager.getLicense());
        // The refused license must leave the earlier file contents unchanged, byte for byte.
        assertArrayEquals(before, Files.readAllBytes(file.toPath()));
    }
}
