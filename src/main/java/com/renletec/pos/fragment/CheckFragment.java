/*
 * Empty support-library Fragment that the lot and toll watching fragments extend.
 */
package com.renletec.pos.fragment;

import android.support.v4.app.Fragment;

public class CheckFragment extends Fragment {
}
