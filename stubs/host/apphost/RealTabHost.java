/*
 * Host stand-in (stubs/host, test source): Robolectric's own TabHost shadow (and TabSpec's) keeps added tabs in a
 * list and adds no tab indicators to the TabWidget, unlike Android. These empty shadows replace them
 * (robolectric.properties `shadows=`), so the framework's TabHost code runs as on a device.
 */
package apphost;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
