// Stand-in for the LockPatternUtils of haibison's android-lockpattern library, which no registry serves: turns a drawn pattern into a SHA-1 hex string.
package haibison.android.lockpattern.widget;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class LockPatternUtils {

    private LockPatternUtils() {
    }

    /** SHA-1 of the cell indexes (one byte each, row * 3 + column), as a lower-case hex string. */
    public static String patternToSha1(List<LockPatternView.Cell> pattern) {
        byte[] indexes = new byte[pattern.size()];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = (byte) pattern.get(i).getId();
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(indexes);
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
