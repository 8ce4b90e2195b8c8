/*
 * Feeds a RecyclerView with a conversation: each item is either a translated message, shown in one
 * of two bubble layouts chosen by its side, or a native ad view shown in a third layout.
 * addMessage appends a message, and setTranslation later updates that row through a change
 * payload, which the payload bind passes on to the holder's updateTranslation. The adapter also
 * owns a TextToSpeech engine: speak reads a message's translation aloud, activeHolder tracks the
 * one row whose volume icon is animating, and SpeechCallback turns engine progress into icon
 * changes. release must be called to shut the engine down.
 */
package com.lordemex.convotranslator.conversation;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.lordemex.convotranslator.Language;
import com.lordemex.translator.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    InterstitialAd interstitialAd;
    /**
     * Messages only, in arrival order; items is what the list actually displays, and the bind code
     * also handles NativeExpressAdView entries in it.
     */
    private ArrayList<ConversationMessage> messages;
    private ArrayList<Object> items;
    private TextToSpeech tts;
    private Context context;
    /**
     * Row whose volume icon currently shows loading or speaking; null when nothing is being
     * spoken.
     */
    private ConversationViewHolder activeHolder;
    /**
     * Created only once the engine initialises without error, so it is null until then.
     */
    private SpeechCallback speechCallback;
    private boolean ready = false;

    public ConversationAdapter(Context context) {
        this.messages = new ArrayList<>();
        items = new ArrayList<>();
        // Stable ids come from getItemId, which returns the position.
        setHasStableIds(true);
        this.context = context;
        initTts();
        initInterstitialAd();
    }

    /**
     * Restores a conversation from an existing list, which the adapter keeps and appends to rather
     * than copying.
     */
    public ConversationAdapter(ArrayList<ConversationMessage> list, Context context) {
        this.messages = list;
        items = new ArrayList<>();
        setHasStableIds(true);
        this.context = context;
        initTts();
        initInterstitialAd();

        prependMessages();
    }

    /**
     * The messages are shown in the order of the list: [a, b, c] stays [a, b, c].
     */
    private void prependMessages() {
        for (int i = 0; i < messages.size(); i++) {
            items.add(messages.get(i));
        }
    }



    private void initInterstitialAd() {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        interstitialAd.setAdListener(new AdListener() {


            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e("ConversationAdapter", "onAdLoaded: ");

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.e("ConversationAdapter", "onAdFailedToLoad: "+errorCode);


            }
        });
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Returns the new row's index, which is the position setTranslation expects once the
     * translation arrives.
     */
    public int addMessage(ConversationMessage message) {
        messages.add(message);

        // An interstitial that finished preloading is shown as soon as the next message is added.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }


        // Preload an interstitial once every 20 items
        if (items.size() % 20 == 10) {
            // items.size() is read before the new message is appended, so loads start when 10, 30,
            // 50 … items exist, i.e. while adding the 11th, 31st, 51st message.
            loadAd();
        }

        items.add(message);
        notifyItemInserted(items.size() - 1);
        return items.size() - 1;
    }

    /**
     * Returns true only when the message had no translation before (null or empty); ad rows are
     * left untouched and give false.
     */
    public boolean setTranslation(int position, String translation) {
        boolean firstTranslation = false;

        if (items.get(position) instanceof ConversationMessage) {
            firstTranslation = ((ConversationMessage) items.get(position)).setTranslation(translation);
            Log.e("ConversationAdapter", "setTranslation: " + firstTranslation);

            // Passing the text as a payload makes RecyclerView call the three-argument
            // onBindViewHolder, which updates only the translation and may start speech, instead
            // of rebinding the whole row.
            notifyItemChanged(position, translation);
        }

        return firstTranslation;
    }

    public void clear() {
        messages.clear();
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;

        // Types 0 and 1 are the two message sides with their own bubble layouts; any other type is
        // an ad row.
        if (viewType == 0) {
            View view =
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.list_convo_item_red, parent, false);

            holder = new ConversationViewHolder(view, this);

        } else if (viewType == 1) {
            View view =
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.list_convo_item_grey, parent, false);

            holder = new ConversationViewHolder(view, this);
        } else {
            View view =
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.list_convo_item_ad, parent, false);

            holder = new AdViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
            case 1:
                ((ConversationViewHolder) holder).bind((ConversationMessage) items.get(position));
                break;
            case 2:
                AdViewHolder adHolder = (AdViewHolder) holder;
                NativeExpressAdView adView = (NativeExpressAdView) items.get(position);
                ViewGroup adContainer = adHolder.itemView.findViewById(R.id.adContainer);
                // A view can have only one parent, so the ad is detached from whichever container
                // held it before; addView would otherwise throw IllegalStateException.
                adContainer.removeAllViews();
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                adContainer.addView(adView);
                break;
        }

        if (holder instanceof ConversationViewHolder) {
            Log.e("ConversationAdapter", "onBindViewHolder: ");

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // A non-empty payload list means a translation update from setTranslation; only the first
        // payload is used.
        if (payloads != null && payloads.size() >= 1) {
            if (holder instanceof ConversationViewHolder) {
                ((ConversationViewHolder) holder).updateTranslation((String) payloads.get(0));
            }
        } else {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // The holder is about to show another message, so speech for it is stopped if it was the
        // row being spoken.
        if (holder == activeHolder) {
            activeHolder = null;
            if (tts != null) {
                tts.stop();
            }
        }

        // Clears the icon animation so the next message bound to this holder starts without it.
        if (holder instanceof ConversationViewHolder) {
            ((ConversationViewHolder) holder).reset();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Messages map to their side value, which selects the layout; every other item is treated
        // as an ad.
        return items.get(position) instanceof ConversationMessage ?
                ((ConversationMessage) items.get(position)).getSide() :
                2/*ads*/;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; speak relies on this by using getItemId as an index into
        // items.
        return position;
    }

    private void initTts() {
        // Initialisation is asynchronous, so the progress listeners are only attached in onInit.
        tts = new TextToSpeech(this.context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {

                if (status != TextToSpeech.ERROR) {
                    speechCallback = new SpeechCallback();
                    // UtteranceProgressListener needs API 15; older devices get the completion
                    // listener instead, which SpeechCallback also implements.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        tts.setOnUtteranceProgressListener(speechCallback);
                    } else {
                        tts.setOnUtteranceCompletedListener(speechCallback);
                    }
                }
            }
        });
    }

    /**
     * Stops any speech and frees the engine; after shutdown the engine cannot speak again.
     */
    public void release() {
        stopSpeech();
        if (tts != null) {
            tts.shutdown();
        }
    }

    private void stopSpeech() {
        // The previous row's icon is shrunk before activeHolder is cleared, so no row is left
        // animating.
        if (activeHolder != null) {
            activeHolder.hideVolumeIcon();
            activeHolder = null;
        }

        if (tts != null) {
            tts.stop();
        }

    }

    void onItemClicked(ConversationViewHolder holder) {
        speak(holder);
    }

    public void speak(ConversationViewHolder holder) {

        // Only one utterance plays at a time: any earlier row's speech and icon are stopped first.
        stopSpeech();

        ConversationMessage message =
                (ConversationMessage) items.get((int) holder.getItemId());

        Locale locale = new Locale(message.targetLang);

        // The message's target code, e.g. "DE", becomes the Locale; if the engine lacks it, a
        // toast names the language and nothing is spoken.
        if (tts.isLanguageAvailable(locale) == TextToSpeech.LANG_NOT_SUPPORTED) {
            Toast.makeText(context, Language.findByCode(message.targetLang).getName() + " is not supported by speech engine.", Toast.LENGTH_SHORT)
                    .show();
        } else {

            activeHolder = holder;
            // The icon spins until the engine reports onStart and the callback switches it to a
            // pulse.
            holder.startLoading();
            tts.setLanguage(locale);
            speechCallback.setHolder(holder);
            // API 21 added the Bundle-based speak; both branches use the same utterance id and
            // QUEUE_FLUSH, which drops anything still queued.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Bundle bundle = new Bundle();
                bundle.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "CONVO_SPEAK");
                tts.speak(message.translation, TextToSpeech.QUEUE_FLUSH, bundle, "CONVO_SPEAK");
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "CONVO_SPEAK");
                tts.speak(message.translation, TextToSpeech.QUEUE_FLUSH, params);
            }

            // Older engines never report onStart, so start the pulse right away
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                activeHolder.startPulse();
            }
        }

    }

    /**
     * Returns the live list, not a copy, so changes made through it bypass the notify calls.
     */
    public ArrayList<Object> getItems() {
        return items;
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {

        AdViewHolder(View v) {
            super(v);
        }

    }

    /**
     * One listener serves both callback styles; holder is the row from the latest speak call.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private class SpeechCallback extends UtteranceProgressListener implements TextToSpeech.OnUtteranceCompletedListener {
        private ConversationViewHolder holder;

        void setHolder(ConversationViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onStart(String utteranceId) {
            if (holder != null) {
                holder.startPulse();
            }
        }

        @Override
        public void onUtteranceCompleted(String utteranceId) {

            if (holder != null) {
                holder.hideVolumeIcon();
            }

            // activeHolder may already be null after stopSpeech or recycling; it is cleared only
            // while it still points to this row.
            if (holder == activeHolder) {
                activeHolder = null;
            }
        }

        @Override
        public void onDone(String utteranceId) {
            if (holder != null) {
                holder.hideVolumeIcon();
            }

            if (holder == activeHolder) {
                activeHolder = null;
            }
        }

        @Override
        public void onError(String utteranceId) {
            // An error ends the utterance the same way as completion, hiding the icon.
            onDone(utteranceId);
        }

    }
}
