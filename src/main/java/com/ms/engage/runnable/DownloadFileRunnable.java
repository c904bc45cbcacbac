/*
 * Fetches a document attachment on an AsyncTask, or reopens a local copy of it, and then opens it,
 * builds a chat image preview or records it as downloaded. The constructor resolves an MFile from
 * a chat message, a plain MFile or a vault item, and reads the request flags. executeAsyncTask
 * then starts doInBackground, which takes one of two routes. On the local route it serves the
 * stored file, decrypting an encrypted copy into a timestamped temp file first when needed. On the
 * network route it asks CommunicationManager for the URL and polls until gotResponse hands over a
 * stream or an error status, through the shared fields inputStream, downloadStatus and
 * waitingForResponse. handleResult runs on the UI thread, opens or previews the file, updates
 * DocsCache and the saved-docs tables, files extraInfo in the transaction's response map under the
 * status code, and reports a thread state to the listener.
 */
package com.ms.engage.runnable;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.communication.CommunicationManager;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.model.Transaction;
import com.ms.engage.model.VaultModel;
import com.ms.engage.storage.AdvancedDocumentsTable;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.SavedDocsTables;
import com.ms.engage.ui.AttachmentDownloadView;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.DocsBaseActivity;
import com.ms.engage.ui.ImagePageViewerActivity;
import com.ms.engage.ui.MAComposeScreen;
import com.ms.engage.ui.docs.DocsListView;
import com.ms.engage.ui.vault.VaultActivity;
import com.ms.engage.utils.EncryptDecryptUtility;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.UrlUtils;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAPDFActivity;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.ThreadPoolExecutor;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLException;

import ms.imfusion.comm.MResponse;
import ms.imfusion.listener.ITaskRunnableStateListener;
import ms.imfusion.model.MConversation;

/*
 * Download status codes: 1 requested, 2 downloaded, 3 failed, 4 cancelled,
 * 5 already available locally, 1003 and above network errors.
 */
public class DownloadFileRunnable extends AsyncTask<String, Integer, Integer> implements IHttpListener {
    /**
     * Tag of the list item this task reports progress to; onProgressUpdate draws only while the
     * attached view's tag still equals it, so a view whose tag has changed is left untouched.
     */
    private int viewTag = -1;
    /**
     * Taken from the fifth boolean flag, but only for non-vault downloads; when true, a chat image
     * that is already stored locally (status 5) gets a preview drawable built in handleResult
     * instead of being opened.
     */
    private boolean imagePreview = false;
    /**
     * Fourth boolean flag; when true, doInBackground skips the local-copy route even if mFile is
     * marked downloaded, and fetches the file from the network again.
     */
    private boolean forceNewVersion = false;
    /**
     * Sixth boolean flag; when true, the network stream is written straight into targetFile and
     * the later re-encryption step is skipped; a chat download with no temp path then lands in a
     * "temp/" subfolder of the downloaded folder.
     */
    private boolean skipCache = false;

    /**
     * Held as a field so the finally block of doInBackground can flush and close it, whichever
     * destination branch opened it.
     */
    private FileOutputStream outputStream;
    public boolean fromEmail;
    public boolean fromChatDownload;
    /**
     * Set to false at the end of gotResponse, or when the polling loop sees a cancel;
     * doInBackground re-checks it every 500 ms.
     */
    private boolean waitingForResponse = true;
    /**
     * Denominator of the percent progress: the stored file's length on the local route, or the
     * response's streamLength on the network route.
     */
    private long totalLength;
    /**
     * Final file location; for ordinary documents it holds the encrypted copy made from tempFile,
     * and handleResult stores its path as both the view path and the downloaded path after a
     * status-2 finish.
     */
    private File targetFile = null;
    /**
     * Plain landing file for the network stream of ordinary documents; it stays null for chat and
     * vault downloads, and view-only documents are opened from it after a download.
     */
    private File tempFile = null;
    /**
     * Optional folder overrides from requestParam[0] and requestParam[1]; when the temp path is
     * null, folders named by string resources are used instead, and a non-null temp path makes
     * download mode write into docs_downloaded_path.
     */
    protected String docs_temp_path;
    protected String docs_downloaded_path;
    private IFileDownloadListener downloadListener;
    private InputStream inputStream;
    private Transaction transaction;
    private final boolean isViewOnly;
    /**
     * Status code returned to onPostExecute; it is written both by the background thread and by
     * gotResponse on the network callback.
     */
    private int downloadStatus;
    /**
     * Local file to open when the result is 5: either a freshly decrypted temp copy or a stored
     * file that can be opened as it is; onCancelledDownload deletes it.
     */
    private String outputFilePath;
    private MFile mFile;
    private CommunicationManager communicationManager;
    /**
     * Static, so a single dialog is shared by all tasks; showDownloadedDialog dismisses one that
     * is still showing before it builds the next.
     */
    private static Dialog downloadDialog;
    private Context context;
    private Object currentObj;
    ITaskRunnableStateListener stateListener;
    private Object extraInfo;
    private ProgressBar progressBar = null;
    private View view;
    private TextView progressUnitText;
    /**
     * True only when extraInfo is a VaultModel; vault files are written unencrypted under
     * vaultBasePath, and a non-empty existing file short-circuits the network fetch.
     */
    private boolean isVaultDownload = false;
    /**
     * Fifth flag for vault downloads: false opens the file in-app or shares it through
     * VaultActivity, while true opens it in-app or hands it to an external app.
     */
    private boolean vaultOpenFile = false;

    /**
     * Set only in the constructor for vault items, to the app's external Downloads folder plus
     * "/vault/"; it stays empty for every other kind of download.
     */
    String vaultBasePath = "";

    /**
     * Static map shared by all tasks, from a downloaded image's absolute path to the path returned
     * by FileUtility.storeFileToSD for its scaled preview; a hit lets chat images skip the
     * network. Hashtable synchronizes each call.
     */
    public static Hashtable<String, String> downloadImageCache = new Hashtable<>();
    /**
     * Built once at construction from the session id current at that moment; it begins with "?",
     * so executeAsyncTask appends it as the first query parameter.
     */
    private final String sessionParam = "?_felix_session_id=" + Engage.sessionId;

    /**
     * Only the context from the soft reference is kept, taken once, so later uses go through this
     * strong field. The kind of extraInfo decides where mFile comes from, and a VaultModel also
     * fixes the local vault path before any flag is read.
     */
    public DownloadFileRunnable(DownloadTransaction downloadTransaction, SoftReference<Context> softReference, ITaskRunnableStateListener stateListener, int viewTag, Object currentObj) {
        this.context = softReference.get();
        this.transaction = downloadTransaction;
        this.currentObj = currentObj;
        this.stateListener = stateListener;
        this.viewTag = viewTag;
        // The array's first element must be an EngageMMessage, or the cast throws; that message's
        // MFile becomes the document being handled.
        if (downloadTransaction.extraInfo instanceof Object[]) {
            extraInfo = downloadTransaction.extraInfo;
            EngageMMessage emsgModel = (EngageMMessage) ((Object[]) extraInfo)[0];
            this.mFile = emsgModel.mfile;
        } else if (downloadTransaction.extraInfo instanceof MFile) {
            extraInfo = downloadTransaction.extraInfo;
            this.mFile = (MFile) extraInfo;
        } else if (downloadTransaction.extraInfo instanceof VaultModel) {
            extraInfo = downloadTransaction.extraInfo;
            VaultModel vaultModel = (VaultModel) extraInfo;
            this.isVaultDownload = true;
            vaultBasePath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/vault/";

            MFile vaultDoc = (MFile) DocsCache.masterDocsList.get(vaultModel.getId());
            File vaultFile = null;
            if (vaultDoc == null) {
                vaultDoc = new MFile(vaultModel.getId(), vaultModel.getName());
                vaultDoc.contentType = vaultModel.getExtName();
                vaultDoc.documentUrl = vaultModel.getDownloadUrl();
                DocsCache.masterDocsList.put(vaultDoc.id, vaultDoc);
                this.mFile = vaultDoc;
                if (mFile.localStorageDownloadedPath == null) {
                    vaultFile = getVaultFile(vaultModel);
                }
            } else {
                this.mFile = vaultDoc;
                vaultFile = getVaultFile(vaultModel);
            }
            // Whether the file counts as downloaded comes only from the vault file existing on
            // disk, and both local paths of the MFile and the VaultModel are pointed at that file.
            String path = vaultFile.getPath();
            this.mFile.isDownloaded = new File(path).exists();
            vaultModel.isDownloaded = mFile.isDownloaded;
            mFile.localStorageDownloadedPath = path;
            mFile.localStorageViewPath = path;
            vaultModel.setLocalPath(path);

            Log.d("DownloadFileRunnable", "vaultModel.documentUrl : " + vaultModel.getDownloadUrl());
        }
        this.downloadListener = downloadTransaction.fileDownloadListener;
        // Flag layout: [0] view only, [1] from email, [2] from chat, then optional [3] force new
        // version, [4] vault-open-file or image-preview, [5] skip cache. Arrays shorter than six
        // leave the missing flags false.
        boolean[] requestBooleanParam = downloadTransaction.requestBooleanParam;
        String[] requestParam = downloadTransaction.requestParam;
        this.isViewOnly = requestBooleanParam[0];
        this.fromEmail = requestBooleanParam[1];
        this.fromChatDownload = requestBooleanParam[2];
        if (requestBooleanParam.length >= 4)
            forceNewVersion = requestBooleanParam[3];
        // The else belongs to the inner if, so for a five-element array the fifth flag sets
        // vaultOpenFile for vault items and imagePreview for everything else.
        if (requestBooleanParam.length >= 5)
            if (isVaultDownload)
                vaultOpenFile = requestBooleanParam[4];
            else
                imagePreview = requestBooleanParam[4];

        if (requestBooleanParam.length >= 6)
            skipCache = requestBooleanParam[5];
        this.docs_temp_path = requestParam[0];
        this.docs_downloaded_path = requestParam[1];
        // Saved-only documents with no download folder given fall back to the app's external
        // Downloads folder for both paths, which also makes later branches take the "temp path not
        // null" route.
        if (docs_downloaded_path == null && mFile != null && mFile.isSavedOnly) {
            docs_downloaded_path = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/";
            docs_temp_path = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/";
        }
        Log.d("DownloadFileRunnable", "doc.documentUrl : " + mFile.documentUrl);
    }

    /**
     * Example: id 42 and name "x/report.pdf" give vaultBasePath + "/42/report.pdf"; vaultBasePath
     * already ends in "/", and java.io.File collapses the doubled separator.
     */
    File getVaultFile(VaultModel vaultModel) {
        return new File(vaultBasePath + "/" + vaultModel.getId() + "/" + localFileName(vaultModel.getName()));
    }

    /**
     * Keeps only the last path component so a name cannot reach outside the chosen folder:
     * "../notes.txt" becomes "notes.txt" and ".." becomes "_". A null name stays null, and callers
     * pass that on to the file helpers.
     */
    private static String localFileName(String name) {
        if (name == null)
            return null;
        String base = new File(name).getName();
        return base.equals(".") || base.equals("..") ? "_" : base;
    }

    /**
     * Starts the task on the given executor, passing the document URL as the first parameter; only
     * when a local copy is recorded for the current mode (viewed for view-only, downloaded
     * otherwise) is the session query added to it.
     */
    public void executeAsyncTask(ThreadPoolExecutor executor) {
        if (isViewOnly) {
            if (mFile.isViewed && mFile.localStorageViewPath != null) {
                executeOnExecutor(executor, new String[]{mFile.documentUrl + sessionParam, "Y"});
            } else if (mFile.documentUrl.contains("versionId"))
                executeOnExecutor(executor, new String[]{mFile.documentUrl, "N"});
            else
                executeOnExecutor(executor, new String[]{mFile.documentUrl, "N"});
        } else {
            if (mFile.isDownloaded && mFile.localStorageDownloadedPath != null) {
                executeOnExecutor(executor, new String[]{mFile.documentUrl + sessionParam, "Y"});
            } else if (mFile.documentUrl.contains("versionId"))
                executeOnExecutor(executor, new String[]{mFile.documentUrl, "N"});
            else
                executeOnExecutor(executor, new String[]{mFile.documentUrl, "N"});
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Installs a new CookieManager as the process-wide default CookieHandler, replacing any
        // earlier one, so cookies from earlier requests are not carried into this download.
        CookieManager cookieManager = new CookieManager();
        CookieHandler.setDefault(cookieManager);
        if (view != null)
            showProgressViews();
    }

    /**
     * Requires setView to have been given a view that contains R.id.progress_bar; otherwise
     * progressBar is null and this throws.
     */
    public int getProgress() {
        return progressBar.getProgress();
    }

    /**
     * Can be called before or after the task starts; each call finds the progress widgets in the
     * new view again and resets them to the indeterminate starting state.
     */
    public void setView(View view) {
        this.view = view;
        if (view != null)
            showProgressViews();
    }

    public String getProgressText() {
        return progressUnitText.getText().toString();
    }

    /**
     * Progress stays indeterminate until the first onProgressUpdate switches it to a determinate
     * percentage; chat downloads begin with "0 %" as their text, other downloads with an empty
     * one.
     */
    private void showProgressViews() {
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        if (progressBar != null) {
            progressBar.setProgress(0);
            progressBar.setIndeterminate(true);
        }
        progressUnitText = (TextView) view.findViewById(R.id.progress_bar_unit);
        if (progressUnitText != null) {
            progressUnitText.setText(fromChatDownload ? "0 %" : "");
            progressUnitText.setVisibility(View.VISIBLE);
        }
        if (view != null && view.findViewById(R.id.file_cancel_btn) != null)
            view.findViewById(R.id.file_cancel_btn).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        if (progressBar != null) {
            // The view's tag must be an Integer for this unboxing; progress is applied only while
            // it matches viewTag.
            if (view != null && viewTag == (Integer) view.getTag()) {
                progressBar.setIndeterminate(false);
                progressBar.setProgress(progress[0]);
                // Once mFile is marked downloaded the percent text is hidden, even though the bar
                // itself keeps being updated.
                if (!mFile.isDownloaded) {
                    if (progressUnitText != null) {
                        progressUnitText.setText("" + progress[0] + " %");
                        progressUnitText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (progressUnitText != null) {
                        progressUnitText.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    protected Integer doInBackground(String... link) {
        Log.d("DownloadFileRunnable", "doInBackground() : BEGIN");
        // Hands the worker thread to the state listener before any work starts.
        stateListener.setThread(Thread.currentThread());
        KUtility.INSTANCE.mediaFileForAllFolder(context);
        Log.d("DownloadFileRunnable", "New Version : " + forceNewVersion);
        // Only non-chat view-only requests get the mobile-viewer parameter, with "&" when the URL
        // already has a query: ".../doc?id=3" becomes ".../doc?id=3&is_mobile_viewer=Y", and
        // ".../doc" becomes ".../doc?is_mobile_viewer=Y".
        if (!fromChatDownload) {
            if (isViewOnly) {
                if (link[0].contains("?")) {
                    link[0] = link[0] + "&is_mobile_viewer=Y";
                } else {
                    link[0] = link[0] + "?is_mobile_viewer=Y";
                }
            }
        }
        Log.d("DownloadFileRunnable", "doInBackground() : arr[0] " + link[0]);

        boolean isDownloaded = mFile.isDownloaded;
        Log.d("DownloadFileRunnable", "doInBackground() : isDownloaded " + isDownloaded);

        // Local route: the file is already downloaded and no new version is forced, so no request
        // is sent and state 11 is reported at once.
        if (!forceNewVersion && isDownloaded) {
            stateListener.handleThreadState(stateListener, 11);
            // Vault files are stored unencrypted, so the recorded path becomes targetFile and is
            // opened as it is.
            if (isVaultDownload) {
                targetFile = new File(mFile.localStorageDownloadedPath);
                downloadStatus = 5;
            } else if (mFile.contentType != null && mFile.contentType.startsWith("image") && fromChatDownload) {
                downloadStatus = 5;
            } else if (fromChatDownload && mFile.localStorageDownloadedPath != null) {
                outputFilePath = mFile.localStorageDownloadedPath;
                downloadStatus = 5;
            } else if (mFile.localStorageDownloadedPath != null
                    && !mFile.localStorageDownloadedPath.contains(context.getString(R.string.sdcard_docs_temp_path))
                    && !mFile.localStorageDownloadedPath.contains(context.getString(R.string.sdcard_docs_downloaded_path))
                    && mFile.localStorageDownloadedPath.equals(mFile.localStorageViewPath)
                    && !mFile.localStorageDownloadedPath.startsWith(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath())) {
                // The file already lives outside the app's encrypted storage and can be opened as it is
                outputFilePath = mFile.localStorageDownloadedPath;
                downloadStatus = 5;
            } else {
                Log.d("DownloadFileRunnable", "doInBackground() : fromemail " + fromEmail + isViewOnly);
                File file;
                // In view-only mode the downloaded copy is preferred over the view copy when mFile
                // is marked downloaded; in download mode only the downloaded path is used.
                if (isViewOnly) {
                    if (mFile.isDownloaded) {
                        file = new File(mFile.localStorageDownloadedPath);
                    } else {
                        file = new File(mFile.localStorageViewPath);
                    }
                } else {
                    Log.d("DownloadFileRunnable", "doInBackground() : path " + mFile.localStorageDownloadedPath);
                    file = new File(mFile.localStorageDownloadedPath);
                }
                String fileExtention = FileUtility.getFileExtention(file.getName());
                // Each run writes to a new name, the temp_file string plus the current
                // milliseconds plus the source's extension, for example temp_file + 1700000000000
                // + ".pdf", so an earlier decrypted copy is never overwritten.
                String tempFileName = context.getString(R.string.temp_file) + System.currentTimeMillis() + fileExtention;
                String outputDir;
                // When docs_temp_path is given, download mode writes into docs_downloaded_path
                // rather than the temp path; when it is null, folders under the app's internal
                // files directory are used.
                if (isViewOnly) {
                    if (docs_temp_path != null)
                        outputDir = docs_temp_path;
                    else
                        outputDir = context.getFilesDir() + context.getString(R.string.sdcard_docs_temp_path);
                } else {
                    if (docs_temp_path != null)
                        outputDir = docs_downloaded_path;
                    else
                        outputDir = context.getFilesDir() + context.getString(R.string.sdcard_docs_downloaded_path);
                }
                outputFilePath = outputDir + tempFileName;

                InputStream isStream = null;
                InputStream is = null;
                OutputStream fileOutputStream = null;
                try {
                    isStream = new FileInputStream(file);
                    totalLength = file.length();
                    // Sizes above Integer.MAX_VALUE are turned down before any decryption; the
                    // IOException is caught below and gives status 3.
                    if (totalLength > Integer.MAX_VALUE) {
                        throw new IOException(
                                "Could not completely read file "
                                        + file.getName()
                                        + " as it is too long (" + totalLength
                                        + " bytes, max supported "
                                        + Integer.MAX_VALUE + ")");
                    }

                    byte[] bytes = new byte[2048];
                    // The 128-bit AES key comes from a KeyGenerator whose SecureRandom is seeded
                    // with the bytes of Utility.getFelixID, so decryption works only if this
                    // yields the same key that encrypted the stored file.
                    KeyGenerator keyGen = KeyGenerator.getInstance("AES");
                    SecureRandom secRandom = Utility.getSecureRandomObject();
                    secRandom.setSeed(Utility.getFelixID(context).getBytes());
                    keyGen.init(128, secRandom);
                    byte[] key = keyGen.generateKey().getEncoded();
                    SecretKeySpec secKy = new SecretKeySpec(key, "AES");
                    Cipher dec = Cipher.getInstance("AES");
                    dec.init(Cipher.DECRYPT_MODE, secKy);

                    String tempDir;
                    if (isViewOnly) {
                        if (docs_temp_path == null)
                            tempDir = context.getString(R.string.sdcard_docs_temp_path);
                        else
                            tempDir = docs_temp_path;
                    } else if (docs_temp_path == null) {
                        tempDir = context.getString(R.string.sdcard_docs_downloaded_path);
                    } else {
                        tempDir = docs_downloaded_path;
                    }
                    // Before the new copy is written, EncryptDecryptUtility.deleteFile is called
                    // for this directory with the temp_file name.
                    EncryptDecryptUtility.deleteFile(tempDir, context.getString(R.string.temp_file));

                    is = new CipherInputStream(isStream, dec);
                    // FileUtility.getFile is called when the output file is missing, always with
                    // the temp folder or docs_temp_path, even in download mode.
                    if (!new File(outputFilePath).exists()) {
                        if (docs_temp_path == null)
                            FileUtility.getFile(context, context.getString(R.string.sdcard_docs_temp_path), tempFileName, fromChatDownload);
                        else
                            FileUtility.getFile(context, docs_temp_path, tempFileName, fromChatDownload);
                    }
                    fileOutputStream = new FileOutputStream(outputFilePath);
                    long total = 0;
                    int count;
                    // Reads 2048-byte chunks through the cipher and reports progress against the
                    // encrypted length: after 250,000 bytes of a 1,000,000-byte file it publishes
                    // 25.
                    while ((count = is.read(bytes)) >= 0) {
                        fileOutputStream.write(bytes, 0, count);
                        total += count;
                        publishProgress((int) ((total * 100) / totalLength));
                    }
                    fileOutputStream.close();
                    // Status 5 is set only after the whole stream has been written, so a failure
                    // midway leaves the status at 3 through a catch below.
                    downloadStatus = 5;
                    isStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    mFile.isDownloaded = false;
                    downloadStatus = 3;
                } catch (Exception e) {
                    e.printStackTrace();
                    mFile.isDownloaded = false;
                    downloadStatus = 3;
                } finally {
                    // Closes the cipher stream before the underlying file stream; closing one
                    // already closed just goes through closeQuietly again.
                    closeQuietly(is);
                    closeQuietly(isStream);
                    closeQuietly(fileOutputStream);
                }
            }
        } else {
            Log.d("DownloadFileRunnable", "Total size----" + totalLength);
            Log.d("DownloadFileRunnable", "isViewOnly----" + isViewOnly);

            // Network route: targetFile and tempFile are chosen by mode first, because the cache
            // checks below are keyed by targetFile's path.
            try {
                if (isViewOnly) {
                    if (docs_temp_path == null) {

                        // Vault view files go to vaultBasePath/<id>/<name> through getFileMakeDir
                        // and get no tempFile, because they are stored unencrypted.
                        if (isVaultDownload) {
                            String fileName = localFileName(mFile.name);
                            String folder = "/" + mFile.id + "/";

                            targetFile = FileUtility.getFileMakeDir(vaultBasePath + folder, fileName);

                        } else
                            targetFile = FileUtility.getFile(context, context.getResources().getString(R.string.sdcard_docs_temp_path), localFileName(mFile.name), fromChatDownload);
                        // Non-chat, non-vault views stream into a timestamped file in a "temp/"
                        // subfolder; handleResult opens that file, while targetFile later receives
                        // the encrypted copy.
                        if (!fromChatDownload && !isVaultDownload) {
                            String fileExtention = FileUtility.getFileExtention(targetFile.getName());
                            tempFile = FileUtility.getFile(context,
                                    context.getResources().getString(R.string.sdcard_docs_temp_path) + "temp/",
                                    context.getString(R.string.temp_file) + System.currentTimeMillis() + fileExtention,
                                    fromChatDownload);
                        }
                    } else {
                        targetFile = FileUtility.getFile(context, docs_temp_path, localFileName(mFile.name), fromChatDownload);
                        if (!fromChatDownload) {
                            String fileExtention = FileUtility.getFileExtention(targetFile.getName());
                            tempFile = FileUtility.getFile(context,
                                    docs_temp_path,
                                    context.getString(R.string.temp_file) + System.currentTimeMillis() + fileExtention,
                                    fromChatDownload);
                        }
                    }
                } else {
                    // A given download folder uses getFilePath, while the default folders go
                    // through getFile with the fromChatDownload flag; chat downloads get no
                    // tempFile in any of these branches.
                    if (docs_temp_path != null) {
                        targetFile = FileUtility.getFilePath(docs_downloaded_path, localFileName(mFile.name));
                        if (!fromChatDownload) {
                            String fileExtention = FileUtility.getFileExtention(targetFile.getName());
                            tempFile = FileUtility.getFilePath(docs_downloaded_path, context.getString(R.string.temp_file) + System.currentTimeMillis() + fileExtention);
                        }
                    } else if (skipCache && fromChatDownload)
                        targetFile = FileUtility.getFile(context,
                                context.getResources().getString(R.string.sdcard_docs_downloaded_path) + "temp/",
                                localFileName(mFile.name),
                                fromChatDownload);
                    else {

                        targetFile = FileUtility.getFile(context,
                                context.getResources().getString(R.string.sdcard_docs_downloaded_path),
                                localFileName(mFile.name),
                                fromChatDownload);
                        if (!fromChatDownload) {

                            String fileExtention = FileUtility.getFileExtention(targetFile.getName());
                            tempFile = FileUtility.getFile(context,
                                    context.getResources().getString(R.string.sdcard_docs_downloaded_path) + "temp/",
                                    context.getString(R.string.temp_file) + System.currentTimeMillis() + fileExtention,
                                    fromChatDownload);
                        }
                    }
                }

                // A vault file that already exists with a non-zero length counts as downloaded (2)
                // and no request is sent.
                if (isVaultDownload && targetFile.getAbsolutePath() != null) {
                    if (targetFile.exists() && targetFile.getAbsolutePath() != null && targetFile.length() != 0) {
                        return 2;
                    }
                } else if (downloadImageCache != null && targetFile.getAbsolutePath() != null && downloadImageCache.containsKey(targetFile.getAbsolutePath())) {
                    String cache = downloadImageCache.get(targetFile.getAbsolutePath());
                    boolean cacheFileExists = (new File(context.getFilesDir(),
                            EngageApp.baseAppIntsance.get().getResources().getString(R.string.sdcard_docs_downloaded_path) + FileUtility.md5(targetFile.getAbsolutePath()))).exists();
                    if (cache != null && cacheFileExists) {
                        Bitmap scaledBitmap = FileUtility.decodeFile(cache, (int) context.getResources().getDimension(R.dimen.chat_image_max_width), (int) context.getResources().getDimension(R.dimen.chat_image_max_width));
                        if (scaledBitmap != null) {
                            downloadStatus = 2;
                            /**
                             * setting preview image
                             */
                            Bitmap profile = FileUtility.createScaledBitmap(scaledBitmap,
                                    (int) context.getResources().getDimension(R.dimen.chat_image_max_width),
                                    (int) context.getResources().getDimension(R.dimen.chat_image_max_width));
                            mFile.previewImage = new BitmapDrawable(context.getResources(), profile);
                            scaledBitmap.recycle();
                            return downloadStatus;
                        }
                    }
                } else if (downloadImageCache != null && targetFile.getAbsolutePath() != null && !downloadImageCache.containsKey(targetFile.getAbsolutePath())) {
                    String cache = downloadImageCache.get(targetFile.getAbsolutePath());
                    boolean cacheFileExists = (new File(context.getFilesDir(),
                            EngageApp.baseAppIntsance.get().getResources().getString(R.string.sdcard_docs_downloaded_path) + FileUtility.md5(targetFile.getAbsolutePath()))).exists();
                    if (cache != null && cacheFileExists) {
                        Bitmap scaledBitmap = FileUtility.decodeFile(cache, (int) context.getResources().getDimension(R.dimen.chat_image_max_width), (int) context.getResources().getDimension(R.dimen.chat_image_max_width));
                        if (scaledBitmap != null) {
                            downloadStatus = 2;
                            /**
                             * setting preview image
                             */
                            Bitmap profile = FileUtility.createScaledBitmap(scaledBitmap,
                                    (int) context.getResources().getDimension(R.dimen.chat_image_max_width),
                                    (int) context.getResources().getDimension(R.dimen.chat_image_max_width));
                            mFile.previewImage = new BitmapDrawable(context.getResources(), profile);
                            scaledBitmap.recycle();
                            downloadImageCache.put(targetFile.getAbsolutePath(), cache);
                            return downloadStatus;
                        }
                    }

                }
                // The request is sent with this object as its listener, so gotResponse fills
                // inputStream or an error status and then clears waitingForResponse.
                if (Utility.isNetworkAvailable(context)) {
                    communicationManager = new CommunicationManager();
                    communicationManager.sendRequestForAttDownload(link[0], this);
                    downloadStatus = 1;
                    stateListener.handleThreadState(stateListener, 11);
                    // Wait until gotResponse() delivers the stream or an error
                    while (waitingForResponse) {
                        try {
                            // A cancel seen while waiting runs the cancel cleanup itself and
                            // returns 4, so onCancelled later gets 4 and handleResult reports
                            // nothing more.
                            if (isCancelled()) {
                                downloadStatus = 4;
                                onCancelledDownload();
                                waitingForResponse = false;
                                return downloadStatus;
                            }
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            Log.d("DownloadFileRunnable", "InterruptedException " + e.getMessage());
                            break;
                        }
                    }
                    // A null stream means gotResponse reported an error (or the wait was
                    // interrupted), and the status it set is returned unchanged.
                    if (inputStream != null) {
                        Log.d("DownloadFileRunnable", "newFile.getPath " + targetFile.getPath());
                        Log.d("DownloadFileRunnable", "tempFile " + tempFile);

                        if (mFile != null) {
                            // Files opened in append mode; vault files, chat images, chat files
                            // and skip-cache downloads are written directly to targetFile, while
                            // all other documents go to tempFile for encryption later.
                            if (isVaultDownload)
                                outputStream = new FileOutputStream(targetFile, true);
                            else if (mFile.contentType != null && mFile.contentType.startsWith("image") && fromChatDownload)
                                outputStream = new FileOutputStream(targetFile, true);
                            else if (skipCache || fromChatDownload)
                                outputStream = new FileOutputStream(targetFile, true);
                            else
                                outputStream = new FileOutputStream(tempFile, true);
                        } else
                            outputStream = new FileOutputStream(tempFile, true);

                        byte data[] = new byte[1024];
                        long total = 0;
                        int count;
                        // Copies 1024-byte chunks with percent = total*100/totalLength: after 1024
                        // bytes of a 4096-byte stream it publishes 25. A streamLength of 0 makes
                        // the division throw ArithmeticException, which the generic catch maps to
                        // 1003.
                        while ((count = inputStream.read(data)) != -1) {
                            total += count;
                            if (isCancelled()) {
                                downloadStatus = 4;
                                onCancelledDownload();
                                return downloadStatus;
                            }
                            outputStream.write(data, 0, count);
                            publishProgress((int) ((total * 100) / totalLength));
                            // Thread.interrupted clears the interrupt flag, and the thrown
                            // InterruptedException is mapped to status 4 below.
                            if (Thread.interrupted())
                                throw new InterruptedException();
                        }
                        downloadStatus = 2;
                    }
                } else {
                    downloadStatus = 1003;
                    return downloadStatus;
                }
            } catch (SSLException e) {
                Log.d("SSL EXCPETION ", "" + e.getMessage());
                downloadStatus = 3;
                e.printStackTrace();
            } catch (SocketTimeoutException e) {
                downloadStatus = 1003;
            } catch (InterruptedException e) {
                downloadStatus = 4;
            } catch (Exception e) {
                Log.d("EXCPETION ", "");
                downloadStatus = 1003;
                e.printStackTrace();
            } finally {
                // Runs on early returns too; outputStream is flushed before close so buffered
                // bytes reach the file.
                try {
                    if (inputStream != null)
                        inputStream.close();
                    if (outputStream != null) {
                        outputStream.flush();
                        outputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Post-processing runs only after a complete network download: chat images get a
            // preview, other documents get encrypted.
            if (downloadStatus == 2) {
                if (mFile.contentType != null && mFile.contentType.startsWith("image") && fromChatDownload) {
                    if (targetFile != null && targetFile.getAbsolutePath() != null) {
                        Bitmap scaledBitmap;
                        // An orientation-corrected bitmap is preferred; when
                        // FileUtility.getRotatedBitamp yields none, the file is decoded within
                        // chat_image_max_width.
                        ArrayList<Bitmap> rotatedImages = FileUtility.getRotatedBitamp(targetFile.getAbsolutePath());
                        BitmapDrawable bmpDrawable;
                        if (rotatedImages != null && rotatedImages.size() > 0) {
                            bmpDrawable = new BitmapDrawable(EngageApp.baseAppIntsance.get().getResources(), rotatedImages.get(0));
                        } else {
                            scaledBitmap = FileUtility.decodeFile(targetFile.getAbsolutePath(), (int) context.getResources().getDimension(R.dimen.chat_image_max_width), (int) context.getResources().getDimension(R.dimen.chat_image_max_width));
                            bmpDrawable = new BitmapDrawable(EngageApp.baseAppIntsance.get().getResources(), scaledBitmap);
                        }
                        Log.d("DownloadFileRunnable", "create scaled bitmap and store in cache");

                        Bitmap s = bmpDrawable.getBitmap();
                        // The chosen bitmap is scaled within chat_image_max_width on both sides
                        // before it becomes the preview and is cached under targetFile's path.
                        scaledBitmap = FileUtility.createScaledBitmap(s, (int) context.getResources().getDimension(R.dimen.chat_image_max_width), (int) context.getResources().getDimension(R.dimen.chat_image_max_width));

                        if (scaledBitmap != null) {
                            bmpDrawable = new BitmapDrawable(context.getResources(), scaledBitmap);

                            /**
                             * setting preview image
                             */
                            mFile.previewImage = bmpDrawable;

                            cachePreviewImage(targetFile.getAbsolutePath(), bmpDrawable);

                        }
                    }
                } else {
                    // Only ordinary documents are re-encrypted from tempFile into targetFile;
                    // skip-cache, chat and vault files stay as written.
                    if (!skipCache && !fromChatDownload && !isVaultDownload) {
                        encryptTempFile();
                    }
                }
            }
        }

        Log.v("DownloadFileRunnable", "downLoadStatus::" + downloadStatus);
        return downloadStatus;
    }


    /**
     * Entry point for cancelling from outside; it does nothing when the status is already 4, so
     * the cleanup is not run twice.
     */
    public void downloadCancelled() {
        if (downloadStatus != 4)
            onCancelledDownload();
    }

    /**
     * Two paths. While the document is not yet viewed and a request exists, it aborts the
     * transfer, deletes the partial file and temp copies, and clears the relevant local path.
     * Otherwise it deletes any decrypted copy, or just records the cancel for images. Both report
     * state 13 with extraInfo filed under "4".
     */
    protected void onCancelledDownload() {
        Log.v("onCancelledDownload::", "DownLoad Cancelled--");

        if (mFile != null && !mFile.isViewed) {
            if (communicationManager != null) {
                communicationManager.cancelAttachmentDownload();
                String path;
                if (isViewOnly) {
                    if (docs_temp_path != null) {
                        path = docs_temp_path + localFileName(mFile.name);
                    } else {
                        path = context.getFilesDir() + context.getResources().getString(R.string.sdcard_docs_temp_path) + localFileName(mFile.name);
                    }
                } else {
                    if (docs_temp_path != null) {
                        path = docs_downloaded_path + localFileName(mFile.name);
                    } else {
                        path = context.getFilesDir() + context.getResources().getString(R.string.sdcard_docs_downloaded_path) + localFileName(mFile.name);
                    }
                }
                // The deleted path mirrors targetFile's folder choice for the current mode, so a
                // half-written target is not later mistaken for a complete file.
                File myFile = new File(path);
                if (myFile.exists()) {
                    myFile.delete();
                }
                // Setting the path to an empty string rather than null records that no local copy
                // exists for the current mode.
                if (isViewOnly)
                    mFile.localStorageViewPath = "";
                else
                    mFile.localStorageDownloadedPath = "";
                downloadStatus = 4;

                if (extraInfo != null) {
                    if (extraInfo instanceof Object[]) {
                        final EngageMMessage emsgModel = (EngageMMessage) ((Object[]) extraInfo)[0];
                        emsgModel.mfile.merge(mFile);
                    } else if (extraInfo instanceof MFile) {
                        ((MFile) extraInfo).merge(mFile);
                    }
                }
                // The response map is keyed by the status code as a string, here "4".
                transaction.mResponse.response.put("" + downloadStatus, extraInfo);

                stateListener.handleThreadState(stateListener, 13);

                String tempPath;
                if (isViewOnly) {
                    if (docs_temp_path != null) {
                        tempPath = docs_temp_path;
                    } else {
                        tempPath = context.getFilesDir() + context.getResources().getString(R.string.sdcard_docs_temp_path);
                    }
                } else {
                    if (docs_temp_path != null) {
                        tempPath = docs_downloaded_path;
                    } else {
                        tempPath = context.getFilesDir() + context.getResources().getString(R.string.sdcard_docs_downloaded_path);
                    }
                }
                // Removes leftover temp copies by the temp_file name in the same folder that was
                // used for the download.
                EncryptDecryptUtility.deleteFile(tempPath, context.getString(R.string.temp_file));
                return;
            }
        }

        // An image with a view path keeps its files; only status 4 is recorded, and it is filed in
        // the response map only when extraInfo is present.
        if (mFile != null && mFile.contentType != null && mFile.contentType.startsWith("image") && mFile.localStorageViewPath != null) {

            downloadStatus = 4;

            if (extraInfo != null) {
                if (extraInfo instanceof Object[]) {
                    final EngageMMessage emsgModel = (EngageMMessage) ((Object[]) extraInfo)[0];
                    emsgModel.mfile.merge(mFile);
                    transaction.mResponse.response.put("" + downloadStatus, extraInfo);
                } else if (extraInfo instanceof MFile) {
                    ((MFile) extraInfo).merge(mFile);
                    transaction.mResponse.response.put("" + downloadStatus, extraInfo);
                }
            }

        } else {
            // With no local copy recorded there is nothing to delete, and the method returns
            // before reporting state 13.
            if (outputFilePath == null || outputFilePath.trim().length() <= 0)
                return;
            File downloadedFile = new File(outputFilePath);
            if (downloadedFile.exists()) {
                downloadedFile.delete();
            }
            downloadStatus = 4;

            if (extraInfo != null) {
                if (extraInfo instanceof Object[]) {
                    final EngageMMessage emsgModel = (EngageMMessage) ((Object[]) extraInfo)[0];
                    emsgModel.mfile.merge(mFile);
                    transaction.mResponse.response.put("" + downloadStatus, extraInfo);
                } else if (extraInfo instanceof MFile) {
                    ((MFile) extraInfo).merge(mFile);
                    transaction.mResponse.response.put("" + downloadStatus, extraInfo);
                }
            }
        }
        stateListener.handleThreadState(stateListener, 13);

    }

    @Override
    protected void onPostExecute(Integer result) {
        Log.v("onPostExecute::", "DownLoad Completed--" + result);
        handleResult(result);
    }

    /**
     * AsyncTask calls this in place of onPostExecute once the task was cancelled; a null result
     * becomes 0, which handleResult ignores.
     */
    @Override
    protected void onCancelled(Integer result) {
        if (result == null)
            result = 0;
        handleResult(result);
    }

    /**
     * Maps the result to UI actions and a thread state: 2 gives 12, 5 gives 14, and 1, 3 or any
     * code of 1003 and above gives 10; 0, 4 and other values return without reporting.
     */
    private void handleResult(Integer result) {
        boolean isMinimized = PulsePreferencesUtility.INSTANCE.get(context).getBoolean("isMinimized", false);
        MFile file = null;
        // mFile is merged into the caller's object first, so a failed or cancelled result still
        // passes on the current flags.
        if (extraInfo != null) {
            if (extraInfo instanceof Object[]) {
                EngageMMessage emsgModel = (EngageMMessage) ((Object[]) extraInfo)[0];
                emsgModel.mfile.merge(mFile);
            } else if (extraInfo instanceof MFile) {
                file = (MFile) extraInfo;
                file.merge(mFile);
            }
        }

        int threadState;
        if (result == 2) {
            if (fromChatDownload) {
                // UI is shown only when the current base activity is alive and the app is not
                // marked minimized in the preferences.
                if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null && UiUtility.isActivityAlive(BaseActivity.baseIntsance.get()) && !isMinimized) {
                    if (currentObj instanceof MConversation) {
                        if (BaseActivity.baseIntsance.get() instanceof MAComposeScreen && ((MAComposeScreen) BaseActivity.baseIntsance.get()).conv != null && ((MAComposeScreen) BaseActivity.baseIntsance.get()).conv.id != null && ((MAComposeScreen) BaseActivity.baseIntsance.get()).conv.id.equals(((MConversation) currentObj).id)) {
                            if (mFile.contentType != null && !mFile.contentType.startsWith("image")) {
                                // In the open conversation, non-image files other than audio are
                                // opened in-app when possible, otherwise through the external
                                // opener; in another screen a dialog offers to open them.
                                if ((mFile == null || mFile.contentType == null || !mFile.contentType.contains("audio"))
                                        && !openInAppFileViewer(new File(targetFile.getPath()), false, context, mFile, isVaultDownload))
                                    FileUtility.openAttachmentWithFileFormat(targetFile.getPath(), FileUtility.getExtentionOfFile(mFile.name), context, 0, null, mFile.contentType);
                            }
                        } else {
                            if (mFile.contentType != null && !mFile.contentType.startsWith("image") && !mFile.contentType.contains("audio")) {
                                showDownloadedDialog(targetFile.getPath());
                            }
                        }
                    } else {
                        if (mFile.contentType != null && (mFile.contentType.startsWith("image") || mFile.contentType.contains("audio"))) {
                            showDownloadedDialog(targetFile.getPath());
                        }
                    }
                }
            } else if (!fromEmail) {
                if (BaseActivity.baseIntsance.get() instanceof DocsBaseActivity || BaseActivity.baseIntsance.get() instanceof DocsListView
                        || BaseActivity.baseIntsance.get() instanceof AttachmentDownloadView) {
                    // View-only documents open from the plain tempFile, and finishCurrent set to
                    // true closes the current activity once an in-app viewer starts.
                    if (isViewOnly && !openInAppFileViewer(tempFile, true, context, mFile, isVaultDownload)) {
                        FileUtility.openAttachmentWithFileFormat(tempFile.getPath(), FileUtility.getExtentionOfFile(mFile.name), context, 0, null, mFile.contentType);
                    }
                } else if (BaseActivity.baseIntsance.get() instanceof VaultActivity) {
                    if (!vaultOpenFile) {
                        if (!openInAppFileViewer(targetFile, false, context, mFile, isVaultDownload))
                            ((VaultActivity) BaseActivity.baseIntsance.get()).shareFile(targetFile);
                    } else if (!openInAppFileViewer(targetFile, false, context, mFile, isVaultDownload)) {
                        FileUtility.openAttachmentWithFileFormat(targetFile.getPath(), FileUtility.getExtentionOfFile(mFile.name), context, 0, null, mFile.contentType);
                    }
                }
            }
            // A view-only download of a cached document whose version number differs is not added
            // to the downloaded-documents cache.
            boolean newDocument = true;
            if (file != null && DocsCache.downloadDocuments.contains(file) && !DocsCache.downloadDocuments.getElement(file.id).versionNumber.equals(mFile.versionNumber) && isViewOnly)
                newDocument = false;
            // After any successful download, both local paths point at targetFile, the encrypted
            // copy for ordinary documents.
            mFile.isDownloaded = true;
            Log.d("DownloadFileRunnable", "handleResult() setting doc downloaded");
            mFile.localStorageViewPath = targetFile.getPath();
            mFile.localStorageDownloadedPath = targetFile.getPath();
            if (extraInfo != null) {
                if (extraInfo instanceof Object[]) {
                    EngageMMessage emsgModel = (EngageMMessage) ((Object[]) extraInfo)[0];
                    emsgModel.mfile.merge(mFile);
                } else if (extraInfo instanceof MFile) {
                    ((MFile) extraInfo).merge(mFile);
                } else if (extraInfo instanceof VaultModel) {
                    ((VaultModel) extraInfo).isDownloaded = true;
                }
            }
            if (newDocument && !isViewOnly) {
                DocsCache.getInstance().addDownloadedDocument(mFile, fromChatDownload);
            }
            // The database is written under Cache.lock; view-only documents only get their
            // download flag updated, while downloads are also added to SavedDocsTables.
            if (!fromChatDownload && !isVaultDownload) {
                Log.d("DownloadFileRunnable", "OnDownloadSuccess() " + mFile.id);
                synchronized (Cache.lock) {
                    SQLiteDatabase db = null;
                    try {
                        db = new DBManager(context).getWritableDatabase();
                        if (!isViewOnly) {
                            Log.d("DownloadFileRunnable", "Added doc with rowID::saveoffline" + SavedDocsTables.addFile(mFile, db));
                        }

                        AdvancedDocumentsTable.updateDocForDownloadFlag(db, mFile);
                    } catch (Exception t) {
                        t.printStackTrace();
                    } finally {
                        if (db != null)
                            db.close();
                    }
                }
            }

            transaction.mResponse.response.put("" + result, extraInfo);
            threadState = 12;
        } else if (result == 5) {
            Log.d("DownloadFileRunnable", "handleResult() fromChatDownload " + fromChatDownload);
            if (fromChatDownload) {
                Log.d("DownloadFileRunnable", "handleResult() BaseActivity.baseIntsance " + BaseActivity.baseIntsance);
                Log.d("DownloadFileRunnable", "handleResult()min " + isMinimized);
                // With the image-preview flag, a stored chat image only gets a preview drawable
                // built from its downloaded path, and nothing is opened.
                if (imagePreview) {
                    if (mFile.contentType != null && mFile.contentType.startsWith("image") && fromChatDownload) {
                        if (mFile.localStorageDownloadedPath != null && mFile.localStorageDownloadedPath.length() != 0) {
                            ArrayList<Bitmap> rotatedImages = FileUtility.getRotatedBitamp(mFile.localStorageDownloadedPath);
                            BitmapDrawable bmpDrawable;
                            if (rotatedImages != null && rotatedImages.size() > 0) {
                                bmpDrawable = new BitmapDrawable(EngageApp.baseAppIntsance.get().getApplicationContext().getResources(), rotatedImages.get(0));
                            } else {
                                Bitmap decoded = FileUtility.decodeFile(mFile.localStorageDownloadedPath, (int) context.getResources().getDimension(R.dimen.chat_image_max_width), (int) context.getResources().getDimension(R.dimen.chat_image_max_width));
                                bmpDrawable = new BitmapDrawable(EngageApp.baseAppIntsance.get().getApplicationContext().getResources(), decoded);
                            }
                            Log.d("DownloadFileRunnable", "create scaled bitmap and store in cache");
                            Bitmap scaledBitmap = FileUtility.createScaledBitmap(bmpDrawable.getBitmap(), (int) context.getResources().getDimension(R.dimen.chat_image_max_width), (int) context.getResources().getDimension(R.dimen.chat_image_max_width));
                            if (scaledBitmap != null) {
                                BitmapDrawable previewDrawable = new BitmapDrawable(context.getResources(), scaledBitmap);
                                mFile.previewImage = previewDrawable;
                                cachePreviewImage(mFile.localStorageDownloadedPath, previewDrawable);
                            }
                        }
                    }
                } else {
                    if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null && UiUtility.isActivityAlive(BaseActivity.baseIntsance.get()) && !isMinimized) {
                        Log.d("DownloadFileRunnable", "handleResult() currentObj " + currentObj);
                        // Opening happens only on the compose screen of the same conversation,
                        // when the in-app viewer did not take the file; images open from the view
                        // path, other files from outputFilePath.
                        if (currentObj instanceof MConversation && BaseActivity.baseIntsance.get() instanceof MAComposeScreen
                                && ((MAComposeScreen) BaseActivity.baseIntsance.get()).conv.id != null
                                && ((MAComposeScreen) BaseActivity.baseIntsance.get()).conv.id.equals(((MConversation) currentObj).id)
                                && !openInAppFileViewer(new File(mFile.localStorageViewPath), false, context, mFile, isVaultDownload)) {
                            if (mFile.contentType != null && mFile.contentType.startsWith("image")) {
                                FileUtility.openAttachmentWithFileFormat(mFile.localStorageViewPath, FileUtility.getExtentionOfFile(mFile.name), context, 0, null, mFile.contentType);
                            } else {
                                FileUtility.openAttachmentWithFileFormat(outputFilePath, FileUtility.getExtentionOfFile(mFile.name), context, 0, null, mFile.contentType);
                            }
                        }
                    }
                }
            } else if (isViewOnly) {
                if (isVaultDownload) {
                    if (!vaultOpenFile) {
                        if (!openInAppFileViewer(targetFile, false, context, mFile, isVaultDownload))
                            ((VaultActivity) BaseActivity.baseIntsance.get()).shareFile(targetFile);
                    } else if (!openInAppFileViewer(targetFile, false, context, mFile, isVaultDownload)) {
                        FileUtility.openAttachmentWithFileFormat(targetFile.getPath(), FileUtility.getExtentionOfFile(mFile.name), context, 0, null, mFile.contentType);
                    }
                } else if (!openInAppFileViewer(new File(outputFilePath), false, context, mFile, isVaultDownload)) {
                    FileUtility.openAttachmentWithFileFormat(outputFilePath, FileUtility.getExtentionOfFile(mFile.name), context, 0, null, mFile.contentType);
                }
            }

            if (!isViewOnly && !fromChatDownload) {

                Log.d("DownloadFileRunnable", "OnOpenAfterDownloadSuccess() " + mFile.id);
                // When the document is already in the downloaded list, or that list is null, only
                // the cache is updated; otherwise it is also written to SavedDocsTables under
                // Cache.lock.
                if (DocsCache.downloadDocuments == null || DocsCache.downloadDocuments.contains(mFile)) {
                    DocsCache.getInstance().addDownloadedDocument(mFile, true);
                } else {
                    synchronized (Cache.lock) {
                        SQLiteDatabase db = null;
                        try {
                            db = new DBManager(context).getWritableDatabase();
                            DocsCache.getInstance().addDownloadedDocument(mFile, fromChatDownload);
                            Log.d("DownloadFileRunnable", "Added doc with rowID::afterviewonly" + SavedDocsTables.addFile(mFile, db));
                        } catch (Exception t) {
                            t.printStackTrace();
                        } finally {
                            if (db != null)
                                db.close();
                        }
                    }
                }
            }
            transaction.mResponse.response.put("" + result, extraInfo);
            threadState = 14;
        } else if (result == 3 || result == 1 || result >= 1003) {
            transaction.mResponse.response.put("" + result, extraInfo);
            threadState = 10;
        } else {
            return;
        }
        stateListener.handleThreadState(stateListener, threadState);
    }

    /**
     * Close failures are only logged, so cleanup goes on with the remaining streams; null is
     * ignored.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless the status is 2, so only a complete download is encrypted into
     * targetFile.
     */
    private void encryptTempFile() {
        if (downloadStatus == 2) {
            FileUtility.storeEncryptedFile(tempFile, targetFile, context);
        }
    }

    /**
     * Saves the preview through FileUtility.storeFileToSD in the downloaded folder and maps the
     * source path to the returned cache path, but only while the status is 2.
     */
    private void cachePreviewImage(String path, BitmapDrawable bitmap) {
        if (downloadStatus == 2) {
            String cache = FileUtility.storeFileToSD(context, context.getResources().getString(R.string.sdcard_docs_downloaded_path), path, bitmap);
            downloadImageCache.put(path, cache);
        }
    }

    /**
     * Starts an in-app viewer for images and PDFs and returns true, or returns false so callers
     * can fall back to an external opener. Vault files hide the viewer's actions, and a PDF from
     * the vault also gets its local path.
     */
    public static boolean openInAppFileViewer(File file, boolean finishCurrent, Context context, MFile doc, boolean isVault) {
        // Spaces become underscores only for the MIME lookup and the ".pdf" test; the intents
        // still carry the original path.
        String path = file.getPath().replace(" ", "_");
        String mimeType = UrlUtils.getUrlMimeType(path);
        // Reads as (MIME is image) OR (the document name has an image extension), so a name match
        // alone is enough.
        if (mimeType != null && mimeType.startsWith("image") || FileUtility.isImageExtension(doc.name)) {
            Intent intent = new Intent(context, ImagePageViewerActivity.class);
            intent.putExtra("name", doc.name);
            intent.putExtra("docID", doc.id);
            intent.putExtra("image_url", file.getPath());
            intent.putExtra("fromChat", true);
            if (isVault) {
                intent.putExtra("showAction", false);
            }
            // The base activity is flagged before the viewer starts, and is finished afterwards
            // only when finishCurrent is true.
            BaseActivity.getBaseInstance().get().isActivityPerformed = true;
            BaseActivity.getBaseInstance().get().startActivity(intent);
            if (finishCurrent) {
                BaseActivity.getBaseInstance().get().finish();
            }
            return true;
        }
        // Reads as (MIME is PDF) OR (the underscored path ends in ".pdf").
        if (mimeType != null && mimeType.startsWith("application/pdf") || path.endsWith(".pdf")) {
            Intent intent = new Intent(context, MAPDFActivity.class);
            if (isVault) {
                intent.putExtra("DownloadPath", file.getAbsolutePath());
            }
            intent.putExtra("DownloadUrl", doc.documentUrl);
            intent.putExtra("filename", doc.name);
            intent.putExtra("docID", doc.id);
            if (isVault) {
                intent.putExtra("showAction", false);
            }
            BaseActivity.getBaseInstance().get().isActivityPerformed = true;
            BaseActivity.getBaseInstance().get().startActivity(intent);
            if (finishCurrent) {
                BaseActivity.getBaseInstance().get().finish();
            }
            return true;
        }
        return false;
    }

    /**
     * Shows a non-cancelable yes/no dialog whose yes button opens the file at path through the
     * external opener; it relies on UiUtility.getDialogBox's layout containing the two button ids.
     */
    private void showDownloadedDialog(final String path) {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
            downloadDialog = null;
        }
        Activity activity = BaseActivity.baseIntsance.get();
        String title = context.getResources().getString(R.string.str_download);
        String message = "\"" + mFile.name + "\" is downloaded. " + context.getString(R.string.download_dialog_txt);
        downloadDialog = UiUtility.getDialogBox(activity, null, title, message);
        downloadDialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog.cancel();
                FileUtility.openAttachmentWithFileFormat(path,
                        FileUtility.getExtentionOfFile(mFile.name), context, 0, null, mFile.contentType);
            }
        });
        downloadDialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog.cancel();
            }
        });
        downloadDialog.setCancelable(false);
        downloadDialog.show();
    }

    /**
     * Network callback from CommunicationManager. A 400 with a body becomes error 3, with the
     * body's "info" value as the error text; any other code that comes with a stream is kept as
     * file content. Without a stream, an SSL failure gives 3, a response code gives code + 1003,
     * and anything else 1003.
     */
    @Override
    public MResponse gotResponse(HashMap data) {
        Log.d("DownloadFileRunnable", "gotResponse :: " + data);

        // extract InputStream & its length from the map
        MResponse response = new MResponse();
        InputStream stream = (InputStream) data.get("inputstream");
        if (stream != null) {
            // Concatenating with "" lets the test match whether response_code is an Integer or a
            // String.
            if (("" + data.get("response_code")).equals("400")) {
                String message = null;
                try {
                    byte rulebyte[] = new byte[1024];
                    ByteArrayOutputStream builder = new ByteArrayOutputStream();
                    int count;
                    while ((count = stream.read(rulebyte)) != -1) {
                        builder.write(rulebyte, 0, count);
                    }
                    Log.d("DownloadFileRunnable", " gotResponse message:: " + builder);
                    message = FileUtility.getJSONValue(builder.toString(), "info");
                    Log.d("DownloadFileRunnable", " gotResponse error message:: " + message);
                    downloadStatus = 3;
                    transaction.mResponse.code = "" + data.get("response_code");
                    transaction.mResponse.isError = true;
                    transaction.mResponse.errorString = message;

                } catch (Exception e) {
                    downloadStatus = 3;
                    transaction.mResponse.code = "" + data.get("response_code");
                    transaction.mResponse.isError = true;
                    transaction.mResponse.errorString = e.getMessage();
                } finally {
                    closeQuietly(stream);
                }
            } else {
                inputStream = stream;
                // streamLength must be a Long in the map, or this cast throws before
                // waitingForResponse is cleared.
                totalLength = (Long) data.get("streamLength");
                // A null size is left as it is; only a blank size string is filled with the stream
                // length.
                if (mFile.size != null && mFile.size.trim().length() == 0)
                    mFile.size = "" + totalLength;
            }
        } else if (data.containsKey("errorMessage") && ((String) data.get("errorMessage")).equalsIgnoreCase("sslException")) {
            Log.d("DownloadFileRunnable", "gotResponse :: " + (String) data.get("errorMessage"));
            downloadStatus = 3;
        } else if (data.containsKey("response_code")) {
            downloadStatus = ((Integer) data.get("response_code")).intValue() + 1003;
        } else {
            downloadStatus = 1003;
        }
        // Cleared last, so the polling thread sees inputStream, totalLength and downloadStatus
        // already set when it leaves its wait.
        waitingForResponse = false;
        return response;
    }

}
