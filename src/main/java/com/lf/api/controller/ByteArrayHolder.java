package com.lf.api.controller;

/**
 * A chunk of bytes and how many of them are filled.
 */
public class ByteArrayHolder {
	public byte[] bytes;
	public int size;
}
