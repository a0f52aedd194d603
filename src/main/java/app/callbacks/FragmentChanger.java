/*
 * Defines the calls a child screen makes on its host for navigation. Fragment swaps go through
 * changeFragment or add and are undone with popFragment. updateAdapter and the drawer calls let a
 * child act on state that only the host owns. A host without a drawer or back stack may leave
 * these calls empty or give them another meaning.
 */
package app.callbacks;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Implemented by a screen that hosts fragments (an activity, or a parent fragment for its pages):
 * children ask it to swap, add or pop fragments, to refresh its list, and to lock or unlock the
 * navigation drawer.
 */
public interface FragmentChanger {

    /** Replaces the shown fragment, keeping the old one on the back stack. */
    void changeFragment(Fragment fragment);

    /** Like changeFragment(Fragment); the view is the element the transition starts from. */
    void changeFragment(Fragment fragment, View sharedElement);

    /** Adds the fragment on top of the shown one, keeping the old one on the back stack. */
    void add(Fragment fragment);

    /** Goes back to the previous fragment on the back stack. */
    void popFragment();

    /** Asks the host to refresh the list that the given id or position belongs to. */
    void updateAdapter(int id);

    /**
     * Called by a child to lock the host's drawer; ImageViewActivity, which has no drawer, uses it
     * to toggle its action bar instead.
     */
    void LockDrawer();

    /**
     * Counterpart of LockDrawer; a host without a drawer may ignore it.
     */
    void UnlockDrawer();
}
