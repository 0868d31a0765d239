package org.jivesoftware.admin;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Stand-in of the host server's admin console filter: it runs the filters that plug-ins add,
 * in the order they were added, before the console serves a page.
 */
public class PluginFilter implements Filter {

    private static final List<SimpleFilter> filters = new CopyOnWriteArrayList<SimpleFilter>();

    /**
     * Adds a filter that runs before every admin console page.
     *
     * @param filter the filter.
     */
    public static void addPluginFilter(SimpleFilter filter) {
        filters.add(filter);
    }

    /**
     * Removes a filter that was added.
     *
     * @param filter the filter.
     */
    public static void removePluginFilter(SimpleFilter filter) {
        filters.remove(filter);
    }

    public void init(FilterConfig config) {
    }

    /**
     * Runs the added filters in order and stops at the first that returns false; when all return
     * true, the request goes down the chain.
     */
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        for (SimpleFilter filter : filters) {
            if (!filter.doFilter(request, response)) {
                return;
            }
        }
        chain.doFilter(request, response);
    }

    public void destroy() {
    }

    /**
     * A filter that a plug-in adds to the admin console.
     */
    public interface SimpleFilter {

        /**
         * Filters a request.
         *
         * @param request the request.
         * @param response the response.
         * @return true to go on serving the request, false when the filter has answered it.
         * @throws IOException when the response cannot be written.
         * @throws ServletException when the request fails.
         */
        boolean doFilter(ServletRequest request, ServletResponse response)
                throws IOException, ServletException;
    }
}
