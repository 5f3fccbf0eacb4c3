/*
 * Gives servlet filters one shared helper for reading settings and leaves the Filter methods to
 * subclasses.
 */
package com.jalrinex.filter;

import javax.servlet.Filter;
import javax.servlet.FilterConfig;

/**
 * 从 filter 的 init-param 读取配置，其次取 servlet context 的 init-param，都没有时用默认值
 */
public abstract class AbstractConfigurationFilter implements Filter {

    protected String getPropertyFromInitParams(FilterConfig filterConfig, String propertyName, String defaultValue) {
        String value = filterConfig.getInitParameter(propertyName);
        // Only null falls through; an empty string in the filter's config is returned as is and
        // hides the context value.
        if (value == null) {
            value = filterConfig.getServletContext().getInitParameter(propertyName);
        }
        return value == null ? defaultValue : value;
    }
}
