/*
 * Shows the static help layout in the library's popup fragment, titled "使用帮助" (usage help); it
 * loads no data and sets no listeners.
 */
package com.soldario.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldario.app.R;

import sollemex.library.ui.base.PopupFragment;

public class UseHelpFragment extends PopupFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_use_help, container, false);
        setTitleText("使用帮助");
        return view;
    }
}
