// Stands in for the support library's Fragment (com.android.support:support-fragment), which
// Glide 3.7.0 names in its Glide.with(...) overloads and type checks. The app uses androidx
// fragments, so nothing here ever makes one; the class only has to exist to compile and link.
package android.support.v4.app;

public class Fragment {
}
