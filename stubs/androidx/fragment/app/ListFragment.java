// Stand-in for AndroidX's ListFragment: AndroidX fragment is not served by the registries reached
// here. The platform's ListFragment does the same work, so MainActivity adds the fragment with
// getFragmentManager().
package androidx.fragment.app;

/**
 * Unlike AndroidX's ListFragment, this one is a platform fragment.
 */
public class ListFragment extends android.app.ListFragment {
}
