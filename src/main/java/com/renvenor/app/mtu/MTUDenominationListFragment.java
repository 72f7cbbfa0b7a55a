/*
 * Lists top-up amounts for the MTU flow and returns the chosen one to the fragment that opened it.
 * onCreate builds the labels from the arguments, and onCreateView shows them in a ListView. A
 * click pops this fragment and hands a URI built from the label to the caller through its
 * arguments.
 */
package com.renvenor.app.mtu;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.database.tables.TableTopupAmountCost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class MTUDenominationListFragment extends Fragment {
	public static final String CALLER_CLASS_TAG = "caller_class_tag";
	private ListView amountListView;
	private ArrayAdapter<String> adapter;
	private HashMap<Integer, Float> priceMap = null;
	private String currency;
	private static final String TAG = "MTUDenominationListFragment";

	ArrayList<String> amountLabels = new ArrayList<String>();

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must carry the amount map under "amount". Only its keys are shown, each
		// prefixed by the currency; the Float values are not displayed.
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			priceMap = (HashMap<Integer, Float>) bundle
					.getSerializable("amount");
			currency = bundle.getString("currency");
		}

		// Copying into a TreeMap orders the keys ascending: with currency "USD" and keys 20, 5 and
		// 10, the labels read "USD 5", "USD 10", "USD 20".
		TreeMap<Integer, Float> sorted = new TreeMap<Integer, Float>(priceMap);

		for (Map.Entry<Integer, Float> entry : sorted.entrySet()) {
			amountLabels.add(currency + " " + entry.getKey());
		}

		// As in the country list, a host other than MainActivity is caught and logged.
		try {
			((MainActivity) this.getActivity())
					.setDrawerIndicatorEnabled(false);
		} catch (Exception e) {
			Logger.logStackTrace(5, TAG, e);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.mtudenominationlist, container,
				false);

		amountListView = (ListView) v
				.findViewById(R.id.mtuDenominationListView);

		adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, amountLabels);

		amountListView.setAdapter(adapter);
		amountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The label text itself becomes the last path segment, for example CONTENT_URI +
				// "/USD 5", and is passed under the same URI key that MTUCountryListFragment uses.
				Uri data = Uri.parse(TableTopupAmountCost.CONTENT_URI + "/"
						+ amountLabels.get(position));
				String callerClassTag = getArguments().getString(
						CALLER_CLASS_TAG);

				FragmentManager fManager = getActivity()
						.getSupportFragmentManager();
				// Pops this fragment, then finds the caller by the tag in this fragment's
				// arguments and shows it again with the URI in its arguments.
				fManager.popBackStack();
				Fragment callerClassFragment = fManager
						.findFragmentByTag(callerClassTag);
				callerClassFragment.getArguments()
						.putParcelable(
								MTUCountryListFragment.URI,
								data);
				fManager.beginTransaction()
						.replace(R.id.container,
								callerClassFragment, callerClassTag)
						.commit();

			}

		});
		return v;
	}
}
