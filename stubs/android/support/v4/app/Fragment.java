// Stand-in for the old support library's Fragment, which Glide 3 names (Glide.with overloads,
// instanceof checks); the app uses AndroidX, so nothing is ever of this type.
package android.support.v4.app;

public class Fragment {
}
