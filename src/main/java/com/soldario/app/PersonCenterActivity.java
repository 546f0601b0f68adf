/*
 * Shows a PersonCenterFragment in the R.id.content container of a title-less screen and hands
 * every activity result straight to that fragment, which is created in onCreate before any result
 * can arrive.
 */
package com.soldario.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.soldario.fragment.PersonCenterFragment;

public class PersonCenterActivity extends AppCompatActivity {
	private Fragment fragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call comes
		// first.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_person_center);
		
		fragment = new PersonCenterFragment();
		FragmentManager fm =this.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		fragmentTransaction.replace(R.id.content, fragment);
		// Lets the commit go through even after the activity state was saved; the change may then
		// be lost on restore.
		fragmentTransaction.commitAllowingStateLoss();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		fragment.onActivityResult(requestCode, resultCode, data);
	}
}
