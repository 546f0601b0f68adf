/*
 * Popup fragment that shows the qualification review layout under its own title and replaces the
 * click handlers of two of its views.
 */
package com.soldario.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldario.app.R;

import sollemex.library.ui.base.PopupFragment;

public class QualificationExaminationFragment extends PopupFragment {
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_qualification_examination, container, false);
		setTitleText("资质审核");
		// The layout's android:onClick names QualificationExaminationActivity's handler, which the popup host lacks.
		root.findViewById(R.id.importIndividualcaseTv).setOnClickListener(null);
		// A null listener still leaves the view clickable, so taps on both views are consumed
		// without any action.
		root.findViewById(R.id.agreementTV).setOnClickListener(null);
		return root;
	}
}
