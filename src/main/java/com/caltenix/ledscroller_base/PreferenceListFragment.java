package com.caltenix.ledscroller_base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.ListFragment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Shows a preferences XML in a support-v4 fragment. android.preference only hosts preferences in a
 * framework PreferenceActivity or PreferenceFragment, so the fragment drives PreferenceManager's
 * hidden members itself; the values go to the default SharedPreferences, where the sign listens.
 */
public class PreferenceListFragment extends ListFragment {
	/**
	 * The XML id is kept in the arguments, so the fragment survives being re-created.
	 */
	private static final String ARG_XML_ID = "xml_id";

	private PreferenceManager mPreferenceManager;
	private PreferenceScreen mPreferenceScreen;

	public PreferenceListFragment() {
	}

	public PreferenceListFragment(final int xmlId) {
		final Bundle args = new Bundle();
		args.putInt(ARG_XML_ID, xmlId);
		setArguments(args);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			final Constructor<PreferenceManager> ctor =
					PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
			ctor.setAccessible(true);
			mPreferenceManager = ctor.newInstance(getActivity(), 100);

			final Method inflate = PreferenceManager.class.getDeclaredMethod("inflateFromResource",
					Context.class, int.class, PreferenceScreen.class);
			inflate.setAccessible(true);
			mPreferenceScreen = (PreferenceScreen) inflate.invoke(mPreferenceManager, getActivity(),
					getArguments().getInt(ARG_XML_ID), null);
		} catch (final Exception e) {
			throw new IllegalStateException("Cannot inflate the preferences", e);
		}
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// setListAdapter also swaps the fragment's progress view for the list.
		setListAdapter(mPreferenceScreen.getRootAdapter());
		mPreferenceScreen.bind(getListView());
	}
}
