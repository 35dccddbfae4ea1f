package com.obrara.mhm.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.obrara.mhm.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class BitmapUtil
{
	private BitmapUtil() { }

	/**
	 * Picks the smaller ratio, so the decoded image stays at least the target size on one side.
	 * For 4000x3000 and a target of 1000 that gives 3, then 4 if 3000/3 is above the supported
	 * limit.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int intendedSampleSize, int supportedSampleSize)
	{
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Images within the target on both sides decode at full size.
		if (height > intendedSampleSize || width > intendedSampleSize)
		{
			final int heightRatio = (int) Math.ceil((float) height / intendedSampleSize);
			final int widthRatio = (int) Math.ceil((float) width / intendedSampleSize);

			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
			
			// A value of zero or less turns off the extra step that bumps the ratio by one.
			if(supportedSampleSize > 0)
			{
				if(		(height / inSampleSize > supportedSampleSize) || (width / inSampleSize > supportedSampleSize)	)
				{
					inSampleSize++;
				}
			}
		}

		return inSampleSize;
	}
	
	/**
	 * The first decode only reads the dimensions; the second decodes pixels at the computed sample
	 * size.
	 */
	public static Bitmap decodeResource(Context context, int resId, int intendedSampleSize, int supportedSampleSize, Bitmap.Config inPreferredConfig)
	{
		// getIdentifier returns 0 for an unknown name, which gives null here.
		if(resId == 0)
		{
			return null;
		}

	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeResource(context.getResources(), resId, options);
	    // Uses the larger of the two sizes as the target and disables the supported-size bump.
	    options.inSampleSize = calculateInSampleSize(options, intendedSampleSize <= supportedSampleSize ? supportedSampleSize : intendedSampleSize, 0);
	    options.inJustDecodeBounds = false;
	    options.inPreferredConfig = inPreferredConfig;
	    return BitmapFactory.decodeResource(context.getResources(), resId, options);
	}
	
	/**
	 * The two size arguments are the final width and height here; the decoded bitmap is rescaled
	 * to them exactly.
	 */
	public static Bitmap loadScaledDrawable(Context context, String drawableName, int intendedSampleSize, int supportedSampleSize, Bitmap.Config inPreferredConfig)
	{
		Bitmap bitmap = decodeDrawableByName(context, drawableName, intendedSampleSize, supportedSampleSize, inPreferredConfig);
		if(bitmap != null)
		{
			if(bitmap.getWidth() != intendedSampleSize || bitmap.getHeight() != supportedSampleSize)
			{
				Bitmap scaledBitmap = BitmapUtils2.scaleBitmap(bitmap, intendedSampleSize, supportedSampleSize);
				// The unscaled source is recycled, so callers must not hold it.
				bitmap.recycle();
				bitmap = scaledBitmap;
			}
		}
		return bitmap;
	}
	
	/**
	 * Throws before decoding so a missing file is not confused with a decode failure.
	 */
	public static Bitmap decodeFileScaled(String filePath, int intendedSampleSize, int supportedSampleSize, Bitmap.Config inPreferredConfig) throws FileNotFoundException
	{
		File imageFile = new File(filePath);
		if(!imageFile.exists())
		{
			throw new FileNotFoundException();
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		
		options.inSampleSize = calculateInSampleSize(options, intendedSampleSize, supportedSampleSize);
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = inPreferredConfig;
		return BitmapFactory.decodeFile(filePath, options);
	}
	

	/**
	 * Overwrites any existing file; quality 100 is ignored by lossless formats such as PNG.
	 */
	public static void saveBitmapFile(Bitmap bitmap, String filePathAndName, Bitmap.CompressFormat format) throws IOException
	{
		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream(filePathAndName, false);
			bitmap.compress(format, 100, out);
			out.flush();
		}
		finally
		{
			if(out != null)
			{
				try
				{
					out.close();
				}
				catch(IOException e)
				{
					
				}
			}
		}
	}
	
	/**
	 * Deletes only plain files; the folder itself is removed only when it is empty and
	 * deleteDirectory is true.
	 */
	public static void clearDirectory(File dir, boolean deleteDirectory)
	{
		if(dir.exists() && dir.isDirectory())
		{
			File[] files = dir.listFiles();
			final int length = files.length;
			for(int i = length - 1; i >= 0; i--)
			{
				files[i].delete();
			}
			if(deleteDirectory)
			{
				dir.delete();
			}
		}
	}
	
	/**
	 * Errors are logged, not thrown, so a failed copy can leave a partial target file.
	 */
	public static void copyFile(String sourceFilePath, String targetFilePath)
	{
		FileChannel srcChannel = null;
        FileChannel dstChannel = null;
        FileOutputStream to = null;
        FileInputStream from = null;
		try
		{
			from = new FileInputStream(sourceFilePath);
			to = new FileOutputStream(targetFilePath);
	        srcChannel = from.getChannel();
	        dstChannel = to.getChannel();
	        srcChannel.transferTo(0, srcChannel.size(), dstChannel);
		}
		catch(IOException e)
		{
			Logger.logError(BitmapUtil.class.getSimpleName(), "copyFile failed", e);
		}
		finally
		{
			// Each close has its own try so one failure does not skip the others.
			if(dstChannel != null)
			{
				try
				{
					dstChannel.close();
				}
				catch(IOException e)
				{
				}
			}
			if(srcChannel != null)
			{
				try
				{
					srcChannel.close();
				}
				catch(IOException e)
				{
				}
			}
			if(to != null)
			{
				try
				{
					to.close();
				}
				catch(IOException e)
				{
				}
			}
			if(from != null)
			{
				try
				{
					from.close();
				}
				catch(IOException e)
				{
				}
			}
		}
	}
	
	public static boolean fileExists(String filePath)
	{
		return	(TextUtils.isEmpty(filePath)) ? false : new File(filePath).exists();
	}
	
	/**
	 * The name must match a drawable in this package; otherwise decodeResource returns null.
	 */
	public static Bitmap decodeDrawableByName(Context context, String name, int intendedSampleSize, int supportedSampleSize, Bitmap.Config inPreferredConfig)
	{
		int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		return decodeResource(context, resId, intendedSampleSize, supportedSampleSize, inPreferredConfig);
	}
	
	/**
	 * Returns a new bitmap turned clockwise by degrees; the source is left for the caller to recycle.
	 */
	public static Bitmap rotateBitmap(Bitmap source, int degrees)
	{
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}
}
