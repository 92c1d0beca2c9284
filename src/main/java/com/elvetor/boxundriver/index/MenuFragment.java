/*
 * Fragment whose view is only the fragment_menu layout inflated for the container. attachToRoot is
 * false because the fragment manager adds the returned view itself.
 */
package com.elvetor.boxundriver.index;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvetor.boxundriver.R;
import com.elvetor.boxundriver.core.app.BaseFragment;

public class MenuFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu, container, false);
    }
}
