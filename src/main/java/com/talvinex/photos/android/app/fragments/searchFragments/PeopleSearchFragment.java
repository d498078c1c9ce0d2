/*
 * Shows people search results in a RecyclerView. A caller builds the fragment with newInstance,
 * which puts the search text in the arguments bundle. onCreate reads that text back into
 * searchText. onCreateView inflates the layout, finds the list in initialize and sets it up in
 * action, so initialize has to run first. changeData writes a static field that every instance
 * shares, apart from each instance's own search text.
 */
package com.talvinex.photos.android.app.fragments.searchFragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.adapters.SearchPeopleAdapter;
import com.talvinex.photos.android.app.models.SearchItemUsr;

import java.util.ArrayList;

public class PeopleSearchFragment extends Fragment {

	private String TAG = "PeopleSearchFragment";
	private View rootView;
	private Context mContext;
	private Activity mActivity;
	private RecyclerView rvPeople, rvSearchg;
	private ArrayList<SearchItemUsr> usrList;
	private SearchPeopleAdapter searchAdapter;
	/**
	 * Stays empty when the fragment has no arguments; onCreate replaces it with the "search_text"
	 * argument, which Bundle.getString returns as null if that key is absent.
	 */
	private String searchText = "";
	/**
	 * Not used by newInstance, which returns a new instance on every call.
	 */
	private static PeopleSearchFragment fragment = null;

	public PeopleSearchFragment() {
		// Required empty public constructor
	}

	/**
	 * Uses a LinearLayoutManager, which is vertical by default, and attaches whatever
	 * searchAdapter holds at this moment; setHasFixedSize tells the list that its size does not
	 * change with its content.
	 */
	private void action() {
		rvPeople.setHasFixedSize(true);
		rvPeople.setLayoutManager(new LinearLayoutManager(mContext));
		rvPeople.setAdapter(searchAdapter);
		Log.e(TAG, "action: "+searchText);
	}

	private static String changeData;
	/**
	 * The value goes into a static field, so one call affects every instance of this fragment in
	 * the process.
	 */
	public static void changeData(String changeData1) {
		changeData = changeData1;
	}
	private void initialize(@NonNull View rootView) {
		rvPeople = rootView.findViewById(R.id.rv_people_search_list);
	}

	/**
	 * Each call creates a new instance with its own arguments.
	 */
	public static PeopleSearchFragment newInstance(String searchtext) {
		// Passing the text through setArguments instead of a constructor lets the framework
		// restore it when it re-creates the fragment through the empty constructor.
		PeopleSearchFragment fragment = new PeopleSearchFragment();
		Bundle args = new Bundle();
		args.putString("search_text", searchtext);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		this.mContext = context;
		// The cast throws ClassCastException if the host Context is not an Activity.
		this.mActivity = (Activity) context;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			searchText = getArguments().getString("search_text");
		}

	}


	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
	                         @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_people_search, container, false);
		// Must come before action, which dereferences rvPeople.
		initialize(rootView);
		action();
		return rootView;
	}
}
