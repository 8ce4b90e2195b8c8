/*
 * Shows one conversation as a list and works in one of two modes chosen by the ARG_CONVOID
 * argument. With an id of zero or more, it only displays that conversation as loaded from
 * HistoryDatabase. Without one it runs live: entries from ConversationControlsFragment are added
 * to the adapter and handed to SpeechSession, whose translations return through onTextSubmitted
 * and are saved under conversationId. conversationStart maps adapter positions to the session's
 * running message indices, which keep counting across reloadConversation calls.
 */
package com.lordemex.convotranslator;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordemex.convotranslator.conversation.ConversationAdapter;
import com.lordemex.convotranslator.conversation.ConversationMessage;
import com.lordemex.convotranslator.speech.SpeechSession;
import com.lordemex.convotranslator.dialog.HistoryDatabase;
import com.lordemex.convotranslator.util.ViewFinder;
import com.lordemex.translator.R;

import java.util.ArrayList;

public class ConversationFragment extends Fragment implements ConversationControlsFragment.ConversationControlsListener, SpeechSession.SpeechSessionListener{
    public RecyclerView messageList;
    public ConversationAdapter conversationAdapter;

    private SpeechSession speechSession;
    /**
     * Session index of adapter position 0; after a reload that cleared 3 messages it is 3, so the
     * next message at position 0 has session index 3.
     */
    private int conversationStart;
    private long conversationId;
    private boolean browsingHistory;

    // public constructor
    public ConversationFragment(){}

    public static ConversationFragment newInstance() {
        Bundle args = new Bundle();
        ConversationFragment fragment = new ConversationFragment();
        fragment.setArguments(args);

        return fragment;
    }

    public static ConversationFragment newInstanceForId(long id) {
        Bundle args = new Bundle();
        args.putLong("ARG_CONVOID", id);

        ConversationFragment fragment = new ConversationFragment();
        fragment.setArguments(args);

        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        conversationId = getArguments().getLong("ARG_CONVOID", -1);
        Log.e("convofragment", "onCreate: " + conversationId);

        // The mode is derived from the arguments on every creation rather than saved, so it stays
        // the same after recreation.
        if (conversationId > -1) {
            browsingHistory = true;
        } else {
            speechSession = new SpeechSession(getActivity(), this);

            if (savedInstanceState == null) {
                // A new live conversation takes the next free id; after recreation, the saved id
                // and offset are reused and the adapter is refilled from the session's messages
                // between the saved start and end.
                conversationId = new HistoryDatabase(getContext()).getNextConversationId();
                conversationStart = 0;
            } else {
                conversationId = savedInstanceState.getLong("SAVE_CONVERSATION_ID");
                conversationStart = savedInstanceState.getInt("SAVE_CONVOSTART");
            }

            if (savedInstanceState != null) {
                conversationAdapter = new ConversationAdapter(speechSession.getMessages(conversationStart, savedInstanceState.getInt("SAVE_CONVOEND")), getContext());
            } else {
                conversationAdapter = new ConversationAdapter(getContext());
            }

            Log.e("convofragment", "onCreate: " + conversationId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("convofragment", "onCreateView: " + conversationId + ", " + conversationStart );

        View layout = inflater.inflate(R.layout.fragment_conversation, container, false);
        ViewFinder vf = new ViewFinder(layout);

        // History entries are reloaded whenever the view is created, while in live mode the
        // adapter built in onCreate is reused across views.
        if (browsingHistory) {
            conversationAdapter = new ConversationAdapter(loadEntries(), getContext());
        }

        messageList = (RecyclerView) vf.findView(R.id.recConversationRecycler);
        ((SimpleItemAnimator)messageList.getItemAnimator()).setSupportsChangeAnimations(false);
        messageList.setAdapter(conversationAdapter);
        messageList.setLayoutManager(new LinearLayoutManager(getContext()));

        return layout;
    }

    private ArrayList<ConversationMessage> loadEntries() {
        HistoryDatabase db = new HistoryDatabase(getContext());
        return db.loadConversation(conversationId);
    }

    @Override
    public void onTextSubmitted(int index, String text) {
        // The session index is shifted by conversationStart, so results for messages from before
        // the last reload fall below it and are ignored. The entry is saved and the list scrolled
        // only when the adapter accepts the translation.
        if (index >= conversationStart && conversationAdapter.setTranslation(index - conversationStart, text)) {
            HistoryDatabase db = new HistoryDatabase(getContext());
            db.saveEntry((ConversationMessage) conversationAdapter.getItems().get(index - conversationStart), conversationId);
            messageList.smoothScrollToPosition(conversationAdapter.getItemCount());
        }
    }

    public void reloadConversation(boolean animate) {
        // Advances the offset by the number of messages being cleared, so later session indices
        // still map to adapter positions starting at 0; a fresh conversation id is then taken.
        conversationStart += conversationAdapter.getItemCount();

        if (animate) {
            RecyclerView.ItemAnimator animator = messageList.getItemAnimator();
            long defaultDuration = animator.getRemoveDuration();
            // The removal duration is zeroed only for the clear and then restored, so the list
            // empties without a removal animation while later animations keep their normal timing.
            animator.setRemoveDuration(0);

            conversationAdapter.clear();
            animator.setRemoveDuration(defaultDuration);
        } else {
            conversationAdapter.clear();
        }

        conversationId = new HistoryDatabase(getContext()).getNextConversationId();
    }

    @Override
    public void onDestroy() {
        Log.e("convofragment", "onDestroy: ");

        conversationAdapter.release();

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("convofragment", "onDestroyView: ");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.e("convofragment", "onSaveInstanceState: " );

        if (!browsingHistory) {
            outState.putInt("SAVE_CONVOSTART", conversationStart);
            // Start and end let onCreate ask the session for exactly the messages on screen.
            outState.putInt("SAVE_CONVOEND", conversationStart + conversationAdapter.getItemCount());
        }

        outState.putLong("SAVE_CONVERSATION_ID", conversationId);
    }

    public long getConversationId() {
        return conversationId;
    }

    @Override
    public void onConversationEntry(ConversationMessage message) {
        if (browsingHistory) {
            // Adding entries to a conversation loaded from history is refused.
            throw new IllegalStateException("ConversationFragment: onConversationEntry() is not allowed when browsing history!");
        }

        int index = conversationAdapter.addMessage(message);
        messageList.smoothScrollToPosition(index);

        if(getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).clearState();
        }

        // The session gets the global index so that its later onTextSubmitted call can be mapped
        // back to this adapter position.
        speechSession.processMessage(message, index + conversationStart);
    }


}
