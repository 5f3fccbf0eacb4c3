/*
 * An empty class with no fields, methods or behaviour.
 */
package com.jalrinex.cache;

public class RedisMap {
}
