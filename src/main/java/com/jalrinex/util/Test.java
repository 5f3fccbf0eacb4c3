/*
 * Prints the dcms constant looked up by its name, then prints false, because urms prints as
 * "urms".
 */
package com.jalrinex.util;

public class Test {

	public static void main(String[] args) {
		System.out.println(SystemEnum.valueOf("dcms"));
		System.out.println(SystemEnum.urms.toString().equals("aaaa"));
	}
	
}
