/*
 * Loads the plug-in, serves the admin console through Jetty's in-memory LocalConnector and runs
 * the commands read from standard input, one a line; unlike the real server, whose admin console
 * listens on a network port (9090 by default) and renders its pages, this stub opens no socket,
 * and PageServlet answers each page with only its path.
 */
package org.jivesoftware.wildfire;

import com.cytaza.wildfire.enterprise.EnterprisePlugin;
import com.cytaza.wildfire.enterprise.util.License;
import com.cytaza.wildfire.enterprise.util.LicenseException;
import com.cytaza.wildfire.enterprise.util.LicenseManager;
import com.cytaza.xmpp.workgroup.WorkgroupManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.LocalConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.jivesoftware.admin.PluginFilter;
import org.jivesoftware.util.JiveGlobals;
import org.jivesoftware.wildfire.container.PluginManager;
import org.jivesoftware.wildfire.user.UserNameManager;
import org.jivesoftware.wildfire.user.UserNotFoundException;
import org.xmpp.packet.JID;

/**
 * Stand-in of the host server's start: it loads the plug-in, serves the admin console on a local
 * connector and runs the commands read from standard input, one a line, until its end.
 */
public class StandInHost {

    /**
     * Runs the stand-in host.
     *
     * @param args not used.
     * @throws Exception when the plug-in or the console cannot start.
     */
    public static void main(String[] args) throws Exception {
        File pluginDirectory = new File(JiveGlobals.getHomeDirectory(),
                "plugins" + File.separator + "enterprise");
        pluginDirectory.mkdirs();
        EnterprisePlugin plugin = new EnterprisePlugin();
        plugin.initializePlugin(new PluginManager(), pluginDirectory);

        Server server = new Server();
        LocalConnector connector = new LocalConnector(server);
        server.addConnector(connector);
        ServletContextHandler console = new ServletContextHandler();
        console.addFilter(PluginFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
        console.addServlet(PageServlet.class, "/*");
        server.setHandler(console);
        server.start();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in,
                StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            try {
                run(line.trim(), plugin, connector);
            }
            catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
        server.stop();
        plugin.destroyPlugin();
    }

    private static void run(String line, EnterprisePlugin plugin, LocalConnector connector)
            throws Exception {
        String[] words = line.split(" ", 3);
        if (words[0].equals("GET") && words.length == 2) {
            String response = connector.getResponse("GET " + words[1]
                    + " HTTP/1.1\r\nHost: localhost:9090\r\nConnection: close\r\n\r\n");
            String[] lines = response.split("\r\n");
            String status = lines[0].split(" ")[1];
            for (int i = 1; i < lines.length; i++) {
                if (lines[i].regionMatches(true, 0, "Location:", 0, 9)) {
                    status = status + " " + lines[i].substring(9).trim();
                }
            }
            System.out.println(status);
        }
        else if (words[0].equals("workgroup") && words.length == 3) {
            System.out.println(WorkgroupManager.getInstance().createWorkgroup(words[1], words[2])
                    .getJID());
        }
        else if (words[0].equals("name") && words.length == 2) {
            try {
                System.out.println(UserNameManager.getUserName(new JID(words[1])));
            }
            catch (UserNotFoundException e) {
                System.out.println("not found: " + e.getMessage());
            }
        }
        else if (words[0].equals("license") && words.length == 2) {
            String xml = new String(Files.readAllBytes(new File(words[1]).toPath()),
                    StandardCharsets.UTF_8);
            License license = License.fromXML(xml);
            LicenseManager licenseManager = (LicenseManager)plugin.getModule(LicenseManager.class);
            try {
                boolean saved = licenseManager.validateAndSaveLicense(license,
                        "Wildfire Enterprise", EnterprisePlugin.getReleaseDate());
                System.out.println(saved ? "saved" : "not saved");
            }
            catch (LicenseException e) {
                System.out.println(e.getType() + ": " + e.getMessage());
            }
        }
        else if (line.length() > 0) {
            System.out.println("unknown command: " + line);
        }
    }

    /**
     * Answers every admin console page with 200 and the page's path, in place of the console's
     * pages.
     */
    public static class PageServlet extends HttpServlet {

        protected void doGet(HttpServletRequest request, HttpServletResponse response)
                throws IOException {
            response.setContentType("text/plain");
            response.getWriter().println(request.getRequestURI());
        }
    }
}
