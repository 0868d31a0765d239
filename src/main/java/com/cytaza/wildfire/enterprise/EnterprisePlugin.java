/*
 * Wires the plugin's services into a PicoContainer and hands them out by type through getModule.
 * Singletons go in as ready instances, and the container builds the rest from their classes. On
 * start it renames a leftover standalone workgroup jar in the plugins directory and registers the
 * workgroup component. It also adds a display-name provider for workgroup addresses, starts the
 * container and installs an admin-console filter. The filter redirects JSP requests under the
 * plugin's path to the license page when the license check fails or there are more live sessions
 * than the licence allows. destroyPlugin undoes these steps and then stops and disposes the
 * container.
 */
package com.cytaza.wildfire.enterprise;

import com.cytaza.wildfire.enterprise.archive.ArchiveIndexer;
import com.cytaza.wildfire.enterprise.archive.ArchiveInterceptor;
import com.cytaza.wildfire.enterprise.archive.ArchiveSearcher;
import com.cytaza.wildfire.enterprise.archive.ConversationManager;
import com.cytaza.wildfire.enterprise.filetransfer.EnterpriseFileTransferManager;
import com.cytaza.wildfire.enterprise.graph.GraphEngine;
import com.cytaza.wildfire.enterprise.sip.SipManager;
import com.cytaza.wildfire.enterprise.sip.sipaccount.SipComponent;
import com.cytaza.wildfire.enterprise.spark.BookmarkInterceptor;
import com.cytaza.wildfire.enterprise.spark.SparkManager;
import com.cytaza.wildfire.enterprise.spark.manager.SparkVersionManager;
import com.cytaza.wildfire.enterprise.stats.DefaultStatsViewer;
import com.cytaza.wildfire.enterprise.stats.EnterpriseStatistics;
import com.cytaza.wildfire.enterprise.stats.MockStatsViewer;
import com.cytaza.wildfire.enterprise.stats.StatsEngine;
import com.cytaza.wildfire.enterprise.stats.StatsViewer;
import com.cytaza.wildfire.enterprise.util.LicenseException;
import com.cytaza.wildfire.enterprise.util.LicenseManager;
import com.cytaza.wildfire.enterprise.util.TaskEngine;
import com.cytaza.xmpp.workgroup.Workgroup;
import com.cytaza.xmpp.workgroup.WorkgroupManager;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jivesoftware.admin.PluginFilter;
import org.jivesoftware.util.JiveGlobals;
import org.jivesoftware.util.JiveProperties;
import org.jivesoftware.util.Log;
import org.jivesoftware.wildfire.SessionManager;
import org.jivesoftware.wildfire.XMPPServer;
import org.jivesoftware.wildfire.container.Plugin;
import org.jivesoftware.wildfire.container.PluginManager;
import org.jivesoftware.wildfire.user.UserNameManager;
import org.jivesoftware.wildfire.user.UserNameProvider;
import org.jivesoftware.wildfire.user.UserNotFoundException;
import org.picocontainer.MutablePicoContainer;
import org.picocontainer.defaults.DefaultPicoContainer;
import org.xmpp.component.ComponentException;
import org.xmpp.component.ComponentManagerFactory;
import org.xmpp.packet.JID;

/**
 * The Wildfire Enterprise Plugin.
 */
public class EnterprisePlugin implements Plugin {

    /**
     * Created in the constructor, started in initializePlugin, then stopped, disposed and set to
     * null in destroyPlugin.
     */
    private MutablePicoContainer picoContainer;

    /**
     * Kept so destroyPlugin can remove the same filter instance it added.
     */
    private PluginFilter.SimpleFilter filter;

    public EnterprisePlugin() {
        // Set before start() makes the container instantiate any component, so AWT use inside
        // components needs no display.
        System.setProperty("java.awt.headless", "true");

        picoContainer = new DefaultPicoContainer();
        // Instances registered here are shared as they are; classes registered with
        // registerComponentImplementation are built by the container, which fills their
        // constructor parameters from the other registered types.
        picoContainer.registerComponentInstance(LicenseManager.getInstance());
        picoContainer.registerComponentInstance(TaskEngine.getInstance());
        picoContainer.registerComponentInstance(JiveProperties.getInstance());
        picoContainer.registerComponentImplementation(StatsEngine.class);
        picoContainer.registerComponentImplementation(GraphEngine.class);
        picoContainer.registerComponentImplementation(EnterpriseStatistics.class);
        // Registered under the StatsViewer key, so a lookup by StatsViewer.class gets whichever
        // implementation was chosen.
        picoContainer.registerComponentImplementation(StatsViewer.class,
                getStatsViewerImplementation());
        picoContainer.registerComponentImplementation(ConversationManager.class);
        picoContainer.registerComponentImplementation(ArchiveInterceptor.class);
        picoContainer.registerComponentImplementation(ArchiveSearcher.class);
        picoContainer.registerComponentImplementation(ArchiveIndexer.class);
        picoContainer.registerComponentImplementation(SparkManager.class);
        picoContainer.registerComponentImplementation(BookmarkInterceptor.class);
        picoContainer.registerComponentImplementation(SparkVersionManager.class);
        picoContainer.registerComponentImplementation(SipManager.class);
        picoContainer.registerComponentImplementation(SipComponent.class);
        // The server's existing file transfer manager is exposed by type to components whose
        // constructors ask for it.
        picoContainer.registerComponentInstance(XMPPServer.getInstance().getFileTransferManager());
        picoContainer.registerComponentImplementation(EnterpriseFileTransferManager.class);
        picoContainer.registerComponentInstance(WorkgroupManager.getInstance());        
    }

    /**
     * Read once at construction: with stats.mock.viewer set to true this gives MockStatsViewer,
     * and when the property is missing or false it gives DefaultStatsViewer. A later change takes
     * effect only when the plugin is created again.
     */
    private Class<? extends StatsViewer> getStatsViewerImplementation() {
        if (JiveGlobals.getBooleanProperty("stats.mock.viewer", false)) {
            return MockStatsViewer.class;
        } else {
            return DefaultStatsViewer.class;
        }
    }

    /**
     * Looks up the container, so it works only between construction and destroyPlugin, which sets
     * the container to null.
     */
    public Object getModule(Class clazz) {
        return picoContainer.getComponentInstanceOfType(clazz);
    }

    public void initializePlugin(PluginManager manager, File pluginDirectory) {
        System.out.println("Starting Wildfire Enterprise");
        // Check for old standalond package. If found, warn and rename jar. This would leave code
        // in install directory but it will not be executed by Wildfire so it shouldn't be a big deal
        File pluginDir = new File(JiveGlobals.getHomeDirectory(), "plugins");
        // Names are compared ignoring case, and only the first matching file is renamed.
        File[] jars = pluginDir.listFiles(new java.io.FileFilter(){
            public boolean accept(File pathname) {
                String fileName = pathname.getName().toLowerCase();
                return fileName.equalsIgnoreCase("fastpath.jar");
            }
        });
        if (jars.length > 0) {
            // The renamed file stays in place but no longer ends in .jar.
            jars[0].renameTo(new File(jars[0].getParent(), "fastpath.jar.old"));
            System.out
                    .println("Found old standalone Fastpath plugin. Renaming it to 'fastpath.jar.old' since Fastpath is now provided by the Enterprise plugin.");
            Log
                    .warn("Found old standalone Fastpath plugin. Renaming it to 'fastpath.jar.old' since Fastpath is now provided by the Enterprise plugin.");

        }

        // Register Fastpath component
        try {
            // Registered under the "workgroup" subdomain; a failure is only logged, and startup
            // goes on.
            ComponentManagerFactory.getComponentManager().addComponent(
                    "workgroup",
                    WorkgroupManager.getInstance());
        } catch (ComponentException e) {
            // Fails if a component with the same name has already been registered
            ComponentManagerFactory.getComponentManager().getLog().error(e);
        }
        // Register a user name provider for sending correctly formated messages for workgroup
        // to the clients
        UserNameManager.addUserNameProvider(WorkgroupManager.getInstance().getAddress().toString(),
                new UserNameProvider() {
                    // Registered under the workgroup service address and removed by the same key
                    // in destroyPlugin. It returns the display name of the workgroup matching the
                    // given JID.
                    public String getUserName(JID entity) {
                        try {
                            Workgroup workgroup = WorkgroupManager.getInstance().getWorkgroup(
                                    entity);
                            return workgroup.getDisplayName();
                        } catch (UserNotFoundException e) {
                            // When no workgroup matches the JID, the full JID string is used as
                            // the name.
                            return entity.toString();
                        }
                    }
                });

        // Runs after the component and provider are registered; it instantiates the registered
        // classes and starts those that support the lifecycle.
        picoContainer.start();

        filter = new PluginFilter.SimpleFilter() {
            public boolean doFilter(ServletRequest req, ServletResponse res) throws IOException {
                HttpServletRequest request = (HttpServletRequest)req;
                HttpServletResponse response = (HttpServletResponse)res;

                String requestURL = request.getRequestURL().toString();
                // Returning true lets the request carry on, so pages outside this plugin are never
                // checked.
                if (!requestURL.contains("/plugins/enterprise")) {
                    return true;
                }

                // license.jsp is left out because the redirect below goes to it, and checking it
                // would send requests round in a loop.
                if (requestURL.contains(".jsp") && !requestURL.contains("license.jsp")) {
                    try {
                        LicenseManager licenseManager = (LicenseManager)getModule(LicenseManager.class);

                        // Throws LicenseException if the license does not pass for this product
                        // and release date.
                        licenseManager.validateLicense("Wildfire Enterprise", getReleaseDate());

                        int maxUsers = licenseManager.getNumUsers();
                        SessionManager sessionManager = XMPPServer.getInstance().getSessionManager();
                        // -1 means no limit. With maxUsers 10, ten sessions pass, but eleven throw
                        // too_many_users and the request is redirected.
                        if (maxUsers != -1 && sessionManager.getSessionCount() > maxUsers) {
                            throw new LicenseException(LicenseException.Type.too_many_users);
                        }

                        return true;
                    }
                    catch (LicenseException le) {
                        // The context path is prepended so the redirect works wherever the console
                        // is mounted; returning false stops further filtering.
                        String licensePage = request.getContextPath() +
                                "/plugins/enterprise/license.jsp";
                        response.sendRedirect(licensePage);
                        return false;
                    }
                }

                return true;
            }
        };
        PluginFilter.addPluginFilter(filter);    
    }

    /**
     * Uses a fixed US medium date format so parsing does not depend on the default locale. If
     * parsing fails the error is logged and null is returned to the caller.
     */
    public static Date getReleaseDate() {
        Date result = null;
        try {
            result = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US).parse(
                    "Jan 31, 2007");
        }
        catch (ParseException e) {
            Log.error("Error parsing date", e);
        }

        return result;
    }

    /**
     * Unregisters what initializePlugin added, in the same order, before shutting the container
     * down; a failed component removal is logged and teardown continues.
     */
    public void destroyPlugin() {
        try {
            ComponentManagerFactory.getComponentManager().removeComponent(
                    "workgroup");
        } catch (ComponentException e) {
            Log.error("Error unregistering workgroup component", e);
        }
        UserNameManager.removeUserNameProvider(WorkgroupManager.getInstance().getAddress().toString());
        PluginFilter.removePluginFilter(filter);
        filter = null;
        picoContainer.stop();
        picoContainer.dispose();
        // After this, getModule cannot be called until a new plugin instance is created.
        picoContainer = null;
    }
}
