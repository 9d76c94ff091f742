// Stands in for the support library's FragmentActivity (com.android.support:support-fragment),
// which Glide 3.7.0 names in its Glide.with(...) overloads and checks with instanceof. The app's
// activities are androidx ones, so none is ever one of these; the class only has to exist.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
