/*
 * Converts tab columns into a timed NoteInfo list, one entry per row that carries a length code,
 * after a fixed leading entry. Each row holds six slots of [pitch, length code]; the code picks a
 * multiple of a tempo-derived base unit, with a lookup that shifts for version 2.2 and later.
 * getTab and getTabList build the same list; one returns its iterator.
 */
package kr.mideno.android.classicplayer.instances;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kr.mideno.android.classicplayer.object.NoteInfo;

public class PlayData
{
	/**
	 * Codes 0-14 and 15-29 map to the same multiples; a code past the end throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static int[] noteLengthArr = {1, 2, 4, 8, 16, 32, 3, 6, 12, 24, 48, 7, 14, 28, 56, // 기본음표
										  1, 2, 4, 8, 16, 32, 3, 6, 12, 24, 48, 7, 14, 28, 56}; // 쉼표
	
	public static Iterator<NoteInfo> getTab(List<Integer[][][]> columnList, int tempo, String appMatchVer)
	{
		boolean isLastVer = false;
		try
		{
			// Compared numerically, so "2.10" reads as 2.1 and stays below 2.2; null or unparsable
			// text keeps the older lookup.
			if (appMatchVer != null && 2.2 <= Float.parseFloat(appMatchVer))
			{
				isLastVer = true;
			}
		}
		catch (Exception e)
		{}
		
		// Tempo 120 gives 60000/120 = 500, then 500/8 = 62; tempo zero throws ArithmeticException.
		int minTempo = (60000 / tempo) / 8;
		
		List<NoteInfo> list = new ArrayList<NoteInfo>();

		// shift note
		NoteInfo noteInfo = new NoteInfo();
		noteInfo.type = 1;
		noteInfo.oneTempo = 1000;
		list.add(noteInfo);
		
		for (int i=0; i<columnList.size(); i++)
		{
			Integer[][][] tab = columnList.get(i);
			
			for (int j=0; j<tab.length; j++)
			{
				Integer noteOrRest = null;
				// The highest-index slot with a non-null code wins; rows without any code are
				// skipped below.
				for (int k = 5; k>=0; k--)
				{
					noteOrRest = tab[j][k][1];
					if (noteOrRest != null)
					{
						break;
					}
				}
				
				if (noteOrRest != null)
				{
					int[] flat = new int[6];
					
					for (int k = 5; k>=0; k--)
					{
						Integer pitch = tab[j][k][0];
						if (pitch != null)
						{
							flat[k] = pitch.intValue();
						}
						else
						{
							flat[k] = -1;
						}
					}
					
					NoteInfo tempNoteInfo = new NoteInfo();
					tempNoteInfo.pitch = flat;
					// Negative codes and codes below 15 give type 0.
					tempNoteInfo.type = (noteOrRest.intValue() < 15) ? 0 : 1;
					if (noteOrRest.intValue() < 0)
					{
						// Code -1500 with base 62 gives 62 * 1500 / 1000 = 93.
						tempNoteInfo.oneTempo = minTempo * Math.abs(noteOrRest.intValue()) / 1000;
					}
					else if (!isLastVer)
					{
						tempNoteInfo.oneTempo = minTempo * noteLengthArr[noteOrRest.intValue()];	
					}
					else
					{
						// Codes above 14 read one slot lower: code 16 gives 62 * 1 here but 62 * 2
						// = 124 on the older path.
						tempNoteInfo.oneTempo = minTempo * noteLengthArr[noteOrRest.intValue() <= 14 ? noteOrRest.intValue() : noteOrRest.intValue() - 1];
					}

					list.add(tempNoteInfo);
					
				}
				
			}
		}
		
		return list.iterator();
	}
	
	/**
	 * Prints the stack trace on an unparsable version, where getTab stays silent.
	 */
	public static List<NoteInfo> getTabList(List<Integer[][][]> columnList, int tempo, String appMatchVer)
	{
		boolean isLastVer = false;
		try
		{
			if (appMatchVer != null && 2.2 <= Float.parseFloat(appMatchVer))
			{
				isLastVer = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		

		int minTempo = (60000 / tempo) / 8;
		
		List<NoteInfo> list = new ArrayList<NoteInfo>();

		// shift note
		NoteInfo noteInfo = new NoteInfo();
		noteInfo.type = 1;
		noteInfo.oneTempo = 1000;
		list.add(noteInfo);
		
		for (int i=0; i<columnList.size(); i++)
		{
			Integer[][][] tab = columnList.get(i);
			
			for (int j=0; j<tab.length; j++)
			{
				Integer noteOrRest = null;
				for (int k = 5; k>=0; k--)
				{
					noteOrRest = tab[j][k][1];
					if (noteOrRest != null)
					{
						break;
					}
				}
				
				if (noteOrRest != null)
				{
					int[] flat = new int[6];
					
					for (int k = 5; k>=0; k--)
					{
						Integer pitch = tab[j][k][0];
						if (pitch != null)
						{
							flat[k] = pitch.intValue();
						}
						else
						{
							flat[k] = -1;
						}
					}
					
					NoteInfo tempNoteInfo = new NoteInfo();
					tempNoteInfo.pitch = flat;
					tempNoteInfo.type = (noteOrRest.intValue() < 15) ? 0 : 1;
					if (noteOrRest.intValue() < 0)
					{
						tempNoteInfo.oneTempo = minTempo * Math.abs(noteOrRest.intValue()) / 1000;
					}
					else if (!isLastVer)
					{
						tempNoteInfo.oneTempo = minTempo * noteLengthArr[noteOrRest.intValue()];	
					}
					else
					{
						tempNoteInfo.oneTempo = minTempo * noteLengthArr[noteOrRest.intValue() <= 14 ? noteOrRest.intValue() : noteOrRest.intValue() - 1];
					}

					list.add(tempNoteInfo);
					
				}
				
			}
		}
		
		return list;
	}
	
}
