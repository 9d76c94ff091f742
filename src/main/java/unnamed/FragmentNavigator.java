/*
 * Contract for opening fragment classes, optionally with a bundle, flags or a request code, plus a
 * blocked toggle and an is-open query.
 */
package unnamed;

import android.os.Bundle;

public interface FragmentNavigator<P extends BasePresenter> extends TypedMarker<P> {
    void open(Class tClass);

    void openWith(Class tClass, Bundle bundle, boolean firstFlag, boolean secondFlag, boolean thirdFlag);
    void setBlocked(boolean isBlocked);

    void openForResult(Class tClass, Bundle bundle, int requestCode, boolean firstFlag, boolean isForward);
    boolean isOpen(Class tClass);
}
