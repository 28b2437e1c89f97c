// Stand-in for the Huawei AppGallery game provider (content://com.huawei.appgallery.game.CONTENT_URI), a device's
// system app that is not rebuilt here: only the calls HuaweiDispatch makes. It keeps every report it is given
// ("submitResAction BEGIN", "submitUpdateResult 0") and answers returnCode 0; an unknown call gets no answer.
// Registered by the example and the tests (Robolectric.setupContentProvider), not by the app's manifest.
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class AppGalleryProvider extends ContentProvider {
    public static final String AUTHORITY = "com.huawei.appgallery.game.CONTENT_URI";
    public static final List<String> reports = new ArrayList<>();

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!method.equals("submitResAction") && !method.equals("submitUpdateResult")) {
            return null;
        }
        reports.add(method + " " + extras.get("result"));
        Bundle answer = new Bundle();
        answer.putInt("returnCode", 0);
        return answer;
    }

    @Override public boolean onCreate() { return true; }
    @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
