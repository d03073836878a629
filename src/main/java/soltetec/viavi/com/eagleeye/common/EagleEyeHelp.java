package soltetec.viavi.com.eagleeye.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;

/** Opens the EagleEye online help PDF, unpacking the help files from the
 *  "eagleeye_help" assets folder first when they are missing or outdated. */
public final class EagleEyeHelp {

    private static final String TAG = "eagleeye.common.EagleEyeHelp";

    private static final String PDF_MIME = "application/pdf";

    /** The help files are unpacked under this folder. */
    private static final String HELP_DIR = EagleeyeUtils.PATH_EAGLE_HELP;

    /** The assets folder holding the help files that are compiled in the apk. */
    private static final String ASSETS_PATH = "eagleeye_help";

    /** The English and the Chinese help pdf (file names must match the files in the assets folder). */
    private static final String PDF_EN = ASSETS_PATH + "/EagleEye_Help.pdf";
    private static final String PDF_ZH = ASSETS_PATH + "/EagleEye_Help_Ch.pdf";

    private static final int COPY_BUFFER_BYTES = 1024;

    private EagleEyeHelp() {
    }

    /** Opens the online help. If the help files were not unpacked yet, or were unpacked
     *  for another version, it unpacks them first and then opens the help. */
    public static void open(Activity ctx) {
        // Paths are built by plain concatenation, so HELP_DIR must end with a separator for the
        // folder to land inside it.
        File dir = new File(HELP_DIR + ASSETS_PATH);
        Log.d(TAG, "help folder = " + dir.getAbsolutePath());

        if (!dir.exists()) {
            Log.d(TAG, "help folder is missing, unpacking it from the assets");
            new UnpackTask(ctx).execute();
            // The task opens the help after unpacking, so opening it here as well would read files
            // that are not written yet.
            return;
        }

        /* The version marker file tells whether the unpacked help belongs to this version. */
        File marker = new File(HELP_DIR + ASSETS_PATH + "/1.7.0.txt");
        Log.d(TAG, "help version marker = " + marker.getAbsolutePath());
        // Only the marker is checked, not the other files, so a present marker means the folder is
        // used as it is.
        if (marker.exists()) {
            showPdf(ctx);
            return;
        }

        /* The help folder is from another version, remove it and unpack the new one. */
        if (deleteRecursively(dir)) {
            Log.d(TAG, "help folder was built for an older version, unpacking it again");
            new UnpackTask(ctx).execute();
        } else {
            Log.e(TAG, "could not clear the stale help folder " + dir);
        }
    }

    /** Deletes the folder recursively. */
    private static boolean deleteRecursively(File dir) {
        if (!dir.exists()) {
            return false;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteRecursively(f);
            }
        }
        // A folder can only be deleted once it is empty, so the children go first. If any child
        // stays, this returns false.
        return dir.delete();
    }

    /** Opens the language specific help pdf with an installed PDF viewer
     *  (the Chinese locale gets the Chinese version). */
    private static void showPdf(Activity ctx) {
        // getLanguage() gives "zh" for every Chinese region, so all of them get the Chinese PDF.
        String file = Locale.getDefault().getLanguage().equals("zh") ? PDF_ZH : PDF_EN;
        File pdf = new File(HELP_DIR + file);
        Uri uri;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".provider", pdf);
            intent.setDataAndType(uri, PDF_MIME);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            /* Grant the read and write permission to every app that can open the pdf. */
            List<ResolveInfo> apps = ctx.getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // Each app that can handle the intent gets its own grant, so whichever viewer opens it
            // can read the URI.
            for (ResolveInfo app : apps) {
                String pkg = app.activityInfo.packageName;
                Log.d(TAG, "granting the help pdf to " + pkg);
                ctx.grantUriPermission(pkg, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } else {
            intent.setDataAndType(Uri.fromFile(pdf), PDF_MIME);
        }

        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "no viewer could open " + pdf, e);
        }
    }

    /** Copies the asset (recursively) below the HELP_DIR folder.
     *  It is called from the background thread of the unpack task. */
    private static void copyAsset(AssetManager mgr, String path) {
        try {
            String[] names = mgr.list(path);
            if (names == null) {
                Log.e(TAG, "could not list asset " + path);
                return;
            }

            // An empty asset folder also lists no children, so it is treated as a file and its
            // copy fails and is logged.
            if (names.length == 0) {
                /* No children, so it is a file, copy it. */
                copyAssetFile(mgr, path);
                return;
            }

            /* Create the folder, then copy the children inside. */
            File folder = new File(HELP_DIR + path);
            if (!folder.exists() && !folder.mkdirs()) {
                // Copying continues after this; each child copy then fails on its own and is
                // logged.
                Log.e(TAG, "could not create " + folder);
            }

            // An empty path means the assets root, and its children get no leading slash.
            String prefix = path.isEmpty() ? "" : path + "/";
            for (String name : names) {
                copyAsset(mgr, prefix + name);
            }
        } catch (IOException e) {
            Log.e(TAG, "could not copy asset " + path, e);
        }
    }

    /** Copies the asset file below the HELP_DIR folder */
    private static void copyAssetFile(AssetManager mgr, String file) {
        String dst = HELP_DIR + file;
        Log.d(TAG, "copying asset file to " + dst);
        try (InputStream in = mgr.open(file);
             OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[COPY_BUFFER_BYTES];
            int read;
            while ((read = in.read(buf)) != -1) {
                // Only the bytes read are written, because the last chunk can be short: 2500 bytes
                // go out as 1024, 1024 and 452.
                out.write(buf, 0, read);
            }
            out.flush();
        } catch (Exception e) {
            Log.e(TAG, "could not copy the asset to " + dst, e);
        }
    }

    /** Unpacks the help from the assets folder in the background,
     *  then opens the help. */
    private static class UnpackTask extends AsyncTask<Void, Void, Void> {

        /**
         * The activity is held weakly so it can be collected while the copy runs. Each step skips
         * its work once it is gone.
         */
        private final WeakReference<Activity> activityRef;
        private ProgressDialog progressDialog;

        UnpackTask(Activity ctx) {
            activityRef = new WeakReference<>(ctx);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Activity ctx = activityRef.get();
            if (ctx == null) {
                return;
            }

            progressDialog = new ProgressDialog(ctx);
            progressDialog.setTitle(R.string.help_copy_title);
            progressDialog.setMessage("Initializing the online help...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Activity ctx = activityRef.get();
            if (ctx == null) {
                // Nothing is unpacked here, so the help folder stays missing and the next open()
                // tries again.
                return null;
            }
            try {
                Log.d(TAG, "unpacking " + ASSETS_PATH + " into " + HELP_DIR);
                copyAsset(ctx.getAssets(), ASSETS_PATH);
            } catch (Exception e) {
                Log.e(TAG, "Could not unpack the help from the assets", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            // The dialog is null when the activity was already gone before the task started.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            Activity ctx = activityRef.get();
            if (ctx != null) {
                // The PDF is shown even when the copy failed.
                showPdf(ctx);
            }
        }
    }

}
