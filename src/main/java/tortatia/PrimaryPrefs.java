/*
 * Supplies a fixed preferences file name distinct from SecondaryPrefs'.
 */
package tortatia;

public final class PrimaryPrefs extends PrefsStore {

    @Override
    public String getPrefsName() {
        return "041f5b3b-3c24-4c58-91f5-e86e66514541";
    }

}
