/*
 * Writes points through a logger named HM, so appenders attached to that name capture them, as the
 * Dubbo filter test does.
 */
package com.jalrinex.hm;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 打点：每个点(url、handtime、result)记为日志 HM 的一行 INFO
 */
public class HM {

    private static final Logger logger = LoggerFactory.getLogger("HM");

    public static void push(BPType type, Map<String, Object> params) {
        // The line is the type name, a space, then the map's toString.
        logger.info(type + " " + params);
    }
}
