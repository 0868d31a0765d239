/*
 * Loads a fresh plug-in before each test, with an empty fastpath.jar in the plugins folder, and
 * destroys it afterwards unless the test already did. The tests check what loading must leave
 * behind: the renamed jar, a component already registered under the name workgroup, the modules
 * that getModule hands out, the license redirect on the admin console and the display names of the
 * workgroup domain. They also check that destroyPlugin takes these registrations back.
 * WorkgroupManager is a singleton, so workgroups created in one test remain for later tests in the
 * same JVM.
 */
package com.cytaza.wildfire.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockingDetails;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.cytaza.wildfire.enterprise.stats.DefaultStatsViewer;
import com.cytaza.wildfire.enterprise.stats.MockStatsViewer;
import com.cytaza.wildfire.enterprise.stats.StatsViewer;
import com.cytaza.wildfire.enterprise.util.LicenseManager;
import com.cytaza.xmpp.workgroup.WorkgroupManager;

import java.io.File;

import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jivesoftware.admin.PluginFilter;
import org.jivesoftware.util.JiveGlobals;
import org.jivesoftware.wildfire.container.PluginManager;
import org.jivesoftware.wildfire.user.UserNameManager;
import org.jivesoftware.wildfire.user.UserNotFoundException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.xmpp.component.ComponentException;
import org.xmpp.component.ComponentManagerFactory;
import org.xmpp.packet.JID;

/**
 * Tests loading and unloading the plug-in as the host drives it.
 */
public class EnterprisePluginTest {

    private final File plugins = new File(JiveGlobals.getHomeDirectory(), "plugins");
    private EnterprisePlugin plugin;

    @Before
    public void load() throws Exception {
        plugins.mkdirs();
        // createNewFile does nothing when the file is left over from an earlier run, so the jar is
        // there for initializePlugin to rename each time.
        new File(plugins, "fastpath.jar").createNewFile();
        plugin = new EnterprisePlugin();
        plugin.initializePlugin(new PluginManager(), new File(plugins, "enterprise"));
    }

    @After
    public void unload() {
        // destroyUndoesInitialize destroys the plug-in itself and sets this field to null, so the
        // plug-in is never destroyed twice.
        if (plugin != null) {
            plugin.destroyPlugin();
        }
    }

    /** Sends a request through the admin console's filter; true when it went down the chain. */
    private static boolean request(String path) throws Exception {
        HttpServletRequest request = mock(HttpServletRequest.class);
        HttpServletResponse response = mock(HttpServletResponse.class);
        FilterChain chain = mock(FilterChain.class);
        when(request.getRequestURL()).thenReturn(new StringBuffer("http://localhost:9090" + path));
        when(request.getContextPath()).thenReturn("/admin");
        new PluginFilter().doFilter(request, response, chain);
        // The chain mock records its calls, so exactly one call means every filter added to
        // PluginFilter let the request through.
        boolean passed = mockingDetails(chain).getInvocations().size() == 1;
        // A blocked request must get exactly one redirect to the license page, and a request that
        // passed must get none.
        verify(response, times(passed ? 0 : 1)).sendRedirect("/admin/plugins/enterprise/license.jsp");
        return passed;
    }

    @Test
    public void initializeRenamesFastpathAndBuildsModules() throws Exception {
        assertTrue(new File(plugins, "fastpath.jar.old").exists());
        assertFalse(new File(plugins, "fastpath.jar").exists());
        // Adding a second component named workgroup is expected to throw, which shows the plug-in
        // registered one; the empty catch is the passing path.
        try {
            ComponentManagerFactory.getComponentManager().addComponent("workgroup",
                    WorkgroupManager.getInstance());
            fail("workgroup is not registered");
        }
        catch (ComponentException e) {
        }
        assertSame(LicenseManager.getInstance(), plugin.getModule(LicenseManager.class));
        assertTrue(plugin.getModule(StatsViewer.class) instanceof DefaultStatsViewer);
        // Types the plug-in holds no module for give null rather than an exception.
        assertNull(plugin.getModule(String.class));

        System.setProperty("stats.mock.viewer", "true");
        try {
            // The plug-in here is never initialized, so the viewer is chosen from the property
            // when the plug-in is created or asked, not in initializePlugin.
            assertTrue(new EnterprisePlugin().getModule(StatsViewer.class) instanceof MockStatsViewer);
        }
        finally {
            // Clearing the property lets later tests get the default viewer again.
            System.clearProperty("stats.mock.viewer");
        }
    }

    @Test
    public void licenseFilterRedirectsOnlyThePluginsPages() throws Exception {
        assertFalse(request("/plugins/enterprise/index.jsp"));
        // The license page itself must pass, or the redirect would point back at itself.
        assertTrue(request("/plugins/enterprise/license.jsp"));
        assertTrue(request("/plugins/enterprise/images/logo.png"));
        assertTrue(request("/index.jsp"));
    }

    @Test
    public void workgroupAddressesHaveTheirDisplayNames() throws Exception {
        JID support = WorkgroupManager.getInstance().createWorkgroup("support", "Support Team")
                .getJID();
        assertEquals("support@workgroup.localhost", support.toString());
        // A full JID with resource x still finds the workgroup, since lookups go by the bare
        // address.
        assertEquals("Support Team",
                UserNameManager.getUserName(new JID("support@workgroup.localhost/x")));
        // An address on the workgroup domain with no workgroup is expected to give its bare
        // address, not an exception.
        assertEquals("sales@workgroup.localhost",
                UserNameManager.getUserName(new JID("sales@workgroup.localhost")));
    }

    @Test
    public void destroyUndoesInitialize() throws Exception {
        plugin.destroyPlugin();
        plugin = null;
        ComponentManagerFactory.getComponentManager().addComponent("workgroup",
                WorkgroupManager.getInstance());
        // Removing the component again lets the next test's load register it.
        ComponentManagerFactory.getComponentManager().removeComponent("workgroup");
        // With the plug-in destroyed, its license filter is gone, so even the plug-in's own page
        // passes.
        assertTrue(request("/plugins/enterprise/index.jsp"));
        try {
            UserNameManager.getUserName(new JID("support@workgroup.localhost"));
            fail("the workgroup domain still has a name provider");
        }
        catch (UserNotFoundException e) {
        }
    }
}
