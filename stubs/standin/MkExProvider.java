// Stand-in for the OPPO game extension provider (content://mk_ex), a device's system app that is not rebuilt here:
// only the "dispatchResource" calls OppoDispatch makes. It holds the resource files the store delivered in
// folder(context): type 1 says dispatch is supported once that folder exists, type 2 finds the held file whose MD5
// is the given md5 and answers its content://mk_ex/<name> uri (read through openFile), type 3 keeps the report.
// Registered by the example and the tests (Robolectric.setupContentProvider), not by the app's manifest.
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class MkExProvider extends ContentProvider {
    public static final String AUTHORITY = "mk_ex";
    /** the type-3 reports: "md5 result message" */
    public static final List<String> reports = new ArrayList<>();

    /** where the store put the resources it delivered */
    public static File folder(Context context) {
        return new File(context.getFilesDir(), "mk_ex");
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!method.equals("dispatchResource")) {
            return null;
        }
        try {
            JSONObject param = new JSONObject(arg);
            Bundle answer = new Bundle();
            switch (param.getInt("type")) {
                case 1:
                    answer.putBoolean("isSupportDispatch", folder(getContext()).isDirectory());
                    break;
                case 2:
                    File[] files = folder(getContext()).listFiles();
                    for (File f : files == null ? new File[0] : files) {
                        if (md5(f).equalsIgnoreCase(param.getString("md5"))) {
                            answer.putString("resourcePath", "content://" + AUTHORITY + "/" + f.getName());
                        }
                    }
                    break;
                case 3:
                    reports.add(param.getString("md5") + " " + param.getBoolean("result") + " " + param.getString("message"));
                    break;
                default:
                    return null;
            }
            return answer;
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File(folder(getContext()), uri.getLastPathSegment()),
                ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /** the MD5 of a file's content, as 32 hex digits */
    public static String md5(File f) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(f)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                md.update(buf, 0, n);
            }
        }
        return String.format("%032x", new BigInteger(1, md.digest()));
    }

    @Override public boolean onCreate() { return true; }
    @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
