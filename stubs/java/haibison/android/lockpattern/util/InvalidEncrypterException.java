// Stand-in for the InvalidEncrypterException of haibison's android-lockpattern library, which no registry serves: thrown when the encrypter class named in the settings cannot be used.
package haibison.android.lockpattern.util;

public class InvalidEncrypterException extends RuntimeException {

    public InvalidEncrypterException() {
        super();
    }
}
