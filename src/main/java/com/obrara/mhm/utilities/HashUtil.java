/*
 * Computes the MD5 digest of a string as 32 lowercase hex characters. At class load it also builds
 * a static Base64 alphabet and its reverse lookup table.
 */
package com.obrara.mhm.utilities;

import com.obrara.mhm.log.Logger;

import java.security.MessageDigest;

public class HashUtil
{
	// Base64 alphabet and its reverse lookup table
	private static char[] alphabet = new char[64] ;
	private static byte[] decodeTable;
	
	static
	{
		for (char c = 'A'; c <= 'Z'; c++)
		{
			alphabet[c - 'A'] = c ;
		}
		for (char c = 'a'; c <= 'z'; c++)
		{
			alphabet[c - 'a' + 26] = c ;
		} 
		for (char c = '0'; c <= '9'; c++)
		{
			alphabet[c - '0' + 52] = c ;
		} 
		alphabet[62]='+'; 
		alphabet[63]='/'; 
		// Every ASCII code starts at -1, then each alphabet character maps to its index, e.g. 'a'
		// to 26 and '/' to 63.
		decodeTable = new byte[128];
		for (int i = 0; i < decodeTable.length; i++)
		{
			decodeTable[i] = -1;
		}
		for (int i = 0; i < 64 ; i++)
		{
			decodeTable[alphabet[i]] = (byte) i;
		}
	}
	
	private HashUtil()
	{
		
	}
	
	public static String md5Hex(String input)
	{
		String returnString = "";
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			// The bytes that get hashed come from getBytes() with the platform default charset.
			md.update(new String(input.getBytes(), "UTF-8").getBytes());
			
			byte[] mdBytes = md.digest();
			StringBuffer sb = new StringBuffer();
			String byteResult = "";
	
			for (int i = 0; i < mdBytes.length; i++)
			{
				byteResult = Integer.toHexString(0xFF & mdBytes[i]);
				if(byteResult.length() == 1)
				{
					// Pads single-digit values so each byte gives two hex characters, e.g. 0x0A
					// becomes "0a".
					byteResult = "0" + byteResult;
				}
				sb.append(byteResult);
			}
			returnString = sb.toString();
		}
		catch(Exception e)
		{
			// Any failure, a null input included, leaves the empty string as the result.
			Logger.logError(HashUtil.class.getSimpleName(), "getMD5HashString failed", e);
		}
		
		return returnString;
	}
}
