/*
 * Callback through which guide screens report a setting key together with its values.
 */
package n2018.activity.guide.callback;

public interface GuideCallback {

    String NO_VALUE = null;

    void onSettingSubmitted(final String string, final String... strings);

    void onSettingChanged(final String string, final String... strings);
}
