/*
 * Moves bitmaps between URLs, files and memory, and converts byte frames to bitmaps.
 * loadBitmap(url, local) chains DownloadBitmap, which streams the URL into a local file, with
 * loadBitmap(local), which reads that file into memory and decodes it; both rely on copy and
 * closeStream. The render methods turn a luma-plus-chroma frame into pixels, and scale, rotate and
 * normalizeBitmap return reshaped bitmaps.
 */
package com.obrara.mhm.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import com.obrara.mhm.log.SmartLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class BitmapUtils {

    private static final String TAG = "BitmapUtils";

	private static final int IO_BUFFER_SIZE = 4096;

	/**
	 * Returns null when the file is missing, cannot be read or BitmapFactory cannot decode its
	 * bytes; errors are logged, not thrown.
	 */
	public static Bitmap loadBitmap(String local) {
		Bitmap bitmap = null;
		InputStream in = null;
		BufferedOutputStream buffer = null;

		try {
			File rfile = new File(local);
			in = (new FileInputStream(rfile));
			if (in == null) {
				return bitmap;
			}
			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			buffer = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
			copy(in, buffer);
			// flush pushes the last partly filled buffer into dataStream; without it up to 4096
			// trailing bytes would be missing from data.
			buffer.flush();

			final byte[] data = dataStream.toByteArray();

			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

		} catch (final FileNotFoundException ex) {
            SmartLog.getInstance().e(TAG, "Could not find Bitmap: " +local);
		} catch (final IOException ex) {
            SmartLog.getInstance().e(TAG, "Could not load Bitmap: " +local);
		} finally {
			closeStream(in);
			closeStream(buffer);
		}
		return bitmap;
	}
	
	/**
	 * Overwrites local with the bytes at url and returns true once they are copied and flushed;
	 * any exception is logged and gives false, and the finally block closes both streams.
	 */
	public static boolean DownloadBitmap(String url, String local)
	{
	    InputStream in = null;
        FileOutputStream out = null;
        
        SmartLog.getInstance().i(TAG, "Request image download : "+url);

		try {
                boolean looping = true;
                in = new BufferedInputStream(new URL(url)
                        .openStream(), IO_BUFFER_SIZE);
                File wfile = new File(local);
                // The file is truncated here, before any byte is read, so a failed transfer can
                // leave an empty or partial file behind.
                out = new FileOutputStream(wfile, false);

                if (out == null) {
                    SmartLog.getInstance().e(TAG, "Cannot open file for save image file");
                    looping = false;
                }

                while (looping) {
                    copy(in, out);
                    out.flush();
                    break;
                }
                return looping;
        } catch (final FileNotFoundException ex) {
            Log.e(TAG, "Could not save Bitmap to: " +local);
        } catch (final EOFException ex) {
            Log.e(TAG, "End of file: " +local);
        } catch (final IOException ex) {
            Log.e(TAG, "Could not read Bitmap from: " +local);
        } catch (final Exception ex) {
            Log.e(TAG, "Could not download Bitmap from: " +url);
        } finally {
            closeStream(in);
            closeStream(out);
        }

        return false;
	}

	public static Bitmap loadBitmap(String url, String local) {
		boolean result = DownloadBitmap(url, local);
		Bitmap bitmap = null;
		if(result)
		{
			bitmap = loadBitmap(local);
		}
		return bitmap;
	}

	/**
	 * Accepts null and logs close failures, so the finally blocks never throw and never hide the
	 * method's result.
	 */
	private static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
                Log.e(TAG, "Could not close stream", e);
			}
		}
	}

	/**
	 * Moves 4096-byte chunks until end of stream; neither stream is flushed or closed here, which
	 * stays with the caller.
	 */
	private static void copy(InputStream in, OutputStream out)
			throws IOException {
		byte[] b = new byte[IO_BUFFER_SIZE];
		int read;
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}

	/**
	 * Uses only the first width*height bytes, one luma byte per pixel, copying each into red,
	 * green and blue with full alpha to get gray.
	 */
	public static Bitmap renderToGrayBitmap(byte[] yuv, int width, int height) {
		int pixels[] = new int[width * height];

		for(int y=0, yy=0; yy<height;y+=width, yy++ ){
			for(int x=0; x<width; x++){
				int g = (yuv[ x+y ]&0xff);
				pixels[x + y] = 0xff000000|g <<16|g << 8|g ;
			}
		}
        
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
	
	/**
	 * Expects width*height luma bytes followed by chroma rows of width bytes, one per two luma
	 * rows, so data needs about width*height*3/2 bytes; each channel is clamped to 0..255.
	 */
	public static Bitmap renderToBitmap(byte[] data, int width, int height) {
        final int frameSize = width * height;
        int rgb[] = new int[width * height];

        int R,G,B,Y,Cb = 0,Cr = 0;
        int yPtr = 0;
        int uvPtr = 0;

        for (int y = 0; y < height; y++)
        {
            // Both rows of a pair read the same chroma row: rows 4 and 5 both start at frameSize +
            // 2*width.
            uvPtr = frameSize + (y >> 1) * width;
            for(int x = 0; x < width; x++)
            {
                Y = data[yPtr];
                // Java bytes are signed, so luma above 127 arrives negative and is moved back into
                // a positive range.
                if (Y < 0) {
                    Y += 255;
                }
                // Chroma pair is shared by two horizontal pixels
                if ((x & 0x1) != 1) {
                    // Even columns read a fresh pair, first byte as Cb and second as Cr, each
                    // re-centred around zero; odd columns keep the pair from the column before.
                    Cb = data[uvPtr++];
                    if (Cb < 0) {
                        Cb += 127;
                    } else {
                        Cb -= 128;
                    }
                    Cr = data[uvPtr++];
                    if (Cr < 0) {
                        Cr += 127;
                    } else {
                        Cr -= 128;
                    }
                }

                // The shifts approximate multiplying Cr by about 1.406 (1 + 1/4 + 1/8 + 1/32) with
                // integer adds; B below does the same for Cb with 1 + 1/2 + 1/4 + 1/64, about
                // 1.766.
                R = Y+Cr + (Cr >> 2) + (Cr >> 3) + (Cr >> 5);
                if(R<0)
                {
                    R = 0;
                }
                else if(R>255)
                {
                    R = 255;
                }

                G = Y-(Cb >> 2) + (Cb >> 4) + (Cb >> 5) - (Cr >> 1) + (Cr >> 3) + (Cr >> 4) + (Cr >> 5);
                if(G<0)
                {
                    G = 0;
                }
                else if(G>255)
                {
                    G = 255;
                }
                B = Y + Cb + (Cb >> 1) + (Cb >> 2) + (Cb >> 6);
                if(B<0)
                {
                    B = 0;
                }
                else if(B>255)
                {
                    B = 255;
                }

                rgb[yPtr++] =
                    0xff000000 + (B<<16) + (G<<8) + R;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        bitmap.setPixels(rgb, 0, width, 0, 0, width, height);
        return bitmap;
	}

	/** a new bitmap of exactly width x height; the source is left for the caller to recycle */
	public static Bitmap scale(Bitmap source, int width, int height) {
		return BitmapUtils2.scaleBitmap(source, width, height);
	}

	/** a new bitmap turned clockwise by degrees; the source is left for the caller to recycle */
	public static Bitmap rotate(Bitmap source, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	/** the centred square of the picture (as the square camera output keeps); the source is recycled when cropped */
	public static Bitmap normalizeBitmap(Bitmap source) {
		int side = Math.min(source.getWidth(), source.getHeight());
		// An already square bitmap comes back as the same object, so the caller must not treat it
		// as a separate copy.
		if (side == source.getWidth() && side == source.getHeight()) {
			return source;
		}
		// Offsets centre the square: a 640x480 source gives side 480, starting at x 80, y 0.
		Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
		source.recycle();
		return square;
	}
}
