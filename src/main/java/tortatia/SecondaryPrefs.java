/*
 * Supplies a fixed preferences file name distinct from PrimaryPrefs'.
 */
package tortatia;

public final class SecondaryPrefs extends PrefsStore {

    @Override
    public String getPrefsName() {
        return "1bca992e-c98b-4ab7-a789-737ec20fd436-2";
    }

}
