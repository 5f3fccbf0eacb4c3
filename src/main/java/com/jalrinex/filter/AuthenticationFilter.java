/*
 * Gates servlet requests on a single sign-on session kept in the passport Redis store. A request
 * passes when its zl_sid cookie maps to an account under "sso_usr_<sid>", and that account is left
 * as a request attribute for later filters. Otherwise a "ticket" parameter is exchanged once for a
 * sid, which is set as a cookie before the browser is redirected to the stored or default service
 * URL. With neither, the browser is sent to the CAS login URL.
 */
package com.jalrinex.filter;

import com.jalrinex.cache.RedisFactory;
import com.jalrinex.util.CommonConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthenticationFilter extends AbstractConfigurationFilter {

    /**
     * The URL to the CAS Server login.
     */
    private String casServerLoginUrl;
    private String test;

    private static final Logger logger = LoggerFactory.getLogger(AuthenticationFilter.class);

    private static final String SSO_TICKET = "ticket";
    private static final String SSO_SID = "sid";
    private static final String COOKIE_SSO_SID = "zl_sid";

    public void init(FilterConfig filterConfig) throws ServletException {
        // Both values come from init parameters and are null when the parameter is absent.
        setCasServerLoginUrl(getPropertyFromInitParams(filterConfig, "casServerLoginUrl", null));
        setTest(getPropertyFromInitParams(filterConfig, "test", null));
    }

    /**
     * Header names are kept as the container reports them, and the later "pageurl" lookup in this
     * map is case-sensitive.
     */
    private Map<String, Object> getRequestHeadInfo(final HttpServletRequest request) {
        Map<String, Object> map = new HashMap<>();
        Enumeration headerNames = request.getHeaderNames();
        while (headerNames.hasMoreElements()) {
            String key = (String) headerNames.nextElement();
            String value = request.getHeader(key);
            map.put(key, value);
        }
        return map;
    }

    private Map<String, Object> getRequestCookies(HttpServletRequest request) {
        Map<String, Object> result = new HashMap<>();
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                result.put(cookie.getName(), cookie.getValue());
            }
        }
        return result;
    }

    /**
     * The "_const_cas_account_" attribute set here is what HttpServletRequestWrapperFilter reads
     * to answer getRemoteUser.
     */
    private boolean validateSid(String sid, HttpServletRequest request) {
        if (StringUtils.isEmpty(sid)) return false;
        String account = RedisFactory.getPassportClient().get("sso_usr_" + sid);
        if (StringUtils.isEmpty(account)) return false;
        request.setAttribute("_const_cas_account_", account);
        return true;
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
        final HttpServletRequest request = (HttpServletRequest) req;
        final HttpServletResponse response = (HttpServletResponse) res;

        // A non-empty test parameter lets every request through without any cookie, ticket or
        // redirect handling.
        if (StringUtils.isNotEmpty(test)) {
            chain.doFilter(request, response);//直接放行通过
            return;
        }

        Map<String, Object> headInfo = getRequestHeadInfo(request);
        Map<String, Object> cookies = getRequestCookies(request);

        String sid = MapUtils.getString(cookies, COOKIE_SSO_SID);
        if (validateSid(sid, request)) {
            chain.doFilter(request, response);
            return;
        }

        String ticket = request.getParameter(SSO_TICKET);
        // The ticket path always ends in a redirect or an exception and never continues the chain,
        // so it is the following request that arrives with the new cookie.
        if (StringUtils.isNotEmpty(ticket)) {
            sid = validateTicketInfo(ticket);
            if (StringUtils.isNotEmpty(sid)) {
                Cookie cookie = new Cookie(COOKIE_SSO_SID, sid);
                // The cookie lives 3600 seconds and is sent for every path on the host.
                cookie.setMaxAge(3600); //一个小时
                cookie.setPath("/");
                response.addCookie(cookie);

                // The service URL stored for this sid is held URL-encoded; if decoding fails, the
                // encoded value is kept.
                String service = RedisFactory.getPassportClient().get("sso_srv_" + sid);
                if (StringUtils.isNotEmpty(service)) {
                    try {
                        service = URLDecoder.decode(service, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        logger.error(e.getMessage());
                    }
                }

                if (StringUtils.isEmpty(service))
                    service = CommonConfig.CAS_CLIENT_REDIRECT_DEFAULT_URL;

                if (StringUtils.isEmpty(service)) throw new RuntimeException("");

                response.sendRedirect(service);
                return;
            } else {
                throw new RuntimeException("安全证书校验失败，请重试或与管理员联系！");
            }
        }

        String service = MapUtils.getString(headInfo, "pageurl");
        final String urlToRedirectTo = constructServiceUrl(casServerLoginUrl, service);
        logger.debug("redirecting to \"" + urlToRedirectTo + "\"");
        response.sendRedirect(urlToRedirectTo);
    }

    /**
     * The ticket entry is deleted once read, so a later request with the same ticket finds nothing
     * and gets the failure exception; an entry without a sid also yields null.
     */
    private String validateTicketInfo(String ticket) {
        Map<String, Object> ticketInfo = RedisFactory.getPassportClient().getMapFromJedis("ticket_" + ticket);
        if (MapUtils.isEmpty(ticketInfo)) return null;
        RedisFactory.getPassportClient().del("ticket_" + ticket);
        return MapUtils.getString(ticketInfo, SSO_SID);
    }

    /**
     * For ("L", "/p?x=1") this returns "L?service=%2Fp%3Fx%3D1"; with an empty page URL, it
     * returns the login URL alone.
     */
    public static String constructServiceUrl(String casServerLoginUrl, String pageUrl) {
        StringBuilder buffer = new StringBuilder();
        buffer.append(casServerLoginUrl);
        if (StringUtils.isEmpty(pageUrl)) return buffer.toString();

        buffer.append("?service=");
        try {
            buffer.append(URLEncoder.encode(pageUrl, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return buffer.toString();
    }

    public void destroy() {
        // nothing to do
    }

    public final void setCasServerLoginUrl(final String casServerLoginUrl) {
        this.casServerLoginUrl = casServerLoginUrl;
    }

    public final void setTest(String test) {
        this.test = test;
    }

}
