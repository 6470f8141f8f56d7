package n2018.activity.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;

import java.util.Arrays;

import n2018.model.ListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device list inflates the app's own layouts and strings, loaded from the app's resource apk. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListPanelTest {

    @Test
    public void sectionsShowCountsAndRowsFromAppResources() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceListPanel panel = new DeviceListPanel(app);
        // The panel builds its six child views before any devices are set. A layout that adds or
        // drops a section changes this count.
        assertEquals(6, panel.container.getChildCount());

        // Two devices, only the first flagged true. The null lists leave the guest section with
        // nothing to show, so it stays hidden.
        panel.updateDevices(Arrays.asList(new ListItem("phone", "00:11:22:33:44:55", true),
                new ListItem("laptop", "66:77:88:99:aa:bb", false)), null, null);

        assertEquals(app.getString(R.string.title_devices_online, "2"), panel.onlineSection.titleView.getText().toString());
        assertEquals(app.getString(R.string.title_device_guest), panel.guestSection.titleView.getText().toString());
        assertTrue(panel.onlineSection.titleView.getText().toString().contains("2"));
        // Visibility is set on the title's grandparent, the section's own container, not on the
        // title view.
        assertEquals(View.VISIBLE, ((View) panel.onlineSection.titleView.getParent().getParent()).getVisibility());
        assertEquals(View.GONE, ((View) panel.guestSection.titleView.getParent().getParent()).getVisibility());

        View row = panel.onlineSection.adapter.getView(0, null, panel.onlineSection.listView);
        assertEquals("phone", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        // The true flag on the first item marks it as this device, so its row shows the self
        // label.
        assertEquals(app.getString(R.string.title_device_self), ((TextView) row.findViewById(R.id.tvSelf)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvSelf).getVisibility());
    }
}
