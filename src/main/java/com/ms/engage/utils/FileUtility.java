/*
 * Classifies files by the extension found in a name, path or address, maps those kinds to MIME
 * types and icon resources, formats and checks byte counts, makes and empties folders in the app's
 * storage, prepares bitmaps, encrypts and decrypts downloaded copies, opens files in other apps
 * and reads the JSON answers of the upload server. Nearly every kind check runs through
 * getExtentionOfFile and then isOneOf against the three extension tables, so editing a table
 * changes isImage, getMimeType and every icon chooser together. storeEncryptedFile and dycripFile
 * both build their cipher through getFileCipher from the user's id. Apart from the constants, the
 * class holds no state between calls.
 */
package com.ms.engage.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.widget.MAToast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;


/**
 * Files on the device: where the app keeps them, their kind by extension, sizes, bitmaps, the
 * encrypted copies of downloads, and the answers of the upload server.
 */
public class FileUtility {

    private static final String TAG = "FileUtility";
    /**
     * isOneOf compares these with equals against an extension that is already lower case and has
     * no dot, so every entry must be written that way.
     */
    private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif"};
    private static final String[] VIDEO_EXTENSIONS = {"mp4", "3gp", "mov", "m4v", "mkv", "webm", "avi", "wmv", "flv", "mpeg", "mpg"};
    private static final String[] AUDIO_EXTENSIONS = {"mp3", "wav", "m4a", "aac", "amr", "ogg", "flac", "wma", "3ga"};
    /** Largest upload in bytes (checkForFileSize without a limit). */
    static final long MAX_UPLOAD_SIZE = 100L * 1024 * 1024;
    /** Profile photos above this size or side get compressed before upload. */
    static final long MAX_PROFILE_SIZE = 1024 * 1024;
    /**
     * Serves twice: as the side limit in checkForProfileFileUploadSize and as the box that
     * compressImage scales a photo into.
     */
    static final int MAX_PROFILE_SIDE = 1024;

    // Names and kinds

    /** The part after the last dot, lower case; "" when there is none. */
    public static String getExtentionOfFile(String fileName) {
        // A null name gives "", so every kind check built on this returns false for null.
        if (fileName == null)
            return "";
        String name = fileName;
        // The query string is cut off first, so "files/report.pdf?v=1.2" gives "pdf" and not "2".
        int query = name.indexOf('?');
        if (query >= 0)
            name = name.substring(0, query);
        // Folders are cut off before the dot is searched, so in "dir.v2/readme" the dot in the
        // folder name is ignored and the result is "".
        int slash = name.lastIndexOf('/');
        if (slash >= 0)
            name = name.substring(slash + 1);
        // Only the last dot counts: "archive.tar.gz" gives "gz", ".profile" gives "profile" and
        // "name." gives "".
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
    }

    /** The extension with its dot (".csv"), as the download's temporary name takes it; "" when there is none. */
    public static String getFileExtention(String path) {
        // The dot is added only when there is an extension, so "Report.CSV" gives ".csv" and
        // "README" gives "".
        String extension = getExtentionOfFile(path);
        return extension.isEmpty() ? "" : "." + extension;
    }

    private static String extensionOf(String nameOrExtension) {
        if (nameOrExtension == null)
            return "";
        // Text with a dot is parsed as a name ("photo.JPG" becomes "jpg"), and text without one is
        // taken as a bare extension ("PNG" becomes "png"), so callers may pass either form.
        return nameOrExtension.contains(".") ? getExtentionOfFile(nameOrExtension) : nameOrExtension.toLowerCase(Locale.ROOT);
    }

    private static boolean isOneOf(String nameOrExtension, String[] extensions) {
        // An empty extension matches no table entry, so names without an extension are never an
        // image, video or audio.
        String extension = extensionOf(nameOrExtension);
        for (String e : extensions) {
            if (e.equals(extension))
                return true;
        }
        return false;
    }

    public static boolean isImage(String nameOrExtension) {
        return isOneOf(nameOrExtension, IMAGE_EXTENSIONS);
    }

    public static boolean isImageExtension(String nameOrExtension) {
        return isImage(nameOrExtension);
    }

    public static boolean isImageExt(String path) {
        return isImage(path);
    }

    public static boolean isVideo(String nameOrExtension) {
        return isOneOf(nameOrExtension, VIDEO_EXTENSIONS);
    }

    public static boolean isAudio(String nameOrExtension) {
        return isOneOf(nameOrExtension, AUDIO_EXTENSIONS);
    }

    public static boolean isVideoFile(MFile file) {
        // The name is tried first, and the content type starting with "video" covers files whose
        // name has no known video extension.
        return file != null && (isVideo(file.name)
                || (file.contentType != null && file.contentType.startsWith("video")));
    }

    public static boolean isVideoAttachment(Attachment attachment) {
        return attachment != null && (isVideo(attachment.name)
                || (attachment.contentType != null && attachment.contentType.startsWith("video")));
    }

    public static String getMimeType(String nameOrPath) {
        String extension = getExtentionOfFile(nameOrPath);
        // The platform's table is asked first; the fallbacks apply only when it has no entry, for
        // example "heic" falling to "image/heic" if the platform lacks it.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (type != null)
            return type;
        if (isImage(extension))
            return "image/" + extension;
        if (isVideo(extension))
            return "video/" + extension;
        if (isAudio(extension))
            return "audio/" + extension;
        // Anything unrecognised, including an empty extension, is sent as a generic binary type.
        return "application/octet-stream";
    }

    /** No characters that a file system refuses, and not empty. */
    public static boolean isFilenameValid(String fileName) {
        // Null, empty and whitespace-only names are refused before the pattern runs.
        if (fileName == null || fileName.trim().isEmpty())
            return false;
        // A single occurrence of any of \ / : * ? " < > | anywhere in the name makes it invalid,
        // so "a:b.txt" gives false.
        return !fileName.matches(".*[\\\\/:*?\"<>|].*");
    }

    public static boolean isFileSupportedToUploadForProfile(String path) {
        String extension = getExtentionOfFile(path);
        // A narrower set than IMAGE_EXTENSIONS: webp, heic and heif pass isImage but are not
        // accepted for a profile photo.
        return extension.equals("jpg") || extension.equals("jpeg") || extension.equals("png")
                || extension.equals("gif") || extension.equals("bmp");
    }

    // Icons

    public static int getImageForExtension(String nameOrExtension) {
        // The checks run in order image, video, audio, so the first table that matches decides and
        // everything else gets the document icon.
        if (isImage(nameOrExtension))
            return R.drawable.placeholder_image6;
        if (isVideo(nameOrExtension))
            return R.drawable.d_video;
        if (isAudio(nameOrExtension))
            return R.drawable.d_audio;
        return R.drawable.google_docs;
    }

    public static int getChatImageFromExtension(String nameOrExtension) {
        // Audio and video get chat-specific drawables here; images and other files fall through to
        // the general chooser.
        if (isAudio(nameOrExtension))
            return R.drawable.doc_mp3;
        if (isVideo(nameOrExtension))
            return R.drawable.placeholder_video6;
        return getImageForExtension(nameOrExtension);
    }

    public static int getImageFromExtension(String nameOrExtension) {
        return getImageForExtension(nameOrExtension);
    }

    /** The font icon (a string resource) and its background colour for a file's extension. */
    public static int[] getFontAwesomeTextExtension(String extension) {
        // Returns two ints: index 0 is a string resource holding the icon glyph, index 1 an ARGB
        // colour; the input may be a name or a bare extension.
        String e = extensionOf(extension);
        if (e.equals("pdf"))
            return new int[]{R.string.far_fa_file, 0xFFD32F2F};
        if (e.equals("doc") || e.equals("docx") || e.equals("rtf") || e.equals("odt"))
            return new int[]{R.string.far_fa_file_word, 0xFF1565C0};
        if (e.equals("xls") || e.equals("xlsx") || e.equals("csv") || e.equals("ods"))
            return new int[]{R.string.far_fa_table, 0xFF2E7D32};
        if (e.equals("ppt") || e.equals("pptx") || e.equals("odp"))
            return new int[]{R.string.far_fa_file, 0xFFE65100};
        if (isAudio(e))
            return new int[]{R.string.fad_fa_file_audio, 0xFF6A1B9A};
        if (isVideo(e))
            return new int[]{R.string.far_fa_video, 0xFFAD1457};
        return new int[]{R.string.far_fa_file, 0xFF546E7A};
    }

    // Sizes

    /** A byte count ("1234" or a number) as "1.2 KB". */
    public static String getFileSize(Object size) {
        long bytes;
        try {
            // Numbers are used directly; any other value is turned into text and parsed as a
            // double, so "1234.0" works and fractions are dropped, while null becomes "null" and
            // ends in the "" result.
            bytes = size instanceof Number ? ((Number) size).longValue() : (long) Double.parseDouble(String.valueOf(size).trim());
        } catch (NumberFormatException e) {
            return "";
        }
        // Counts under 1024, negatives included, are shown as whole bytes, such as "512 B".
        if (bytes < 1024)
            return bytes + " B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        // The unit index starts at -1 so the first division lands on "KB"; 1536 bytes divides once
        // to 1.5 and shows "1.5 KB", and the loop stops at "TB" however large the count.
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // The default locale is used, so the decimal separator may be a comma on some devices.
        return String.format(Locale.getDefault(), "%.1f %s", value, units[unit]);
    }

    /** True when the size is over the upload limit. */
    public static boolean checkForFileSize(String size) {
        try {
            // The test is strictly greater than, so exactly 100 MB is allowed; null or non-numeric
            // text counts as within the limit.
            return Long.parseLong(size.trim()) > MAX_UPLOAD_SIZE;
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    /** True when the size is over limitMB megabytes. */
    public static boolean checkForFileSize(String size, int limitMB) {
        try {
            // The 1024L factors keep the product in long arithmetic, so a large limitMB cannot
            // overflow an int; 10 gives 10485760 bytes.
            return Long.parseLong(size.trim()) > limitMB * 1024L * 1024L;
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    /** True when a profile photo is large enough to be compressed before upload. */
    public static boolean checkForProfileFileUploadSize(String size, int width, int height) {
        try {
            // Any one of the three conditions is enough, so a 200 KB photo that is 1200 pixels
            // wide still gets compressed.
            return Long.parseLong(size.trim()) > MAX_PROFILE_SIZE || width > MAX_PROFILE_SIDE || height > MAX_PROFILE_SIDE;
        } catch (NumberFormatException | NullPointerException e) {
            // When the size text can't be read, only the pixel dimensions decide.
            return width > MAX_PROFILE_SIDE || height > MAX_PROFILE_SIDE;
        }
    }

    // Folders and files

    /** A path given relative to the app's files folder, or an absolute one under the app's storage. */
    private static File resolveDir(Context context, String path) {
        // A null path becomes "", which resolves to the files folder itself.
        if (path == null)
            path = "";
        if (context == null)
            return new File(path);
        // Absolute paths already under the app's data folder, the parent of its external files
        // folder or the external storage root are kept as given; anything else is treated as
        // relative, so "docs/x" becomes the files folder plus "docs/x".
        String filesRoot = context.getFilesDir().getParent();
        File external = context.getExternalFilesDir(null);
        if ((filesRoot != null && path.startsWith(filesRoot))
                || (external != null && external.getParent() != null && path.startsWith(external.getParent()))
                || path.startsWith(Environment.getExternalStorageDirectory().getPath()))
            return new File(path);
        return new File(context.getFilesDir(), path);
    }

    public static File getFile(Context context, String path, String name) {
        File dir = resolveDir(context, path);
        // Failing to create the folder is only logged, so the returned File may point into a
        // folder that does not exist and the later write fails there.
        if (!dir.exists() && !dir.mkdirs())
            Log.w(TAG, "getFile: could not create " + dir);
        return new File(dir, name != null ? name : "");
    }

    public static File getFile(Context context, String path, String name, boolean fromChat) {
        return getFile(context, path, name);
    }

    public static File getFilePath(String path, String name) {
        // Unlike getFile, this neither resolves the path against the app's storage nor creates any
        // folder.
        return new File(path, name != null ? name : "");
    }

    public static File getFileMakeDir(String path, String name) {
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs())
            Log.w(TAG, "getFileMakeDir: could not create " + dir);
        return new File(dir, name);
    }

    public static File getTempDocsFolder(Context context) {
        // The folder name comes from a string resource; compressImage, dycripFile and
        // deleteTempFiles all work in this same folder.
        File dir = new File(context.getFilesDir(), context.getString(R.string.sdcard_docs_temp_path));
        if (!dir.exists() && !dir.mkdirs())
            Log.w(TAG, "getTempDocsFolder: could not create " + dir);
        return dir;
    }

    /** The folder of camera photos (mode 1) or videos (mode 2). */
    public static File getCameraDocsFolder(Context context, int mode) {
        // Any mode other than 2, not only 1, selects the photos folder.
        File dir = new File(getTempDocsFolder(context), mode == 2 ? "videos" : "photos");
        if (!dir.exists() && !dir.mkdirs())
            Log.w(TAG, "getCameraDocsFolder: could not create " + dir);
        return dir;
    }

    public static String getImageTime() {
        // Locale.ENGLISH keeps the digits ASCII whatever the device language; the time has
        // one-second resolution.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
    }

    /** A new name for a captured photo (type 1), video (2) or recording (3). */
    public static String getAttachmentFileName(int type) {
        // Any type other than 2 or 3 is treated as a photo.
        String prefix = type == 2 ? "VID_" : type == 3 ? "AUD_" : "IMG_";
        String extension = type == 2 ? ".mp4" : type == 3 ? ".m4a" : ".jpg";
        // The millisecond remainder (0 to 999) helps tell apart names made within the same second,
        // as in "VID_<time>_357.mp4".
        return prefix + getImageTime() + "_" + (System.currentTimeMillis() % 1000) + extension;
    }

    public static boolean isFileExistsLocally(Context context, String fileName) {
        if (context == null || fileName == null)
            return false;
        // Only the downloaded-documents folder is checked, and a zero-length file counts as not
        // present.
        File file = new File(new File(context.getFilesDir(), context.getString(R.string.sdcard_docs_downloaded_path)), fileName);
        return file.exists() && file.length() > 0;
    }

    public static String getSdcardPathForAtt(CustomGalleryItem item) {
        if (item == null)
            return "";
        // The card path wins over the uri; with neither one the result is "".
        if (item.sdcardPath != null && !item.sdcardPath.isEmpty())
            return item.sdcardPath;
        return item.uri != null ? item.uri : "";
    }

    public static void deleteFile(Context context, String path) {
        if (path == null)
            return;
        File file = new File(path);
        if (file.exists() && !file.delete())
            Log.w(TAG, "deleteFile: could not delete " + path);
    }

    public static void deleteTempFolderRecursive(File file) {
        // A null or missing file is ignored, so repeated calls are harmless.
        if (file == null || !file.exists())
            return;
        File[] children = file.listFiles();
        if (children != null) {
            // Children go first because File.delete fails on a folder that is not empty; listFiles
            // gives null for a plain file, which ends the recursion.
            for (File child : children)
                deleteTempFolderRecursive(child);
        }
        if (!file.delete())
            Log.w(TAG, "deleteTempFolderRecursive: could not delete " + file);
    }

    /** Empties the temporary documents folder (on sign-out). */
    public static void deleteTempFiles(Context context) {
        if (context == null)
            return;
        File dir = new File(context.getFilesDir(), context.getString(R.string.sdcard_docs_temp_path));
        File[] children = dir.listFiles();
        if (children != null) {
            // Only the contents are removed; the temporary folder itself stays for later use.
            for (File child : children)
                deleteTempFolderRecursive(child);
        }
    }

    /** Removes a document that was copied into the app to be uploaded. */
    public static void deleteImportedDocFromAppSandbox(String path, Context context) {
        if (path == null || context == null)
            return;
        File file = new File(path);
        String sandbox = context.getFilesDir().getParent();
        // The file is deleted only when its absolute path starts with the app's data folder, so a
        // document picked from elsewhere on the device is left in place.
        if (file.exists() && sandbox != null && file.getAbsolutePath().startsWith(sandbox) && !file.delete())
            Log.w(TAG, "deleteImportedDocFromAppSandbox: could not delete " + path);
    }

    /** The newest photo in the device's gallery; removes the duplicate a camera app may leave there. */
    public static void deleteLastCapturedImage(Context context) {
        String[] projection = {MediaStore.Images.Media._ID};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(0);
                Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                context.getContentResolver().delete(uri, null, null);
            }
        } catch (SecurityException e) {
            // Only a missing-permission failure is caught; the method then does nothing.
            Log.w(TAG, "deleteLastCapturedImage: " + e);
        }
    }

    /** The path of the newest video in the device's gallery, or "". */
    public static String getLastCapturedVideoPath(Context context) {
        String[] projection = {MediaStore.Video.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC")) {
            // The DATA column holds a file path; a row without one gives "" like an empty gallery.
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null)
                return cursor.getString(0);
        } catch (SecurityException e) {
            Log.w(TAG, "getLastCapturedVideoPath: " + e);
        }
        return "";
    }

    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            // BigInteger(1, hash) keeps the value positive and %032x pads with leading zeros, so
            // the result is always 32 hex digits.
            return String.format("%032x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException e) {
            // The fallback is the decimal hash code of the text, which is shorter and looks
            // different from an MD5 result.
            return String.valueOf(text.hashCode());
        }
    }

    // Bitmaps

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // These are the sizes read by a bounds-only decode, as decodeFile sets up before calling
        // this.
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // A zero or negative target disables sampling.
        if (reqWidth <= 0 || reqHeight <= 0)
            return inSampleSize;
        // The factor doubles while the halved image would still cover both targets: 4000x3000
        // towards 1024x1024 passes at 1 (2000x1500) but not at 2 (1000x750), so the result is 2.
        while (height / (inSampleSize * 2) >= reqHeight && width / (inSampleSize * 2) >= reqWidth)
            inSampleSize *= 2;
        return inSampleSize;
    }

    /** The image at path, sampled down towards the given size; null if it can't be read. */
    public static Bitmap decodeFile(String path, int reqWidth, int reqHeight) {
        if (path == null)
            return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size without allocating pixels; an unreadable file leaves
        // the size negative, no sampling happens and the second decode returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The bitmap scaled to fit in maxWidth x maxHeight, keeping its proportions. */
    public static Bitmap createScaledBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null || maxWidth <= 0 || maxHeight <= 0)
            return bitmap;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= maxWidth && height <= maxHeight)
            return bitmap;
        // The smaller ratio makes both sides fit: 2000x1500 into 1024x1024 gives min(0.512, 0.683)
        // = 0.512 and thus 1024x768.
        float ratio = Math.min((float) maxWidth / width, (float) maxHeight / height);
        // Math.max(1, ...) keeps a very thin image from being scaled to zero pixels.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * ratio)), Math.max(1, Math.round(height * ratio)), true);
    }

    /** The image at path turned upright by its EXIF orientation, as a one-element list. */
    public static ArrayList<Bitmap> getRotatedBitamp(String path) {
        ArrayList<Bitmap> list = new ArrayList<>();
        // Sampling brings the image near the 1024 box before rotation, so the rotated copy stays
        // small.
        Bitmap bitmap = decodeFile(path, 1024, 1024);
        if (bitmap == null)
            return list;
        int degrees = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations are turned; any other EXIF value, or a read failure,
            // leaves the image unrotated.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                degrees = 90;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                degrees = 180;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                degrees = 270;
        } catch (IOException e) {
            Log.w(TAG, "getRotatedBitamp: " + e);
        }
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // Rotating by 90 or 270 swaps width and height in the new bitmap.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        list.add(bitmap);
        return list;
    }

    /** Writes a smaller JPEG copy of the photo into the temporary folder and returns its path. */
    public static String compressImage(Context context, String path) {
        ArrayList<Bitmap> bitmaps = getRotatedBitamp(path);
        // An unreadable photo gives back the original path, so the caller still has a file to
        // upload.
        if (bitmaps.isEmpty())
            return path;
        Bitmap bitmap = createScaledBitmap(bitmaps.get(0), MAX_PROFILE_SIDE, MAX_PROFILE_SIDE);
        File out = new File(getTempDocsFolder(context), "IMG_" + getImageTime() + "_compressed.jpg");
        try (OutputStream stream = new FileOutputStream(out)) {
            // The copy is always JPEG at quality 80, even when the source was PNG or GIF.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            return out.getAbsolutePath();
        } catch (IOException e) {
            Log.w(TAG, "compressImage: " + e);
            // On a write failure the original path is returned, as when the image can't be read.
            return path;
        }
    }

    /** Saves the image under folder (relative to the app's files) named by the md5 of key. */
    public static String storeFileToSD(Context context, String folder, String key, BitmapDrawable drawable) {
        if (context == null || drawable == null || drawable.getBitmap() == null)
            return null;
        // Naming by the md5 of key means the same key always maps to the same file, so a later
        // store overwrites the earlier one.
        File out = getFile(context, folder, md5(key));
        try (OutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value 100 has no effect here.
            drawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream);
            return out.getAbsolutePath();
        } catch (IOException e) {
            Log.w(TAG, "storeFileToSD: " + e);
            return null;
        }
    }

    /** The text view drawn into a bitmap (a chip of the colleague picker). */
    public static BitmapDrawable extractBitmapFromTextView(Resources resources, TextView view) {
        // UNSPECIFIED lets the view take its natural size; measure and layout must run before draw
        // or the view has no size to draw into.
        int spec = android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // Math.max(1, ...) is needed because Bitmap.createBitmap refuses a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The translation cancels the view's scroll offset so its visible content lands at the
        // bitmap's origin.
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return drawable;
    }

    // Encrypted downloads: AES with the key that DownloadFileRunnable derives from the user's id

    private static Cipher getFileCipher(Context context, int mode) throws Exception {
        // The key is generated from a random source seeded with the user's id; encryption and
        // decryption must both go through this method for their keys to match.
        KeyGenerator keyGen = KeyGenerator.getInstance("AES");
        java.security.SecureRandom random = Utility.getSecureRandomObject();
        random.setSeed(Utility.getFelixID(context).getBytes());
        keyGen.init(128, random);
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(mode, new SecretKeySpec(keyGen.generateKey().getEncoded(), "AES"));
        return cipher;
    }

    /** Encrypts the plain source into target; the source stays, as a file being viewed is offered to the device's apps from it (DownloadFileRunnable.handleResult). */
    public static void storeEncryptedFile(File source, File target, Context context) {
        if (source == null || target == null || !source.exists())
            return;
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new javax.crypto.CipherOutputStream(new FileOutputStream(target), getFileCipher(context, Cipher.ENCRYPT_MODE))) {
            copy(in, out);
        } catch (Exception e) {
            Log.e(TAG, "storeEncryptedFile: " + e);
            // On any failure the partly written target is removed, so no half-encrypted file is
            // left behind.
            if (target.exists() && !target.delete())
                Log.w(TAG, "storeEncryptedFile: could not delete " + target);
        }
    }

    /** Decrypts an encrypted download into the temporary folder and returns the plain copy's path. */
    public static String dycripFile(File encrypted, Context context) {
        if (encrypted == null || !encrypted.exists())
            return encrypted != null ? encrypted.getAbsolutePath() : "";
        // The plain copy keeps the encrypted file's name in the temporary folder, so it replaces
        // an earlier copy of the same name and is removed by deleteTempFiles.
        File out = new File(getTempDocsFolder(context), encrypted.getName());
        try (InputStream in = new CipherInputStream(new FileInputStream(encrypted), getFileCipher(context, Cipher.DECRYPT_MODE));
             OutputStream stream = new FileOutputStream(out)) {
            copy(in, stream);
            return out.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "dycripFile: " + e);
            // On failure the encrypted file's own path is returned.
            return encrypted.getAbsolutePath();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        // read gives -1 only at the end of the stream, so the loop copies everything in chunks of
        // up to 8 KB.
        while ((count = in.read(buffer)) >= 0)
            out.write(buffer, 0, count);
    }

    // Opening files

    /** Opens the file with an app of the device that handles its kind. */
    public static void openAttachmentWithFileFormat(String path, String extension, Context context, int flags, Handler handler, String contentType) {
        if (context == null || path == null)
            return;
        File file = new File(path);
        // An existing local file is shared through Utility.getFileProvider; otherwise the path is
        // parsed as a URI, such as a web address.
        Uri uri = file.exists() ? Utility.getFileProvider(context, file) : Uri.parse(path);
        // A non-empty content type wins; otherwise "x." is put before the bare extension so
        // getMimeType can parse it as a name.
        String type = contentType != null && !contentType.isEmpty() ? contentType : getMimeType("x." + extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        // The read grant lets the receiving app open the provider URI; the caller's flags are
        // added to it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | flags);
        // Starting an activity from a context that is not an activity needs a new task.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no installed app handles the type, the user sees a "not supported" toast
            // instead of a crash.
            MAToast.makeText(context, context.getString(R.string.file_not_supported), Toast.LENGTH_SHORT);
        }
    }

    /** Opens a downloaded copy when there is one, else the file's address in the browser. */
    public static void openAttachmentFromStore(String id, String fileName, String url, Context context, Handler handler, String contentType) {
        if (context == null)
            return;
        File local = new File(new File(context.getFilesDir(), context.getString(R.string.sdcard_docs_downloaded_path)), fileName != null ? fileName : "");
        // A null name is checked here because the File above would otherwise point at the download
        // folder itself; an empty local file falls through to the address.
        if (fileName != null && local.exists() && local.length() > 0) {
            openAttachmentWithFileFormat(local.getAbsolutePath(), getExtentionOfFile(fileName), context, 0, handler, contentType);
        } else if (url != null && !url.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!(context instanceof Activity))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                MAToast.makeText(context, context.getString(R.string.file_not_supported), Toast.LENGTH_SHORT);
            }
        }
    }

    // Answers of the upload server (JSON)

    public static String getUploadUrl() {
        // Built from the current Engage.domain and Engage.url on each call, so it follows changes
        // to them.
        return "https://" + Engage.domain + "." + Engage.url + "/fu";
    }

    /** The "status" of an upload answer ("200" done), or the trimmed answer when it isn't JSON. */
    public static String getStatus(String response) {
        if (response == null)
            return "";
        try {
            // A JSON answer without "status" gives "".
            return new JSONObject(response).optString("status", "");
        } catch (JSONException e) {
            // Text that is not JSON is returned whole, trimmed, so a plain "200" answer compares
            // the same as the JSON field.
            return response.trim();
        }
    }

    public static String getJSONValue(String response, String key) {
        if (response == null)
            return null;
        try {
            JSONObject json = new JSONObject(response);
            // The has check makes a missing key give null rather than "", and optString turns
            // numbers into text.
            return json.has(key) ? json.optString(key) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /** The answer as a map (objects as maps, arrays as lists); empty when it isn't JSON. */
    public static HashMap<String, Object> getAttachmentJSONMap(String response) {
        try {
            return toMap(new JSONObject(response));
        } catch (JSONException | NullPointerException e) {
            // A null response raises NullPointerException in the JSONObject constructor and ends
            // here, like malformed text.
            return new HashMap<>();
        }
    }

    private static HashMap<String, Object> toMap(JSONObject json) throws JSONException {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(json.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject)
            return toMap((JSONObject) value);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++)
                list.add(toValue(array.get(i)));
            return list;
        }
        // JSONObject.NULL becomes a Java null, so map.get cannot tell a key set to null from a
        // missing key.
        return value == JSONObject.NULL ? null : value;
    }

    /**
     * The file that an upload answer describes ({"status":"200","id":..,"name":..,"url":..,
     * "size":..}), as uploaded by the user now.
     */
    public static MFile formFileUploadedByMe(String response, String saveAs, String entryCount, String title,
                                              String description, String tags, String extension) {
        HashMap<String, Object> map = getAttachmentJSONMap(response);
        // A missing id becomes "", and numbers are turned into text with String.valueOf.
        String id = map.get("id") != null ? String.valueOf(map.get("id")) : "";
        String name = map.get("name") != null ? String.valueOf(map.get("name"))
                : (title != null && !title.isEmpty() ? title + (extension.isEmpty() ? "" : "." + extension) : id);
        MFile file = new MFile(id, name, description != null ? description : "", String.valueOf(System.currentTimeMillis()),
                map.get("size") != null ? String.valueOf(map.get("size")) : "0", Engage.felixId, Engage.myFullName, "N", description, extension);
        file.documentUrl = map.get("url") != null ? String.valueOf(map.get("url")) : "";
        file.docPreviewUrl = map.get("preview_url") != null ? String.valueOf(map.get("preview_url")) : "";
        // The content type comes from the chosen name's extension, so a name without one gets the
        // generic binary type.
        file.contentType = getMimeType(name);
        file.uploadedBy = Engage.myFullName;
        return file;
    }
}
