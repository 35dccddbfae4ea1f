/*
 * Writes and copies EXIF metadata of image files through android.media.ExifInterface. saveExif
 * sets orientation, an optional GPS position, the pixel size and the capture time on a file, saves
 * them, then hands the ExifInterface to the LocationTracker singleton. copyExifAttributes carries
 * tags from one image's metadata to another's by walking ExifInterface's TAG_ constants. IO
 * failures are logged as warnings instead of being thrown.
 */
package com.obrara.mhm.utilities;

import android.content.Context;
import android.hardware.Camera;
import android.location.Location;
import android.media.ExifInterface;

import com.obrara.mhm.LocationTracker;
import com.obrara.mhm.log.Logger;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExifUtil
{
	private ExifUtil() { }

	/**
	 * Turns decimal degrees into the EXIF degrees/minutes/seconds rational string, with seconds
	 * kept in thousandths; the sign is dropped because the hemisphere goes in the ref tags.
	 * Example: 12.5 gives 12 degrees, 0.5 x 60 = 30 minutes and 0 seconds, so "12/1,30/1,0/1000".
	 */
	private static String toExifRational(double input)
	{
		input = Math.abs(input);
		int degree = (int) input;
		input -= degree;
		input *= 60;
		int minute = (int) input;
		input -= minute;
		input *= 60;
		int second = (int) (input * 1000);

		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(degree);
		stringBuilder.append("/1,");
		stringBuilder.append(minute);
		stringBuilder.append("/1,");
		stringBuilder.append(second);
		stringBuilder.append("/1000");

		return stringBuilder.toString();
	}

	public static String saveExif(Context context, Location location, String imageFilePath, int orientation, Camera.Size size, long createdTime)
	{
		try
		{
			ExifInterface exifInterface = new ExifInterface(imageFilePath);

			// Rotation in degrees may arrive positive or negative; equivalent angles map to the
			// same EXIF code, and anything else, 0 included, becomes normal.
			if (orientation == 90 || orientation == -270)
			{
				exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
			}
			else if (orientation == 180 || orientation == -180)
			{
				exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_180));
			}
			else if (orientation == 270 || orientation == -90)
			{
				exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_270));
			}
			else
			{
				exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
			}

			if (location != null)
			{
				double lat = location.getLatitude();
				double lon = location.getLongitude();
				// A value of exactly 0 counts as south or west.
				boolean isNorth = lat > 0;
				boolean isEast = lon > 0;
				
				exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, isNorth ? "N" : "S");
				exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, isEast ? "E" : "W");
				exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toExifRational(lat));
				exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toExifRational(lon));
			}
			
			if (size != null)
			{
				// For quarter turns the stored width and length are swapped, e.g. a 1920x1080 size
				// is written as width 1080 and length 1920.
				if (orientation == 90 || orientation == -270 || orientation == 270 || orientation == -90)
				{
					exifInterface.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(size.height));
					exifInterface.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(size.width));
				}
				else
				{
					exifInterface.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(size.width));
					exifInterface.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(size.height));
				}
			}

			// Formats the capture time with the default locale and time zone.
			exifInterface.setAttribute(ExifInterface.TAG_DATETIME, new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(new Date(createdTime)));
			exifInterface.saveAttributes();
			
			LocationTracker locationTracker = LocationTracker.getInstance(context);
			locationTracker.setExif(exifInterface);
		}
		catch (IOException e)
		{
			Logger.logWarning(ExifUtil.class.getSimpleName(), "Cannot make or save ExifInterface instance of image file");
		}

		// The path is returned unchanged even when writing failed.
		return imageFilePath;
	}
	
	public static void copyExifAttributes(Context context, ExifInterface srcExif, ExifInterface destExif, long createdTime)
	{
		if(srcExif != null && destExif != null)
		{
			// Reflection over the public fields finds each TAG_ constant, whose static String
			// value is the name of the tag to copy.
			Field[] exifFields = ExifInterface.class.getFields();
			for (Field exifField : exifFields)
			{
				String fieldName = exifField.getName();
				
				if(fieldName.startsWith("TAG_"))
				{
					// GPS tags are copied only when the SAVE_LOCATION_INFO preference is on.
					if(context.getSharedPreferences("MHM", Context.MODE_PRIVATE).getBoolean("SAVE_LOCATION_INFO", false) == false
							&& fieldName.startsWith("TAG_GPS_"))
					{
						continue;
					}
					
					String fieldValue = null;
					try
					{
						fieldValue = (String) exifField.get(null);
					}
					catch(Exception e)
					{
						Logger.logWarning(ExifUtil.class.getSimpleName(), "get value of ExifInterface");
						continue;
					}
					
					if(fieldValue != null)
					{
						// Size, orientation and GPS date stamp are not copied, so the destination
						// keeps its own values for them.
						if(fieldValue.equals(ExifInterface.TAG_IMAGE_LENGTH)
							|| fieldValue.equals(ExifInterface.TAG_IMAGE_WIDTH)
							|| fieldValue.equals(ExifInterface.TAG_ORIENTATION)
							|| fieldValue.equals(ExifInterface.TAG_GPS_DATESTAMP))
							continue;
							
						String attrValue = srcExif.getAttribute(fieldValue);
						if(attrValue != null)
						{
							destExif.setAttribute(fieldValue, attrValue);
						}
					}
				}
			}
		}
		try
		{
			// A createdTime of 0 keeps whatever date was copied from the source. A null destExif
			// makes saveAttributes throw, and that is logged like any save failure.
			if(createdTime != 0 && destExif != null)
			{
				destExif.setAttribute(ExifInterface.TAG_DATETIME, new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(new Date(createdTime)));
			}
			destExif.saveAttributes();
		}
		catch(Exception e)
		{
			Logger.logWarning(ExifUtil.class.getSimpleName(), "Cannot save ExifInterface instance of image file");
		}
	}
}
