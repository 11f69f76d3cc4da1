package com.ixrorex.shouxiner.fragment;

import android.app.Fragment;

/**
 * Base of the app's fragments.
 */
public class FragmentBase extends Fragment {
}
