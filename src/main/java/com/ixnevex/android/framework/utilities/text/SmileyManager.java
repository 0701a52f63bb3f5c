/*
 * Turns a message into styled text, or into a list of text and image pieces, by finding every
 * registered smiley symbol in it. Smileys are kept in registration order. Each of the three
 * conversion methods scans the message for every symbol of every smiley and collects the matched
 * ranges as Indexes in a SortedArrayList. Because overlapping ranges compare equal there, only one
 * range survives at any place. The surviving ranges then become ImageSpans over a
 * SpannableStringBuilder, or image entries between text runs of a CharElementList.
 */
package com.ixnevex.android.framework.utilities.text;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.ixnevex.android.framework.utilities.list.EnumerationIterator;
import com.ixnevex.android.framework.utilities.list.SortedArrayList;

import java.util.ArrayList;

public class SmileyManager
{
	/**
	 * Registered smileys in registration order; when two overlapping symbols have the same length,
	 * the one found first, from the earlier-registered smiley, is kept.
	 */
	private ArrayList<Smiley> smileys;
	
	public SmileyManager()
	{
		smileys = new ArrayList<Smiley>();
	}

	public void register(Smiley smiley)
	{
		smileys.add(smiley);
	}

	public void register(int resource, String mainSymbol, String... symbols)
	{
		smileys.add(new Smiley(resource, mainSymbol, symbols));
	}

	/**
	 * Returns an empty string for a null or empty message; otherwise the whole message text, with
	 * each kept smiley range covered by an ImageSpan of its resource.
	 */
	public CharSequence createCharSequence(Context context, String message)
	{
		if(!TextUtils.isEmpty(message))
		{
			SpannableStringBuilder ssb = new SpannableStringBuilder(message);
			Indexes in;
			Indexes foundIndexes;
			int find;
			SortedArrayList<Indexes> indexes = new SortedArrayList<Indexes>(Indexes.class, true);
			
			for(Smiley smiley : smileys)
			{
				for(String symbol : smiley.symbols)
				{
					// Each symbol is searched across the whole message, and the next search starts
					// after the inclusive end, so repeats of one symbol never overlap: "::" in
					// ":::" matches only at 0.
					find = message.indexOf(symbol);
					while(find >= 0)
					{
						in = new Indexes();
						in.start = find;
						// end is inclusive: a two-character symbol at index 4 gives start 4 and
						// end 5.
						in.end = find+symbol.length()-1;
						in.resource = smiley.resource;
						// compareTo treats any two overlapping ranges as equal, so this finds a
						// range already kept at the same place.
						foundIndexes = indexes.obtainElement(in);
						if(foundIndexes != null)
						{
							// The wider match takes over the kept range: in ">:)" the range 0..2
							// of ">:)" replaces 1..2 of ":)" whatever the registration order,
							// while equal widths keep the first one found.
							if((foundIndexes.end - foundIndexes.start) < (in.end - in.start))
							{
								// Bigger symbol
								foundIndexes.start = in.start;
								foundIndexes.end = in.end;
								foundIndexes.resource = in.resource;
							}
						}
						else
							indexes.add(in);
						find = message.indexOf(symbol, in.end + 1);
					}
				}
			}
			for(Indexes in2 : indexes)
			{
				// setSpan takes an exclusive end, hence end+1.
				ssb.setSpan(new ImageSpan(context, in2.resource), in2.start, in2.end+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}
			indexes.clear();
			return ssb;
		}
		else
			return "";
	}
	
	/**
	 * Same matching as createCharSequence but without the empty check; each image is decoded here
	 * with inSampleSize and aligned to the text baseline.
	 */
	public CharSequence createCharSequenceSampleSize(Context context, String message, int smileySampleSize)
	{
		SpannableStringBuilder ssb = new SpannableStringBuilder(message);
		Indexes in;
		Indexes foundIndexes;
		int find;
		SortedArrayList<Indexes> indexes = new SortedArrayList<Indexes>(Indexes.class, true);
		for(Smiley smiley : smileys)
		{
			for(String symbol : smiley.symbols)
			{
				find = message.indexOf(symbol);
				while(find >= 0)
				{
					in = new Indexes();
					in.start = find;
					in.end = find+symbol.length()-1;
					in.resource = smiley.resource;
					foundIndexes = indexes.obtainElement(in);
					if(foundIndexes != null)
					{
						if((foundIndexes.end - foundIndexes.start) < (in.end - in.start))
						{
							// Bigger symbol
							foundIndexes.start = in.start;
							foundIndexes.end = in.end;
							foundIndexes.resource = in.resource;
						}
					}
					else
						indexes.add(in);
					find = message.indexOf(symbol, in.end + 1);
				}
			}
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// BitmapFactory subsamples when this is above 1: a value of 2 decodes the drawable at half
		// its width and half its height.
		opt.inSampleSize = smileySampleSize;
		for(Indexes in2 : indexes)
		{
			ssb.setSpan(new ImageSpan(context, BitmapFactory.decodeResource(context.getResources(), in2.resource, opt), ImageSpan.ALIGN_BASELINE), in2.start, in2.end+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		indexes.clear();
		return ssb;
	}
	
	/**
	 * Splits the message into alternating text and image entries using the same matching as the
	 * span methods.
	 */
	public CharElementList createCharElementList(String message)
	{
		CharElementList list = new CharElementList();
		Indexes in;
		Indexes foundIndexes;
		int find;
		SortedArrayList<Indexes> indexes = new SortedArrayList<Indexes>(Indexes.class, true);
		for(Smiley smiley : smileys)
		{
			for(String symbol : smiley.symbols)
			{
				find = message.indexOf(symbol);
				while(find >= 0)
				{
					in = new Indexes();
					in.start = find;
					in.end = find+symbol.length()-1;
					in.resource = smiley.resource;
					foundIndexes = indexes.obtainElement(in);
					if(foundIndexes != null)
					{
						if((foundIndexes.end - foundIndexes.start) < (in.end - in.start))
						{
							// Bigger symbol
							foundIndexes.start = in.start;
							foundIndexes.end = in.end;
							foundIndexes.resource = in.resource;
						}
					}
					else
						indexes.add(in);
					find = message.indexOf(symbol, in.end + 1);
				}
			}
		}
		int currentIndex = 0;
		int totalSize = message.length();
		
		for(Indexes in2 : indexes)
		{
			// Text between the previous range and this one is added only when it is not empty;
			// this step relies on the ranges coming in ascending start order.
			if(in2.start > currentIndex)
				list.appendText(message.substring(currentIndex, in2.start));
			list.appendImage(in2.resource);
			currentIndex = in2.end + 1;
		}
		// Adds the text after the last range; a message with no smileys becomes a single text
		// entry.
		if(currentIndex < totalSize)
			list.appendText(message.substring(currentIndex));
		return list;
	}
	
	public EnumerationIterator<Smiley> obtainSmileys()
	{
		return new EnumerationIterator<Smiley>(smileys.iterator());
	}
	
	public int numberOfSmiley()
	{
		return smileys.size();
	}
	
	public Smiley getSmiley(int index)
	{
		return smileys.get(index);
	}
	
	public static class Smiley
	{
		int resource;
		
		String[] symbols;
		
		/**
		 * symbols[0] is the main symbol, and all symbols are searched: register(r, ":)", ":-)")
		 * stores {":)", ":-)"}.
		 */
		public Smiley(int resource, String mainSymbol, String... symbols)
		{
			this.resource = resource;
			this.symbols = new String[symbols.length+1];
			this.symbols[0] = mainSymbol;
			System.arraycopy(symbols, 0, this.symbols, 1, symbols.length);
		}
		
		public int getResource()
		{
			return resource;
		}
		
		public String getMainSymbol()
		{
			return symbols[0];
		}
	}
	
	static class Indexes implements Comparable<Indexes>
	{
		int start;
		
		int end;
		
		int resource;
		
		@Override
		public int compareTo(Indexes indexes)
		{
			// Orders ranges by position; any two ranges sharing at least one index return 0, which
			// is what lets a lookup find an overlapping match.
			if(this.start > indexes.end)
				return 1;
			else if(indexes.start > this.end)
				return -1;
			return 0;
		}
	}
}
