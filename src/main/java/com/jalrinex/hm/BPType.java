/*
 * Kinds of points passed to HM.push; the constant's name starts each logged line.
 */
package com.jalrinex.hm;

/**
 * 打点类型
 */
public enum BPType {
    rpc, mq
}
