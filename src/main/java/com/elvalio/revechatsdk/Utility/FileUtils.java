/*
 * File helpers for attachments. They copy a content URI or a path into a file, derive extensions,
 * names and MIME types from URIs or paths, and format byte counts. They also create the
 * received-file folders under the directory from Utils.createAppDir. Both public copy methods open
 * an input stream and hand it to the private copy, which closes it.
 */
package com.elvalio.revechatsdk.Utility;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.elvalio.revechatsdk.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    private static String TAG = "FileUtils";

    /**
     * Opens the source through the ContentResolver; the destination file is created or
     * overwritten.
     */
    public static void copy(Context context, Uri srcUri, String destFile) throws IOException {
        copy(context.getContentResolver().openInputStream(srcUri), destFile);
    }

    public static void copy(String srcPath, String destPath) throws IOException {
        copy(new FileInputStream(srcPath), destPath);
    }

    /**
     * Copies in to destPath and closes both streams, also when a read or write fails.
     */
    private static void copy(InputStream in, String destPath) throws IOException {
        try {
            OutputStream out = new FileOutputStream(destPath);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at the end of the stream, which ends the loop; each chunk of up
                // to 1024 bytes is written as soon as it is read.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }

    }

    /**
     * For content URIs the extension comes from the resolver's MIME type, so image/jpeg gives jpg.
     * For other schemes it comes from the path. The result can be null when MimeTypeMap has no
     * mapping.
     */
    public static String getExtension(Context context, Uri uri) {
        String extension;

        //Check uri format to avoid null
        if (uri.getScheme().equals("content")) {
            //If scheme is a content
            ContentResolver contentResolver = context.getContentResolver();
            final MimeTypeMap mime = MimeTypeMap.getSingleton();
            extension = mime.getExtensionFromMimeType(contentResolver.getType(uri));
        } else {
            //If scheme is a File
            //This will replace white spaces with %20 and also other special characters. This will avoid returning null values on file name with spaces and special characters.
            extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
        }

        return extension;
    }

    /**
     * Returns the text after the last dot, or null when there is no dot; "a/b.tar.gz" gives "gz"
     * and "notes." gives an empty string.
     */
    public static String getExtension(String filePath) {

        String extension = null;
        if (filePath.lastIndexOf(".") != -1) {
            extension = filePath.substring(filePath.lastIndexOf(".") + 1);

        }

        return extension;
    }

    /**
     * Without a slash, lastIndexOf returns -1 and the whole path is returned.
     */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf("/") + 1);
    }

    /**
     * The authority ends with the host app's package name, so each app that embeds the SDK gets
     * its own FileProvider authority.
     */
    public static String getFileProviderAuthority(Context context) {
        String authority = "com.elvalio.revechatsdk.fileprovider" + "." + Utils.getMainPackageName(context);
        Logger.logDebug(TAG, "authority:" + authority);
        return authority;
    }

    public static String getFileSize(long bytes, boolean useSIUnits) {
        int unit = useSIUnits ? 1000 : 1024;
        // Values below one unit, including zero and negatives, are returned as plain bytes, such
        // as "512 B".
        if (bytes < unit) return bytes + " B";
        // exp is the largest power of unit not above bytes. With binary units, 1536 gives exp 1,
        // prefix "Ki" and "1.5 KiB"; with SI units it gives "1.5 KB".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = "KMGTPE".charAt(exp - 1) + (useSIUnits ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    public static String getMimeType(Context context, Uri uri) {
        String mimeType = null;

        if (uri.getScheme().equals("content")) {
            mimeType = context.getContentResolver().getType(uri);
        } else {
            Logger.logDebug(TAG, "Scheme is not content uri");
            // Only pdf, txt, doc and docx are mapped in this branch; any other extension leaves
            // the result null.
            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
            Logger.logDebug(TAG, "extention:" + extension);
            if (extension.equalsIgnoreCase("pdf"))
                mimeType = "application/pdf";
            else if (extension.equalsIgnoreCase("txt"))
                mimeType = "text/plain";
            else if (extension.equalsIgnoreCase("doc") || extension.equalsIgnoreCase("docx")) {
                mimeType = "application/msword";
            }
        }

        return mimeType;
    }

    /**
     * The extension is lower-cased before lookup, so "Photo.JPG" maps like "photo.jpg"; a path
     * without a dot returns null.
     */
    public static String getMimeType(String fileUri) {
        String mimeType = null;

        if (fileUri.lastIndexOf(".") != -1) {

            String extension = fileUri.substring(fileUri.lastIndexOf(".") + 1);
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        return mimeType;
    }

    public static String getReceivedDocPath(Context context) {
        String reveChatPath = Utils.createAppDir(context);
        File receivedDocDir = new File(reveChatPath + "/" + context.getString(R.string.revechatsdk_doc_receive));
        // mkdir makes only this one level and returns false if the folder already exists; the path
        // is returned in either case.
        receivedDocDir.mkdir();

        return reveChatPath + "/" + context.getString(R.string.revechatsdk_doc_receive);
    }

    public static String getReceivedImagePath(Context context) {
        String reveChatPath = Utils.createAppDir(context);
        File receivedImageDir = new File(reveChatPath + "/" + context.getString(R.string.revechatsdk_images_receive));
        receivedImageDir.mkdir();

        return reveChatPath + "/" + context.getString(R.string.revechatsdk_images_receive);
    }

    /**
     * Nests the thumbnail folder inside the received-image folder, creating the image folder first
     * through getReceivedImagePath.
     */
    public static String getReceivedThumbPath(Context context) {
        String receivedImagePath = getReceivedImagePath(context);
        File receivedImageDir = new File(receivedImagePath + "/" + context.getString(R.string.revechatsdk_thumb));
        receivedImageDir.mkdir();

        return receivedImagePath + "/" + context.getString(R.string.revechatsdk_thumb);
    }

}
