/*
 * Passes each request on wrapped, so that getRemoteUser returns an account chosen by this filter.
 * The account is the test init parameter when it is set, otherwise the "_const_cas_account_"
 * request attribute that AuthenticationFilter stores after a valid sid. This filter must therefore
 * run after that one in the chain; otherwise the attribute is absent and getRemoteUser yields
 * null.
 */
package com.jalrinex.filter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Filter implementation to wrap the request with Cas if there is one.
 */
public final class HttpServletRequestWrapperFilter extends AbstractConfigurationFilter {

    private static final Logger logger = LoggerFactory.getLogger(HttpServletRequestWrapperFilter.class);
    private String test;

    public void destroy() {
        /* nothing to do */
    }

    public void doFilter(final ServletRequest servletRequest, final ServletResponse servletResponse, final FilterChain filterChain) throws IOException, ServletException {
        final String account = retrieveAccountFromSessionOrRequest(servletRequest);

        filterChain.doFilter(new CasHttpServletRequestWrapper((HttpServletRequest) servletRequest, account), servletResponse);
    }

    protected String retrieveAccountFromSessionOrRequest(ServletRequest servletRequest) {

        if (StringUtils.isNotEmpty(test)) {
            return test;
        }

        // An absent attribute gives null, which the wrapper returns unchanged.
        return (String) servletRequest.getAttribute("_const_cas_account_");
    }

    public void init(FilterConfig filterConfig) throws ServletException {
        setTest(getPropertyFromInitParams(filterConfig, "test", null));
    }

    /**
     * Wrapper class that overrides getRemoteUser to return the account
     * resolved by the filter instead of whatever is in the container.
     */
    final class CasHttpServletRequestWrapper extends HttpServletRequestWrapper {

        /**
         * Fixed at construction; every other request method goes to the wrapped request through
         * HttpServletRequestWrapper.
         */
        private final String account;

        CasHttpServletRequestWrapper(final HttpServletRequest request, final String account) {
            super(request);
            this.account = account;
        }

        public String getRemoteUser() {
            return this.account;
        }
    }

    public final void setTest(String test) {
        this.test = test;
    }
}
