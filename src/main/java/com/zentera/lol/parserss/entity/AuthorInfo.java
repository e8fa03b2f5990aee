/*
 * Holds an address and a name as public, mutable string fields.
 */
package com.zentera.lol.parserss.entity;

public class AuthorInfo {
	public String address;
	public String name;
}
