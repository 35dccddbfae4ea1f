/*
 * Keeps 90x90 thumbnails as raw pixel files in one directory, one file per key. getInstance
 * returns a single shared instance, and init must run first, because it sets the root directory
 * that size, get, put and the removal methods build paths from. put names the file with getKey
 * (prefix plus MD5 hex of the key), evicts the oldest files by modification time when the count
 * exceeds the limit, and writes the pixels; get reads them back into a new bitmap. Both pass the
 * bytes through one static direct buffer, locked while in use.
 */
package com.obrara.mhm.utilities;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

public class FileCache {

    private static final int     THUMB_WIDTH  = 90;
    private static final int     THUMB_HEIGHT = 90;
    /**
     * 90*90*4 = 32,400 bytes, one ARGB_8888 thumbnail; shared by every read and write, hence the
     * synchronized blocks.
     */
    private static final ByteBuffer directByteBuffer = ByteBuffer.allocateDirect(THUMB_WIDTH * THUMB_HEIGHT * 4);
    public final String          prefixCacheFileName = "FILE_CACHE_";
    private String               mCacheLocation;
    /**
     * Defaults of 400 files and a divisor of 30 apply until init replaces them.
     */
    private int                  mCacheSize    = 400;
    private int                  mRemoveRatio  = 30;
    private File                 mRoot;
    /**
     * True only when the directory already existed or mkdirs created it; size reports 0 while it
     * is false.
     */
    private boolean              existCache    = false;
    private static FileCache     sInstance;

    /**
     * Only files with the prefix are counted, evicted or cleared, so other files in the directory
     * are left alone.
     */
    private final FileFilter cacheFileFilter = new FileFilter(){
        public boolean accept(File pathname)
        {
            String fileName = pathname.getName();
            return fileName.startsWith(prefixCacheFileName);
        }
    };

    /**
     * Orders files by their last modification time, from smallest to largest.
     */
    private final Comparator<File> comparator = new Comparator<File>(){
        // Sorting with this puts the oldest file first, which eviction deletes first.
        @Override
        public int compare(File file1, File file2) {return (file1.lastModified() > file2.lastModified()) ? 1 : (file1.lastModified() == file2.lastModified()) ? 0 : -1;}
    };    
    
    public static FileCache getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new FileCache();
        }
        return sInstance;
    }
    
    public void init(String cacheLocation, int cacheSize, int cacheRemoveRatio)
    {
        mCacheLocation = cacheLocation;
        mCacheSize = cacheSize;
        mRemoveRatio = cacheRemoveRatio;

        // Init directory
        mRoot = new File(mCacheLocation);
        if (!mRoot.exists())
        {
            existCache = mRoot.mkdirs();
        }
        else
        {
            existCache = true;
        }
    }

    public boolean exist()
    {
        return existCache;
    }

    public String getCacheLocation()
    {
        return mCacheLocation;
    }

    public int getCacheMaxSize()
    {
        return mCacheSize;
    }

    public int getCacheRemoveRatio()
    {
        return mRemoveRatio;
    }

    public int size()
    {
        int size = 0;
        if (exist())
        {
            File[] caches = mRoot.listFiles(cacheFileFilter);
            if (caches != null)
            {
                size = caches.length;
            }
        }

        return size;
    }

    public void put(Bitmap bitmap, String cacheFileName)
    {
        String cachePath = getKey(cacheFileName);

        // Eviction runs before the write and only when the count is already above the limit, so
        // the directory can hold one file more than mCacheSize.
        if (size() > mCacheSize)
        {
            removeCacheByRatio();
        }

        writeFile(cachePath, bitmap);
    }

    private void writeFile(String cachePath, Bitmap bitmap)
    {
        FileChannel channel = null;

        try
        {
            synchronized (directByteBuffer)
            {
                directByteBuffer.clear();
                // copyPixelsToBuffer throws if the pixels need more than 32,400 bytes, so only
                // bitmaps up to 90x90 ARGB_8888 fit; it also advances the position, hence the
                // rewind.
                bitmap.copyPixelsToBuffer(directByteBuffer);
                directByteBuffer.position(0);
                channel = new FileOutputStream(new File(cachePath)).getChannel();
                // clear left the limit at capacity, so all 32,400 bytes are written whatever the
                // bitmap size.
                channel.write(directByteBuffer);
            }
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (channel != null)
            {
                try
                {
                    channel.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null when the file is absent or cannot be read.
     */
    public Bitmap get(String key)
    {
        Bitmap image = null;

        String cacheKey = getKey(key);
        if (cacheKey != null)
        {
            File f = new File(cacheKey);
            if (f != null)
            {
                if (f.exists())
                {
                    // The file holds the raw pixels writeFile stored, so they are read back into a
                    // bitmap of the same size instead of being decoded.
                    try
                    {
                        synchronized (directByteBuffer)
                        {
                            FileChannel channel = new FileInputStream(f).getChannel();
                            directByteBuffer.clear();
                            channel.read(directByteBuffer);
                            channel.close();
                            directByteBuffer.position(0);
                            image = Bitmap.createBitmap(THUMB_WIDTH, THUMB_HEIGHT, Bitmap.Config.ARGB_8888);
                            image.copyPixelsFromBuffer(directByteBuffer);
                        }
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        return image;
    }

    public void removeCacheByRatio(int ratio)
    {
        // The divisor is capped at 30: ratio 10 with 200 files removes 20, while ratio 50 falls
        // back to 30 and removes 6; a ratio of 0 throws ArithmeticException.
        int cachekeyRemoveRatio = 30;

        if (ratio < 30)
        {
            cachekeyRemoveRatio = ratio;
        }
        // size() / cachekeyRemoveRatio is integer division, so Math.round receives an already
        // truncated value; 29 files with divisor 30 remove none.
        int removeCount = Math.round(size() / cachekeyRemoveRatio);

        // Remove Caches
        File[] caches = mRoot.listFiles(cacheFileFilter);
        if (caches != null && caches.length > 1)
        {
            Arrays.sort(caches, comparator);
        }
        for (int i = 0; i < removeCount; i++)
        {
            caches[i].delete();
        }
    }

    public void removeCacheByRatio()
    {
        // Uses the divisor from init: 401 files with 30 give 13 deletions.
        int removeCount = Math.round(size() / mRemoveRatio);

        // Remove Caches
        File[] caches = mRoot.listFiles(cacheFileFilter);
        if (caches != null && caches.length > 1)
        {
            Arrays.sort(caches, comparator);
        }
        for (int i = 0; i < removeCount; i++)
        {
            caches[i].delete();
        }
    }

    public void removeCacheByKey(String keyStr)
    {
        String key = getKey(keyStr);

        StringBuilder sb = new StringBuilder();
        sb.append(key);
        File f = new File(sb.toString());
        if (f != null && f.exists())
        {
            f.delete();
        }
    }

    public void clear()
    {
        for (File file : mRoot.listFiles(cacheFileFilter))
        {
            file.delete();
        }
    }
    
    /**
     * Returns root + separator + prefix + 32 hex digits, or null when hashing fails, so equal keys
     * map to the same file.
     */
    public String getKey(String keyStr){
        StringBuilder sb = null;
        String filekey = getMD5HashString(keyStr);
        if(filekey != null)
        {
            sb = new StringBuilder();
            sb.append(mRoot).append(File.separator);
            sb.append(prefixCacheFileName).append(filekey);
        }
        return sb != null ? sb.toString() : null;
    }

    private String getMD5HashString(String input)
    {
        String res = null;
        MessageDigest md = null;
        byte[] messageDigest = null;

        try
        {
            // A null input throws inside this try and is caught, so the method returns null
            // instead of throwing.
            md = MessageDigest.getInstance("MD5");
            md.update(input.getBytes("UTF-8"));

            messageDigest = md.digest();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        if (messageDigest != null)
        {
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < messageDigest.length; i++)
            {
                String hw = Integer.toHexString(messageDigest[i] & 0xff);
                // Pads single-digit bytes, e.g. 0x0a gives "a" then "0a", so each of the 16 digest
                // bytes takes two characters.
                if (hw.length() == 1)
                {
                    hw = "0" + hw;
                }
                hexString.append(hw);
            }
            res = hexString.toString();
        }

        return res;
    }
}
