/*
 * Maps the image-size setting (640, 800 or 1024) and the screen orientation to a pixel size, with
 * the landscape values larger. Any other setting falls back to the 640 pair, and any orientation
 * other than portrait uses the landscape value; e.g. 800 in landscape gives 1280.
 */
package com.obrara.mhm.utilities;

import android.content.Context;
import android.content.res.Configuration;

import com.obrara.mhm.settings.AppSettings;

public class ImageSizeUtil
{
	private static int portrait640 = 800;
	private static int portrait800 = 1024;
	private static int portrait1024 = 1280;
	
	private static int landscape640 = 1024;
	private static int landscape800 = 1280;
	private static int landscape1024 = 1600;
	
	public static int getImageSize(Context context, int orientation)
	{
		int size;
		switch(AppSettings.getInstance(context).getImageSize())
		{
			case 640:
			{
				size = orientation == Configuration.ORIENTATION_PORTRAIT ? portrait640 : landscape640;
			}break;
			case 800:
			{
				size = orientation == Configuration.ORIENTATION_PORTRAIT ? portrait800 : landscape800;
			}break;
			case 1024:
			{
				size = orientation == Configuration.ORIENTATION_PORTRAIT ? portrait1024 : landscape1024;
			}break;
			default:
			{
				size = orientation == Configuration.ORIENTATION_PORTRAIT ? portrait640 : landscape640;
			}
		}
		
		return size;
	}
}
