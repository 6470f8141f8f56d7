/*
 * Keeps a SettingBasicSetting's Wi-Fi key and Show Wi-Fi Key rows in step with its security
 * spinner: position 0 (Open) hides both rows, any other position shows them.
 */
package style2;

import android.view.View;
import android.widget.AdapterView;

final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    /**
     * Reads the owner's package-private row fields directly.
     */
    final SettingBasicSetting owner;

    SpinnerSelectionListener(SettingBasicSetting setting) {
        owner = setting;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            owner.wifiKeyRow.setVisibility(View.GONE);
            owner.showKeyRow.setVisibility(View.GONE);
        } else {
            owner.wifiKeyRow.setVisibility(View.VISIBLE);
            owner.showKeyRow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
