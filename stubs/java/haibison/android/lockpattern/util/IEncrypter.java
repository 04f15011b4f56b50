// Stand-in for the IEncrypter of haibison's android-lockpattern library, which no registry serves: a class, named in the settings, that turns a stored pattern back into its cells.
package haibison.android.lockpattern.util;

import android.content.Context;

import haibison.android.lockpattern.widget.LockPatternView;

import java.util.List;

public interface IEncrypter {

    List<LockPatternView.Cell> decrypt(Context context, char[] encryptedPattern);
}
