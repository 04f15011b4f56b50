// Stand-in for the AlpSettings of haibison's android-lockpattern library, which no registry serves: the lock pattern's display and security settings, kept in SharedPreferences.
package haibison.android.lockpattern.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AlpSettings {

    private static final String PREFERENCE_FILENAME = "android_lockpattern_settings";

    private AlpSettings() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
    }

    public static class Display {

        private Display() {
        }

        /** Whether the drawn pattern stays hidden. Default false. */
        public static boolean isStealthMode(Context context) {
            return prefs(context).getBoolean("display_stealth_mode", false);
        }

        /** The fewest dots a pattern may join. Default 4. */
        public static int getMinWiredDots(Context context) {
            return prefs(context).getInt("display_min_wired_dots", 4);
        }

        /** Wrong patterns allowed before the lock gives up retrying. Default 5. */
        public static int getMaxRetries(Context context) {
            return prefs(context).getInt("display_max_retries", 5);
        }

        /** Dots in a pattern the user is asked to copy as a captcha. Default 4. */
        public static int getCaptchaWiredDots(Context context) {
            return prefs(context).getInt("display_captcha_wired_dots", 4);
        }
    }

    public static class Security {

        private Security() {
        }

        /** Whether a newly created pattern is saved here. Default false. */
        public static boolean isAutoSavePattern(Context context) {
            return prefs(context).getBoolean("security_auto_save_pattern", false);
        }

        /** The saved pattern (as from LockPatternUtils.patternToSha1), or null when none is set. */
        public static char[] getPattern(Context context) {
            String pattern = prefs(context).getString("security_pattern", null);
            return pattern == null ? null : pattern.toCharArray();
        }

        /** Saves the pattern; null removes it. */
        public static void setPattern(Context context, char[] pattern) {
            prefs(context).edit().putString("security_pattern", pattern == null ? null : new String(pattern)).commit();
        }

        /** Full name of the IEncrypter class the pattern is stored with, or null for SHA-1. */
        public static char[] getEncrypterClass(Context context) {
            String encrypterClass = prefs(context).getString("security_encrypter_class", null);
            return encrypterClass == null ? null : encrypterClass.toCharArray();
        }
    }
}
