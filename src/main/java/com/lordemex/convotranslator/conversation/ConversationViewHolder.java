/*
 * Displays one conversation row: source text, translation and a volume icon that animates while
 * the adapter speaks the translation. A click goes back to the adapter's speak, and the adapter
 * drives the icon through startLoading (spin), startPulse (speech under way) and hideVolumeIcon
 * (shrink away), with reset clearing it when the row is recycled. updateTranslation handles a
 * translation that arrives after the row was bound and may speak it straight away.
 */
package com.lordemex.convotranslator.conversation;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.lordemex.convotranslator.view.TextViewWithFont;
import com.lordemex.convotranslator.util.ViewFinder;
import com.lordemex.translator.R;

public class ConversationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private String TAG = "ConversationViewHolder";
    Context context;
    private final ConversationAdapter adapter;
    private TextViewWithFont translationView;
    private TextViewWithFont sourceView;
    private ImageView volumeIcon;

    public ConversationViewHolder(View view, ConversationAdapter adapter) {
        super(view);
        this.context = view.getContext();
        ViewFinder finder = new ViewFinder(view);
        sourceView = (TextViewWithFont) finder.findView(R.id.txtListConvoOne);
        translationView = (TextViewWithFont) finder.findView(R.id.txtListConvoTwo);
        volumeIcon = (ImageView) finder.findView(R.id.imgListConvoVolume);
        view.setOnClickListener(this);
        this.adapter = adapter;
    }

    /**
     * Full bind; shows "..." while the message has no translation yet.
     */
    public void bind(ConversationMessage message) {
        sourceView.setText(message.sourceText);
        if (message.translation == null || message.translation.isEmpty()) {
            translationView.setText("...");
        } else {
            translationView.setText(message.translation);
        }
    }

    /**
     * Cancels and detaches any running animation and hides the icon, so a recycled row never shows
     * the previous message's icon state.
     */
    public void reset() {
        Animation anim = volumeIcon.getAnimation();
        if (anim != null) {
            anim.cancel();
            anim.reset();
        }
        volumeIcon.setAnimation(null);
        volumeIcon.setVisibility(View.INVISIBLE);
    }

    public void updateTranslation(String translation) {
        // A null or empty result shows an error text instead and is not spoken.
        if (translation != null && !translation.isEmpty()) {
            translationView.setText(translation);

            Log.e(TAG, "updateTranslation: "+PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("PREF_BOOL_AUTOSWAP", true));

            // When PREF_BOOL_AUTOSWAP is unset or true, a fresh translation is read aloud at once.
            if (PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("PREF_BOOL_AUTOSWAP", true)) {
                adapter.speak(this);
            }

        } else {

            translationView.setText("Something went wrong with translation.");
        }

        // The new text may change the row's height, so layout is requested again.
        itemView.requestLayout();
    }

    @Override
    public void onClick(View v) {
        adapter.onItemClicked(this);
    }

    void startLoading() {

        Log.e(TAG, "startLoading: ");

        volumeIcon.setVisibility(View.VISIBLE);
        // A full turn around the icon's centre (pivot at 0.5 of its own width and height), one
        // second per turn, repeating until startPulse or hideVolumeIcon replaces it.
        Animation rotation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setRepeatMode(Animation.RESTART);
        Interpolator interpolator = android.view.animation.AnimationUtils.loadInterpolator(volumeIcon.getContext(),
                android.R.anim.decelerate_interpolator);
        rotation.setInterpolator(interpolator);
        rotation.setDuration(1000);
        rotation.setFillAfter(true);

        volumeIcon.startAnimation(rotation);
    }

    void startPulse() {

        // Posted to the view's thread because the adapter calls this from TTS progress callbacks,
        // which need not run on the main thread.
        itemView.post(new Runnable() {
            @Override
            public void run() {
                Animation anim = volumeIcon.getAnimation();
                if (anim != null) {
                    anim.cancel();
                }
                // Grows to 130% and back every 400 ms: 200 ms each way, with REVERSE repeat.
                Animation pulse = new ScaleAnimation(1, 1.3f, 1, 1.3f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF,
                        0.5f);
                Interpolator interpolator =
                        android.view.animation.AnimationUtils.loadInterpolator(volumeIcon.getContext(),
                        android.R.anim.decelerate_interpolator);
                pulse.setInterpolator(interpolator);
                pulse.setDuration(200);
                pulse.setRepeatCount(Animation.INFINITE);
                pulse.setRepeatMode(Animation.REVERSE);
                volumeIcon.startAnimation(pulse);
            }
        });


    }

    void hideVolumeIcon() {
        itemView.post(new Runnable() {
            @Override
            public void run() {
                Animation anim = volumeIcon.getAnimation();
                if (anim != null) {
                    anim.cancel();
                }
                // Shrinks from full size to nothing around the centre in 250 ms.
                Animation shrink = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                shrink.setInterpolator(android.view.animation.AnimationUtils.loadInterpolator(volumeIcon.getContext(),
                        android.R.anim.accelerate_interpolator));
                shrink.setDuration(250);
                shrink.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Hiding the icon and dropping the animation at the end leaves it
                        // invisible and ready for the next startLoading.
                        volumeIcon.setVisibility(View.INVISIBLE);
                        volumeIcon.setAnimation(null);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                volumeIcon.startAnimation(shrink);
            }
        });
    }


}
