/*
 * Decodes, resizes, crops, rotates, masks and saves Android bitmaps, and registers saved JPEGs
 * with the device media index. Most decode paths work in two passes: a bounds-only decode reads
 * the pixel size, a sample size is derived from it, and the real decode follows. The result is
 * then turned upright from the file's EXIF orientation. The main chain is decodeFileScaled, then
 * calcSampleSize and decodeFileSampled, then fixOrientation and scaleWithMode. Memory-heavy steps
 * catch OutOfMemoryError, request a garbage collection, retry once, and return null if the retry
 * also fails. The gallery helpers write under PHOTO_DIR on external storage and then call
 * insertMediaStore so the file is listed among device images.
 */
package com.seldevan.base.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stateless static helpers; the private constructor below keeps the class from being instantiated.
 */
@SuppressWarnings("deprecation")
public final class BitmapUtils {

    /**
     * Largest width and height saveCompressedPhoto keeps before it downscales a photo; MAX_HEIGHT
     * below is the matching height bound.
     */
    public static final int MAX_WIDTH = 1024;
    public static final int MAX_HEIGHT = 1024;

    /**
     * Encodes as lossless PNG, so the quality argument of 100 is only a hint the encoder ignores.
     * When isRecycle is set, the bitmap is recycled right after encoding, so the caller must not
     * draw it afterwards. The bytes are taken from the in-memory stream, so the result does not
     * depend on close succeeding.
     */
    public static byte[] toPngBytes(Bitmap bitmap, boolean isRecycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        if (isRecycle) {
            bitmap.recycle();
        }
        byte[] bytes = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;

    }

    /**
     * Returns false only when the source is missing or its scaled decode fails, or when the output
     * file is absent at the end. A photo within 1024x1024 is copied byte for byte. A larger one is
     * decoded to fit the box and written as JPEG at quality 85. saveJpeg throws ImageException on
     * I/O errors, and that exception is not caught here.
     */
    public static Boolean saveCompressedPhoto(String photoFilePath, File documentedPhotoFile) {
        File photoFile = new File(photoFilePath);
        ImageSize size = BitmapUtils.getImageSize(photoFile);
        if (size == null) {
            Logger.error("Failed to read captured photo data.");
            return false;
        }
        if (size.width > MAX_WIDTH || size.height > MAX_HEIGHT) {
            // Empties the shared image loader's memory cache before the large decode, giving the
            // decoder more free heap.
            ImageLoader.getInstance().clearMemoryCache();
            Bitmap compressedBitmap = BitmapUtils.decodeFileScaled(
                photoFile, MAX_WIDTH, MAX_HEIGHT, BitmapUtils.ScaleMode.Fit);
            if (compressedBitmap == null) {
                Logger.error("Failed to read captured photo data.");
                return false;
            }
            BitmapUtils.saveJpeg(compressedBitmap, documentedPhotoFile, 85);
            // The JPEG is already on disk, so the pixel memory is released at once.
            compressedBitmap.recycle();
        } else {
            FileCopier.copy(photoFile, documentedPhotoFile);
        }

        // Success is judged by the output file existing, whichever branch wrote it.
        if (FileUtils.isMissing(documentedPhotoFile)) {
            Logger.error("Failed to save documented photo file %s.", documentedPhotoFile);
            return false;
        }

        return true;
    }

    /**
     * Draws the mask first, then draws bitmap with SRC_IN, so bitmap pixels survive only where the
     * mask is opaque and take the mask's alpha. The output has the mask's size, and bitmap is
     * stretched to fill it. Returns null when either input is null.
     */
    public static Bitmap applyMask(Bitmap bitmap, Bitmap mask) {
        Bitmap result = null;

        if ((bitmap != null) && (mask != null)) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);

            // Despite its name, this rectangle is the destination: the full mask bounds that
            // bitmap is scaled into.
            Rect src = new Rect();
            src.left = 0;
            src.top = 0;
            src.right = mask.getWidth();
            src.bottom = mask.getHeight();

            result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);

            canvas.drawBitmap(mask, 0f, 0f, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, null, src, paint);
        }

        return result;
    }

    /**
     * Keeps the source size and returns null for a null bitmap; createRoundedBitmap does the
     * drawing.
     */
    public static Bitmap roundCorners(Bitmap bitmap, float radius) {
        return bitmap == null
               ? null
               : BitmapUtils.createRoundedBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), radius);
    }

    /**
     * Decodes the file at full resolution with no sampling; an undecodable file yields null
     * through roundCorners.
     */
    public static Bitmap decodeRounded(String pathName, float radius) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, opts);
        return roundCorners(bitmap, radius);
    }

    /**
     * Radius is 10/96 of the shorter side, so a 192x144 bitmap gets 10*144/96 = 15 px corners.
     * Throws on a null bitmap, unlike roundCorners.
     */
    public static Bitmap roundCornersDefault(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        return BitmapUtils.createRoundedBitmap(bitmap,
                                               width,
                                               height,
                                               10.0f * Math.min(width, height) / 96f);
    }

    /**
     * Produces the same result as roundCornersDefault, through the same call with the same radius.
     */
    public static Bitmap roundCornersDefaultCopy(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        return BitmapUtils.createRoundedBitmap(bitmap,
                                               width,
                                               height,
                                               10.0f * Math.min(width, height) / 96f);
    }

    /**
     * Paints an opaque rounded rectangle and then draws the source with SRC_IN, so only pixels
     * inside the rounded shape remain; only the rectangle's alpha matters, not its gray color. The
     * source is stretched to width by height. A non-positive width or height returns null without
     * touching the source.
     */
    public static Bitmap createRoundedBitmap(Bitmap bitmap, int width, int height, float cornerRadius) {
        Bitmap roundedBitmap = null;

        if (width > 0 && height > 0) {
            roundedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(roundedBitmap);
            Paint paint = new Paint();
            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Rect dst = new Rect(0, 0, width, height);
            RectF rect = new RectF(dst);

            paint.setAntiAlias(true);
            // Clears the new canvas to fully transparent, so the areas outside the corners stay
            // see-through.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xFF424242);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, src, dst, paint);
        }

        return roundedBitmap;
    }

    /**
     * The width keeps the source aspect ratio with integer division: a 400x300 bitmap scaled to
     * height 150 gets width 150*400/300 = 200. Returns null for a null bitmap.
     */
    @SuppressLint("NewApi")
    public static Bitmap scaleToHeight(Bitmap bitmap, int height) {
        Bitmap lowBitmap = null;
        if (bitmap == null) {
            return lowBitmap;
        }
        int width = height * bitmap.getWidth() / bitmap.getHeight();
        // API level 8 and above use ThumbnailUtils. It center-crops to the exact size, which here
        // matches the source aspect, so the result is a plain scale. Older levels fall back to
        // createScaledBitmap without filtering.
        if (Build.VERSION.SDK_INT >= 0x8) {
            lowBitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height);
        } else {
            lowBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        }
        return lowBitmap;
    }

    /**
     * The first decode only fills outWidth and outHeight. The sample size is the rounded ratio of
     * real height to wanted height, e.g. 3000/1000 gives 3. BitmapFactory rounds that down to a
     * power of two, so the result can be taller than sampledHeight.
     */
    public static Bitmap decodeSampledByHeight(String pathName, int sampledHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, opts);

        opts.inJustDecodeBounds = false;
        opts.inSampleSize = Math.round((float)opts.outHeight / sampledHeight);
        opts.inDither = false;
        return BitmapFactory.decodeFile(pathName, opts);
    }

    /**
     * Mirror of scaleToHeight for width: 400x300 scaled to width 200 gets height 200*300/400 =
     * 150.
     */
    @SuppressLint("NewApi")
    public static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        Bitmap lowBitmap = null;
        if (bitmap == null) {
            return lowBitmap;
        }
        int height = width * bitmap.getHeight() / bitmap.getWidth();
        if (Build.VERSION.SDK_INT >= 0x8) {
            lowBitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height);
        } else {
            lowBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        }
        return lowBitmap;
    }

    /**
     * Same two-pass decode as decodeSampledByHeight, but the sample ratio comes from the width.
     */
    public static Bitmap decodeSampledByWidth(String pathName, int sampledWidth) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, opts);

        opts.inJustDecodeBounds = false;
        opts.inSampleSize = Math.round((float)opts.outWidth / sampledWidth);
        opts.inDither = false;
        return BitmapFactory.decodeFile(pathName, opts);
    }

    /**
     * Width-based sampled decode as in decodeSampledByWidth, followed by corner rounding at the
     * given radius; an undecodable file yields null.
     */
    public static Bitmap decodeSampledRounded(String pathName, int sampledWidth, float radius) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, opts);

        opts.inJustDecodeBounds = false;
        opts.inSampleSize = Math.round((float)opts.outWidth / sampledWidth);
        opts.inDither = false;

        Bitmap bitmap = BitmapFactory.decodeFile(pathName, opts);
        return roundCorners(bitmap, radius);
    }

    /**
     * Rounds the corners of the given bitmap at its own size; the options built here are never
     * passed to a decoder.
     */
    public static Bitmap roundCornersSampled(Bitmap bitmap, int sampledWidth, float radius) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = Math.round((float)opts.outWidth / sampledWidth);
        opts.inDither = false;
        return roundCorners(bitmap, radius);
    }

    /**
     * Samples along the axis that needs the larger reduction. For a 2000x3000 file in a 500x500
     * box, 2000/500 = 4 is less than 3000/500 = 6, so the height path is used with sample 6. The
     * image is then turned upright from its EXIF tag.
     */
    public static Bitmap decodeFitToBox(String pathName, int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, opts);
        Bitmap lowBitmap = null;
        if ((float)opts.outWidth / width < (float)opts.outHeight / height) {
            lowBitmap = decodeSampledByHeight(pathName, height);
        } else {
            lowBitmap = decodeSampledByWidth(pathName, width);
        }

        return rotateByExif(pathName, lowBitmap);
    }

    /**
     * Handles only the three pure rotation tags. Mirrored, transposed and missing tags (default 0)
     * leave the bitmap unchanged. An unreadable EXIF block is logged, and the bitmap comes back
     * unrotated.
     */
    public static Bitmap rotateByExif(String pathName, Bitmap bitmap) {
        int degree = 0;
        if (bitmap == null) {
            return bitmap;
        }
        ExifInterface exif;
        try {
            exif = new ExifInterface(pathName);
            int attr = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            switch (attr) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
            if (degree != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);
                // Rotation creates a new bitmap with swapped width and height for 90 and 270; the
                // input is not recycled here.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                             bitmap.getWidth(), bitmap.getHeight(),
                                             matrix, true);

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Same mapping as rotateByExif, but the caller supplies the EXIF orientation value, so no file
     * is read.
     */
    public static Bitmap rotateByOrientation(int orientation, Bitmap bitmap) {
        int degree = 0;
        if (bitmap == null) {
            return bitmap;
        }
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
        }
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                         bitmap.getWidth(), bitmap.getHeight(),
                                         matrix, true);
        }
        return bitmap;
    }

    /**
     * The caller sets the sample size directly, and it is used as given. BitmapFactory treats
     * values of 1 or less as 1.
     */
    public static Bitmap decodeSampled(String path, int sampleSize) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);

        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sampleSize;
        opts.inDither = false;
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * Starts at JPEG quality 100. While the output is over 100 KB it re-encodes at 90, 80 and down
     * to 0, at most ten retries. KB uses integer division, so 102400 bytes counts as 100 and stops
     * the loop. Whatever the last pass produced is written, even if still over the limit. Returns
     * true only when the write succeeds.
     */
    private static boolean compressToFile(Bitmap bitmap, File file) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        int size = 90;
        while ((baos.toByteArray().length / 1024) > 100 && size >= 0) {
            baos.reset();

            bitmap.compress(Bitmap.CompressFormat.JPEG, size, baos);

            // Stepping below 0 ends the loop through the size >= 0 test, so quality 0 is the last
            // attempt.
            size = size - 10;
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(baos.toByteArray());
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * save bitmap to gallery
     */
    public static String saveBitmapToGallery(Context context, Bitmap bitmap, String name) {
        // Returns null on a null context or bitmap, an empty name, or unavailable external
        // storage; otherwise returns the saved file's absolute path. The .jpg check ignores case.
        String path = null;
        if (context == null || bitmap == null || TextUtils.isEmpty(name)) {
            return path;
        }
        if (!DeviceInfo.isExternalStorageAvailable()) {
            return path;
        }

        // PHOTO_DIR is appended to the external storage root, and the folder is created on first
        // use.
        File dirFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + PHOTO_DIR);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        if (!name.toLowerCase().endsWith(".jpg")) {
            name = name + ".jpg";
        }
        File file = new File(dirFile, name);
        // The file is registered with the media index only after it was written, so a failed write
        // leaves no index entry.
        if (compressToFile(bitmap, file)) {
            insertMediaStore(file.getAbsolutePath(), context);
            path = file.getAbsolutePath();
        }
        return path;
    }

    /**
     * Copies the source file unchanged into the gallery folder and returns the new path, or null
     * on bad arguments, no external storage or any I/O error. Unlike saveBitmapToGallery, the .jpg
     * check is case sensitive, so "a.JPG" becomes "a.JPG.jpg". An existing file of that name is
     * overwritten.
     */
    public static String copyImageToGallery(Context context, String srcPath, String fileName) {
        if (context == null || TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(fileName)) {
            return null;
        }
        if (!DeviceInfo.isExternalStorageAvailable()) {
            return null;
        }
        boolean result = false;
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + PHOTO_DIR;
        File srcFile = new File(srcPath);
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        if (!fileName.endsWith(".jpg")) {
            fileName = fileName + ".jpg";
        }
        File file = new File(dirFile, fileName);
        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            file.createNewFile();
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len = 0;
            // Copies in 1 KB chunks until read reports end of stream with -1.
            while ((len = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            // Reached only if every read and write succeeded, so a partial copy returns null.
            result = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Close failures are ignored so the result of the copy alone decides the outcome.
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }

        if (result) {
            insertMediaStore(file.getAbsolutePath(), context);
            return file.getAbsolutePath();
        }
        return null;
    }

    /**
     * Looks up a media index row whose DATA column equals path. The row is updated when found and
     * inserted otherwise, so repeated saves to one path leave one entry. DATE_TAKEN is set to the
     * current time, and the MIME type is always image/jpeg. When the query returns a null cursor,
     * nothing is written.
     */
    public static void insertMediaStore(String path, Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN,
                   System.currentTimeMillis());
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.DATA, path);
        Cursor cursor = contentResolver.query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                            MediaStore.Images.Media.DATA + "=?",
                            new String[] {path}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contentResolver.update(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values,
                    MediaStore.Images.Media.DATA + "=?",
                    new String[] {path});
            } else {
                contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            cursor.close();
        }
    }

    public static String getPathFromUri(Context context, Uri uri) {
        String filePath = null;
        if (uri == null) {
            return filePath;
        }
        File file = new File(uri.getPath());
        if (file.isFile()) {
            return file.getPath();
        }
        if (uri.toString().indexOf("file://") == 0) {
            return decodePath(uri.toString().substring(7));
        }
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(uri, filePathColumn, null, null, null);
        if (null == cursor || !cursor.moveToFirst()) {
            if (null != cursor) {
                cursor.close();
            }
            return filePath;
        }
        String sfilePath = cursor.getString(0);
        sfilePath = decodePath(sfilePath);
        filePath = sfilePath;
        cursor.close();
        return filePath;
    }

    /**
     * Decodes only when a percent sign is present, so a plain path is returned unchanged; null or
     * empty input comes back as given.
     */
    private static String decodePath(String path) {
        String sfilePath;
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        sfilePath = path;
        if (path.indexOf('%') != -1) {
            sfilePath = Uri.decode(path);
        }
        return sfilePath;
    }

    /**
     * An empty array returns null without decoding; the array itself must not be null.
     */
    public static Bitmap decodeBytes(byte[] bytes) {
        return bytes.length != 0
               ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length)
               : null;
    }

    /**
     * Crops the bitmap to a centered circle of diameter outerDimens. The scale makes the shorter
     * side equal to the diameter, and the translation centers the longer side. For a 200x100
     * source and outerDimens 50, the scale is 0.5, giving 100x50, and the shift is (50-100)/2 =
     * -25 on x and 0 on y.
     */
    public static Bitmap toCircle(Bitmap bitmap, int outerDimens) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap circleBitmap = Bitmap.createBitmap(outerDimens, outerDimens, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circleBitmap);

        final float radius = outerDimens / 2f;

        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        float scale = (float)outerDimens / Math.min(bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((outerDimens - bitmap.getWidth() * scale) / 2f,
                             (outerDimens - bitmap.getHeight() * scale) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(radius, radius, radius, paint);

        return circleBitmap;
    }

    public static Bitmap captureView(View view) {
        if (view == null) {
            return null;
        }
        // The view's three cache settings are saved first and restored at the end, so a capture
        // leaves the view configured as before.
        boolean willNotCache = view.willNotCacheDrawing();
        boolean drawingCacheEnabled = view.isDrawingCacheEnabled();
        int backgroundColor = view.getDrawingCacheBackgroundColor();
        view.setDrawingCacheEnabled(true);
        view.setWillNotCacheDrawing(false);
        view.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
        // A cache built earlier over a non-transparent background is thrown away, so the rebuilt
        // cache has a transparent background.
        if (backgroundColor != Color.TRANSPARENT) {
            view.destroyDrawingCache();
        }
        view.buildDrawingCache();

        Bitmap cacheBitmap = view.getDrawingCache(true);
        Bitmap bitmap = null;
        if (cacheBitmap != null) {
            // The cache bitmap is destroyed below, so a separate bitmap is created first and that
            // is what the caller receives.
            bitmap = Bitmap.createBitmap(cacheBitmap);
        }

        view.setDrawingCacheEnabled(drawingCacheEnabled);
        view.setWillNotCacheDrawing(willNotCache);
        view.setDrawingCacheBackgroundColor(backgroundColor);
        view.destroyDrawingCache();
        return bitmap;
    }

    /**
     * Chosen in scaleWithMode. Fit scales down to lie inside the box. Fill scales to cover the box
     * and crops the overflow. CropVertical crops like Fill only for portrait images and fits all
     * others.
     */
    public enum ScaleMode {
        Fit, Fill, CropVertical
    }

    /**
     * Returns null only when the file is null or missing. An existing file that cannot be decoded
     * still returns a size, holding the -1 values the decoder reports.
     */
    public static ImageSize getImageSize(File imageFile) {
        ImageSize imageSize = null;
        if (imageFile != null && imageFile.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
            imageSize = new ImageSize(options.outWidth, options.outHeight);
        }
        return imageSize;
    }

    /**
     * Returns null for a missing file. The intermediate sampled bitmap is recycled only when
     * scaleWithMode returned a different object; when no scaling was needed, the same bitmap is
     * the result and must stay alive.
     */
    public static Bitmap decodeFileScaled(File imageFile, int maxWidth, int maxHeight,
                                          ScaleMode scaleMode) {
        if (FileUtils.isMissing(imageFile)) {
            return null;
        }

        int sampleSize = calcSampleSize(imageFile, maxWidth, maxHeight);
        Bitmap bitmap = decodeFileSampled(imageFile, sampleSize);

        Bitmap scaledBitmap = scaleWithMode(bitmap, maxWidth, maxHeight, scaleMode);
        if (bitmap != null && bitmap != scaledBitmap) {
            bitmap.recycle();
        }
        return scaledBitmap;
    }

    /**
     * Takes the larger of the two rounded ratios, so the tighter dimension wins. A 4000x3000 image
     * against 1024x1024 gives max(round(2.93), round(3.91)) = 4. Small images round to 0, which
     * the decoder treats as 1.
     */
    public static int calcSampleSize(File imageFile, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        return Math.max(
                   (int)Math.round((double)options.outHeight / (double)maxHeight),
                   (int)Math.round((double)options.outWidth / (double)maxWidth));
    }

    /**
     * A sample size of exactly 1 decodes with null options. Any other value, 0 included, is passed
     * on, and the decoder treats 0 like 1. After an OutOfMemoryError it requests a garbage
     * collection and tries once more, returning null if that fails too. The decoded bitmap is then
     * turned upright from the file's EXIF tag.
     */
    public static Bitmap decodeFileSampled(File imageFile, int sampleSize) {
        Bitmap bitmap = null;
        if (imageFile != null && imageFile.exists()) {
            BitmapFactory.Options options = null;
            if (sampleSize != 1) {
                options = new BitmapFactory.Options();
                options.inSampleSize = sampleSize;
            }

            Bitmap readBitmap;
            try {
                readBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
            } catch (OutOfMemoryError e) {
                Logger.e(
                    "Out of memory when reading image file. Try cause gc and load again",
                    e);
                System.gc();
                try {
                    readBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
                } catch (OutOfMemoryError e2) {
                    return null;
                }
            }
            bitmap = fixOrientation(imageFile, readBitmap);
        }
        return bitmap;
    }

    /**
     * Reads the EXIF rotation of the file, then rotates the given bitmap by that many degrees.
     */
    public static Bitmap fixOrientation(File imageFile, Bitmap sourceBitmap) {
        int degree = getExifRotation(imageFile);
        return rotateBitmap(sourceBitmap, degree);
    }

    /**
     * Maps the EXIF orientation tag to 0, 90, 180 or 270 degrees. A missing file, an unreadable
     * tag, or a mirrored orientation all give 0.
     */
    public static int getExifRotation(File imageFile) {
        int rotation = 0;
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        if (!FileUtils.isMissing(imageFile)) {
            try {
                ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            } catch (IOException e) {
                Logger.d("Get image orientation tag failed.", e);
            }
        }
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                break;
        }
        return rotation;
    }

    /**
     * A zero degree returns the same bitmap object, so callers comparing references see that
     * nothing changed.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degree) {
        if (bitmap == null) {
            return null;
        }
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            bitmap = applyMatrix(bitmap, matrix);
        }
        return bitmap;
    }

    /**
     * Builds a filtered, transformed copy and leaves the input alone. On an OutOfMemoryError it
     * retries once after a garbage collection and returns null if the retry also fails.
     */
    public static Bitmap applyMatrix(Bitmap bitmap, Matrix m) {
        Bitmap newBitmap = null;
        try {
            newBitmap = (bitmap == null)
                        ? null
                        : Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                                              bitmap.getHeight(), m, true);
        } catch (OutOfMemoryError e) {
            Logger.e(
                "Out of memory when reading image file. Try cause gc and load again",
                e);
            System.gc();
            try {
                newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                                                bitmap.getHeight(), m, true);
            } catch (OutOfMemoryError e2) {
                Logger.error("Second tried failed, return null");
                return newBitmap;
            }
        }
        return newBitmap;
    }

    /**
     * Acts only when the source is larger than the box on some axis; otherwise the same object is
     * returned unchanged. The cropping branch scales so one side matches the box exactly, then
     * cuts a centered newWidth x newHeight region. The fitting branch scales to lie inside the
     * box, keeping the aspect ratio.
     */
    public static Bitmap scaleWithMode(Bitmap srcBitmap, int newWidth, int newHeight,
                                       ScaleMode mode) {
        if (srcBitmap == null) {
            return null;
        }

        Bitmap bitmap = srcBitmap;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width > newWidth || height > newHeight) {
            int offsetX = 0, offsetY = 0;
            // Fill always crops. CropVertical crops only when width < height and otherwise drops
            // to the fit branch, as Fit does.
            if (mode != ScaleMode.Fit && (mode != ScaleMode.CropVertical || width < height)) {
                int scaleW = newWidth;
                int scaleH = newHeight;
                // the crop offset is kept even so it splits equally on both sides
                if ((double)width / (double)height > (double)newWidth / (double)newHeight) {
                    // Here the source is relatively wider than the box, so the height is matched
                    // and the width overflows. For 1001x500 into 300x300: scaleW = round(600.6) =
                    // 601 and the overflow is 301. Rounding to even gives 300, which is less than
                    // 301, so offsetX becomes 302 and scaleW 602, leaving 151 px cut from each
                    // side.
                    scaleW = (int)Math.round((double)(scaleH * width) / (double)height);
                    offsetX = scaleW - newWidth;
                    offsetX = (offsetX / 2) * 2;
                    if (offsetX < scaleW - newWidth) {
                        offsetX += 2;
                        scaleW += 1;
                    }
                    offsetX = Math.max(offsetX, 0);
                } else {
                    // Relatively taller source: the width is matched and the height overflow is
                    // evened out in the same way as the horizontal case.
                    scaleH = (int)Math.round((double)(scaleW * height) / (double)width);
                    offsetY = scaleH - newHeight;
                    offsetY = (offsetY / 2) * 2;
                    if (offsetY < scaleH - newHeight) {
                        offsetY += 2;
                        scaleH += 1;
                    }
                    offsetY = Math.max(offsetY, 0);
                }

                Bitmap scaledBitmap = null;
                try {
                    scaledBitmap = bitmap.createScaledBitmap(bitmap, scaleW, scaleH, true);
                    // Half the even offset is the left or top edge, which centers the newWidth x
                    // newHeight crop in the scaled image.
                    bitmap = Bitmap.createBitmap(scaledBitmap, offsetX / 2, offsetY / 2, newWidth, newHeight);
                } catch (OutOfMemoryError e) {
                    Logger.e(
                        "Out of memory when resizing image file. "
                        + "InputSize=%s/%s, OutputSize=%s/%s. "
                        + "Try cause gc and load again",
                        e, width, height, newWidth, newHeight);
                    System.gc();
                    try {
                        // The retry reuses a scaled bitmap that was built before the crop failed,
                        // so only the missing step is redone.
                        if (scaledBitmap == null) {
                            scaledBitmap = bitmap.createScaledBitmap(bitmap, scaleW, scaleH, true);
                        }
                        bitmap = Bitmap.createBitmap(scaledBitmap, offsetX / 2, offsetY / 2,
                                                     newWidth, newHeight);
                    } catch (OutOfMemoryError e2) {
                        Logger.error("Second tried failed, return null");
                        return null;
                    }
                }
                // The full-size scaled intermediate is released once the crop copy exists; the
                // input bitmap is left to the caller.
                if (scaledBitmap != null && scaledBitmap != bitmap) {
                    scaledBitmap.recycle();
                }
            } else {
                // First fits the height and shrinks to the width only if the result is too wide.
                // For 2000x1000 into 1024x1024, the width-first guess is 2048, which is too wide,
                // so the size becomes 1024x512.
                int targetW = (int)((double)newHeight / (double)height * width);
                int targetH = newHeight;
                if (targetW > newWidth) {
                    targetH = (int)((double)newWidth / (double)width * height);
                    targetW = newWidth;
                }
                // Truncation can give 0 for extreme aspect ratios, and a bitmap needs at least 1
                // px per side.
                targetW = Math.max(targetW, 1);
                targetH = Math.max(targetH, 1);

                try {
                    bitmap = bitmap.createScaledBitmap(bitmap, targetW, targetH, true);
                } catch (OutOfMemoryError e) {
                    Logger.e(
                        "Out of memory when resizing image file. "
                        + "InputSize=%s/%s, OutputSize=%s/%s. "
                        + "Try cause gc and load again",
                        e, width, height, newWidth, newHeight);
                    System.gc();
                    try {
                        bitmap = bitmap.createScaledBitmap(bitmap, targetW, targetH, true);
                    } catch (OutOfMemoryError e2) {
                        Logger.error("Second tried failed, return null");
                        return null;
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Creates missing parent folders and the file, then writes the JPEG at the given quality.
     * Returns false for a null bitmap or file. I/O errors are thrown as ImageException instead of
     * returning false, and the stream is closed in every case.
     */
    public static boolean saveJpeg(Bitmap bitmap, File file, int quality) {
        if (bitmap == null || file == null) {
            return false;
        }

        FileOutputStream os = null;
        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            os = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
            os.flush();
            return true;
        } catch (FileNotFoundException e) {
            throw new ImageException(e);
        } catch (IOException e) {
            throw new ImageException(e);
        } finally {
            StreamUtils.closeQuietly(os);
        }
    }

    /**
     * Pixel size read from a bounds-only decode; both fields are -1 when the file could not be
     * decoded.
     */
    public static class ImageSize {
        public int width;
        public int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Folder appended to the external storage root by both gallery save methods.
     */
    public static final String PHOTO_DIR = "/XLT";

    private BitmapUtils() {
    }

    public static final int FLAG_NONE = 0;

    public static final int FLAG_ONE = 1;

    public static final int FLAG_TWO = 2;
}
