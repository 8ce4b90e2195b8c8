/*
 * Lists saved conversations from HistoryDatabase and opens a clicked entry through MainActivity.
 * When the first entry has the conversation id passed to newInstance, that entry is left out. An
 * interstitial ad is loaded in onCreate, shown after a click if it has finished loading, and
 * requested again each time it is closed.
 */
package com.lordemex.convotranslator;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lordemex.convotranslator.dialog.HistoryAdapter;
import com.lordemex.convotranslator.dialog.HistoryDatabase;
import com.lordemex.convotranslator.dialog.HistoryEntry;
import com.lordemex.translator.R;

import java.util.ArrayList;

public class HistoryFragment extends Fragment implements HistoryAdapter.ItemClickListener{
    private HistoryAdapter historyAdapter;
    private MainActivity mainActivity;

    private InterstitialAd interstitialAd;

    public HistoryFragment() {}

    private static final String ARG_IGNORED_ID = "ARG_IGNORED_ID";
    public static HistoryFragment newInstance(long ignoredConversationId) {

        Bundle args = new Bundle();
        args.putLong(ARG_IGNORED_ID, ignoredConversationId);

        HistoryFragment fragment = new HistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host must be MainActivity, because any other activity fails this cast.
        mainActivity = (MainActivity) getActivity();

        //set up interstitial ad
        interstitialAd = new InterstitialAd(getContext());
        interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Requesting again on close keeps an ad loading for the next click.
                requestAd();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.e("historyfragment", "onAdFailedToLoad: " + errorCode );
            }
        });
        requestAd();
    }

    private void requestAd() {
        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedLayout = inflater.inflate(R.layout.fragment_history, container, false);

        RecyclerView recyclerView = inflatedLayout.findViewById(R.id.recHistoryRecycler);
        historyAdapter = new HistoryAdapter(this);

        historyAdapter.setEntries(loadHistoryEntries());

        recyclerView.setAdapter(historyAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        return inflatedLayout;
    }

    private ArrayList<HistoryEntry> loadHistoryEntries() {
        HistoryDatabase db = new HistoryDatabase(getContext());
        ArrayList<HistoryEntry> entries = db.loadEntries();

        // Only the first entry is compared with the ignored id, so that conversation is hidden
        // only when it comes first in the loaded list; an empty list is returned unchanged.
        if (!entries.isEmpty() && entries.get(0).getConversationId() == getArguments().getLong(ARG_IGNORED_ID)) {
            entries.remove(0);
        }

        return entries;
    }

    @Override
    public void onItemClick(long id) {
        // The entry is opened first; a loaded ad is then shown over it, and otherwise the click
        // only opens the conversation.
        mainActivity.openHistoryEntry(id);

        if(interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
