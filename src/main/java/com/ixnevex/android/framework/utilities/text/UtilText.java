/*
 * Static helpers for building display strings: numbered placeholder substitution, a plural-aware
 * variant for counts, splitting on a separator into strings or integers, and hex dumps of bytes.
 * The Context overload of replaceParameters resolves Integer arguments as string resources through
 * convertToString, then hands plain strings to the String overload.
 */
package com.ixnevex.android.framework.utilities.text;

import android.content.Context;
import android.content.res.Resources;

import com.ixnevex.android.framework.utilities.list.ArrayInteger;

public class UtilText
{
	/**
	 * Replaces each "{n}" with params[n]. An index out of range or non-numeric brace content drops
	 * the placeholder, so "a{0}b{1}" with ("X") gives "aXb". A '{' with no later '}' ends
	 * substitution, and the rest is copied as is.
	 */
	public static String replaceParameters(String text, String... params)
	{
		StringBuilder sb = new StringBuilder();
		
		int start = 0;
		int find = text.indexOf('{');
		int end;
		int param_idx;
		while(find >= 0)
		{
			end = text.indexOf('}', find+1);
			if(end < 0)
				break;
			sb.append(text.substring(start, find));
			try
			{
				param_idx = Integer.parseInt(text.substring(find+1, end));
				if(param_idx >= 0 && param_idx < params.length)
				{
					sb.append(params[param_idx]);
				}
			}
			catch(Exception e)
			{
			}
			start = end + 1;
			find = text.indexOf('{', start);
		}
		sb.append(text.substring(start));
		return sb.toString();
	}

	/**
	 * An Integer is looked up as a string resource, falling back to its digits if the lookup
	 * throws; null becomes "<NULL>", and anything else uses its toString.
	 */
	private static String convertToString(Resources resources, Object param)
	{
		String res;
		if(param instanceof Integer)
		{
			try
			{
				res = resources.getText(((Integer)param).intValue()).toString();
			}
			catch (Exception e)
			{
				res = param.toString();
			}
		}
		else
		{
			res = (param != null ? param.toString() : "<NULL>");
		}
		return res;
	}
	
	public static String replaceParameters(Context context, Object text, Object... params)
	{
		Resources resources = context.getResources();
		String textMessage = convertToString(resources, text);
		
		String[] paramString = new String[params.length];
		for(int i=0, size=params.length; i<size; i++)
		{
			paramString[i] = convertToString(resources, params[i]);
		}
		return replaceParameters(textMessage, paramString);
	}
	
	/**
	 * "{n}" becomes the number params[n]. "{n_#...suffix}" is a plural form: when params[n] is
	 * above 1, as many characters as there are '#' are removed from the output before it and the
	 * suffix is appended; otherwise nothing is written. With 3, "{0} party{0_#ies}" gives "3
	 * parties"; with 1 it gives "1 party".
	 */
	public static String replaceSeveral(String text, int... params)
	{
		StringBuilder sb = new StringBuilder();
		
		int start = 0;
		int find = text.indexOf('{');
		int close;
		int end;
		int find2;
		int param_idx;
		int nb;
		while(find >= 0)
		{
			close = text.indexOf('}', find+1);
			if(close < 0)
				break;
			sb.append(text.substring(start, find));
			end = close;
			try
			{
				find2 = text.indexOf('_', find+1);
				// The underscore counts only if it lies inside this pair of braces; nb set to -1
				// marks a plain number placeholder.
				if(find2 >= 0 && find2 < close)
				{
					end = find2;
					nb = 0;
					
					find2++;
					while(text.charAt(find2) == '#')
					{
						find2++;
						nb++;
					}
				}
				else
				{
					nb = -1;
				}
				// Any failure here, such as a non-numeric index, drops the placeholder silently
				// through the empty catch.
				param_idx = Integer.parseInt(text.substring(find+1, end));
				if(param_idx >= 0 && param_idx < params.length)
				{
					if(nb >= 0)
					{
						if(params[param_idx] > 1)
						{
							if(nb > 0)
								sb.delete(sb.length() - nb, sb.length());
							sb.append(text.substring(end+nb+1, close));
						}
					}
					else
					{
						sb.append(params[param_idx]);
					}
				}
			}
			catch(Exception e)
			{
			}
			start = close + 1;
			find = text.indexOf('{', start);
		}
		sb.append(text.substring(start));
		return sb.toString();
	}
	
	/**
	 * Splits on sep after dropping one leading and one trailing separator, keeping empty pieces in
	 * between: ",a,,b," gives {"a", "", "b"}, and text with no separator gives a one-element
	 * array.
	 */
	public static String[] cutString(String text, char sep)
	{
		ArrayInteger indexes = new ArrayInteger();
		
		int find = text.indexOf(sep);
		while(find >= 0)
		{
			indexes.addInteger(find);
			find = text.indexOf(sep, find+1);
		}
		
		int nb = indexes.getSize() + 1;
		int idx = 0;
		if(nb > 1)
		{
			if(indexes.getInteger(0) == idx)
			{
				nb--;
				idx++;
				// Once the leading separator is cut off, the stored positions are one too high, so
				// idx is subtracted from them below.
				text = text.substring(idx);
				indexes.remove(0);
			}
			if(nb > 1)
			{
				if(indexes.getInteger(indexes.getSize()-1)-idx == text.length()-1)
				{
					nb--;
					indexes.remove(indexes.getSize()-1);
					text = text.substring(0, text.length()-1);
				}
			}
		}
		
		String[] res = new String[nb];
		nb = indexes.getSize();
		int last = 0;
		int current;
		for(int i=0; i<nb; i++)
		{
			current = indexes.getInteger(i)-idx;
			res[i] = text.substring(last, current);
			last = current + 1;
		}
		if(nb < res.length)
		{
			res[nb] = text.substring(last);
		}
		indexes.destroy();
		return res;
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException for any piece that is not a plain number,
	 * including the empty one from "1,,2".
	 */
	public static int[] cutIntegers(String text, char sep)
	{
		String[] vals = cutString(text, sep);
		int[] res = new int[vals.length];
		for(int i=0; i<vals.length; i++)
		{
			res[i] = Integer.parseInt(vals[i]);
		}
		return res;
	}
	
	/**
	 * Writes an array of bytes in hexadecimal ASCII, each byte followed by a space
	 */
	public static String toHexaString(byte[] data)
	{
		int size = data.length;
		StringBuilder sb = new StringBuilder(size * 3);
		int value;
		for(byte b : data)
		{
			// Masking with 0xFF reads the byte as 0 to 255, and each nibble gives one digit, so
			// every byte takes exactly two digits: -1 gives "ff" and 10 gives "0a".
			value = b & 0xFF;
			sb.append(Integer.toHexString((value >> 4) & 0x0F));
			sb.append(Integer.toHexString(value & 0x0F));
			sb.append(' ');
		}
		return sb.toString();
	}
}
