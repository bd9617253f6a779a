package kz.garravan.host;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSearchManager;

/**
 * The host's part of search that Robolectric leaves out: an activity's searchable configuration
 * (its android.app.searchable meta-data), with which a SearchView sends the query it is given as an
 * ACTION_SEARCH intent to that activity.
 */
@Implements(SearchManager.class)
public class HostSearchManager extends ShadowSearchManager {

    @Implementation
    @Override
    protected SearchableInfo getSearchableInfo(ComponentName componentName) {
        try {
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(componentName, PackageManager.GET_META_DATA);
            return SearchableInfo.getActivityMetaData(RuntimeEnvironment.getApplication(), info, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
