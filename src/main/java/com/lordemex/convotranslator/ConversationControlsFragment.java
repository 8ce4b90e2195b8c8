/*
 * Provides the input bar of a conversation: typed or spoken text is turned into a
 * ConversationMessage and handed to the fragment whose tag was passed to newInstance. The field
 * activeInput records which side last started input: -1 for the left keyboard, 1 for the right
 * keyboard, -10 for the left mic and 10 for the right mic. selectLanguageControls reads it to
 * decide which LanguageControls acts as source and which as target. Voice input goes through the
 * system recognizer activity and returns in onActivityResult, which feeds sendInput. The list of
 * voice languages is cached in VoiceLanguageStore, refreshed by an ordered broadcast when the
 * cache is short, and the chosen language codes are kept in default shared preferences.
 */
package com.lordemex.convotranslator;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordemex.convotranslator.conversation.ConversationMessage;
import com.lordemex.convotranslator.speech.SpeechRecognizer;
import com.lordemex.convotranslator.util.VoiceLanguageStore;
import com.lordemex.convotranslator.util.ViewFinder;
import com.lordemex.convotranslator.languagepicker.LanguagePickerDialog;
import com.lordemex.convotranslator.view.LanguageControls;
import com.lordemex.convotranslator.view.RoundedCornerRelativeLayout;
import com.lordemex.translator.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as listener for both LanguageControls views and for the picker dialog; controlsId 1
 * always selects sourceLanguageControls and any other id selects the target controls.
 */
public class ConversationControlsFragment extends Fragment implements LanguagePickerDialog.LanguageResultListener, LanguageControls.LanguageControlsListener{
    private ImageView micLeftIcon;
    private ImageView micRightIcon;
    private Button sendButton;
    public EditText inputText;
    public RelativeLayout keyboardInputLayout;
    RelativeLayout micInputLayout;
    private TextView micStatusText;
    public RoundedCornerRelativeLayout controlsLayout;
    /**
     * Input side marker: -1 (the default) and -10 keep the left controls as source, while 1 and 10
     * swap source and target. It is saved in onSaveInstanceState and restored in
     * onViewStateRestored.
     */
    private int activeInput = -1;

    private LanguageControls sourceLanguageControls;
    private LanguageControls targetLanguageControls;

    private SpeechRecognizer speechRecognizer;

    private ImageView keyboardLeftIcon;
    private ImageView keyboardRightIcon;

    private Handler messageHandler;

    private List<String> supportedLanguages;

    private VoiceLanguageStore languageStore;

    /**
     * Argument key for the tag of the receiving conversation fragment; sendInput looks that
     * fragment up by this tag on every send.
     */
    private static final String ARG_CONVO_FRAG_TAG = "ARG_CONVO_FRAG_TAG";

    /**
     * Implemented by the fragment that receives finished entries; sendInput throws if the tagged
     * fragment does not implement it.
     */
    public interface ConversationControlsListener {
        void onConversationEntry(ConversationMessage message);
    }

    public static ConversationControlsFragment newInstance(String conversationFragmentTag) {
        Bundle args = new Bundle();
        args.putString(ARG_CONVO_FRAG_TAG, conversationFragmentTag);

        ConversationControlsFragment fragment = new ConversationControlsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    public ConversationControlsFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedLayout = inflater.inflate(R.layout.fragment_conversation_controls, container, false);
        ViewFinder vf = new ViewFinder(inflatedLayout);

        // Check supported languages for Voice and store them
        languageStore = new VoiceLanguageStore(getContext());
        supportedLanguages = languageStore.loadList("supportedvoicelanguages");

        // With fewer than three cached codes, the recognition service is asked again; until its
        // answer arrives, the short cached list stays in use.
        if(supportedLanguages.size() < 3) {
            // saved language list is too short, query the current speech recognition service
            // asynchronous call, the result is handled by BroadcastReceiver
            Intent languageDetailsIntent = new Intent(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS);
            // The receiver is given as the final result receiver of an ordered broadcast, so it
            // runs after the recognition service has filled in the result extras; RESULT_OK is the
            // initial result code.
            getActivity().sendOrderedBroadcast(languageDetailsIntent, null, new SupportedLanguagesReceiver(), null, Activity.RESULT_OK, null, null);

            // Created only on this branch, because only this branch sends the broadcast whose
            // receiver posts to it. The message replaces supportedLanguages with the received
            // list, which is null if the service sent none.
            messageHandler = new Handler() {
                public void handleMessage(Message msg) {
                    Log.e("ConversationControls", "handleMessage:" );

                    supportedLanguages = (ArrayList<String>) msg.obj;
                }
            };
        }

        sourceLanguageControls = (LanguageControls) vf.findView(R.id.conConversationControls1);
        targetLanguageControls = (LanguageControls) vf.findView(R.id.conConversationControls2);
        // The ids 1 and 2 come back through showLanguagePicker and onLanguageResult and pick which
        // controls to update.
        sourceLanguageControls.setControlsListener(this, 1);
        targetLanguageControls.setControlsListener(this, 2);

        inputText = (EditText) vf.findView(R.id.txtConvoInput);
        controlsLayout = (RoundedCornerRelativeLayout) vf.findView(R.id.mainControlsLayout);
        sendButton = (Button) vf.findView(R.id.btnConvoInput, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendInput();
            }
        });

        micLeftIcon = (ImageView) vf.findView(R.id.imgConvoInputMicLeft, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -10 marks the left mic, which keeps the left controls as source; the right mic
                // uses 10, which swaps the roles so the right-hand language is the one spoken.
                startVoiceInput(-10);
            }
        });

        micRightIcon = (ImageView) vf.findView(R.id.imgConvoInputMicRight, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startVoiceInput(10);
            }
        });
        micStatusText = (TextView) vf.findView(R.id.txtConvoInputMic);

        inputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                // Done on the keyboard sends the text; returning false still lets the default
                // editor action run.
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    sendInput();
                }

                return false;
            }
        });

        inputText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                if(isFocused) {
                    Log.e("ConversationControls", "onFocusChange: " + isFocused);

                    // Gaining focus resets the host activity state, but only when the host is
                    // MainActivity.
                    if(getActivity() instanceof MainActivity) {
                        ((MainActivity)getActivity()).clearState();
                    }
                }
            }
        });

        keyboardInputLayout = (RelativeLayout) vf.findView(R.id.keyboardInputLayout);
        micInputLayout = (RelativeLayout) vf.findView(R.id.micInputLayout);

        keyboardLeftIcon = (ImageView) vf.findView(R.id.keyboardLeft, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggling the soft keyboard and setting activeInput to -1 makes the next send
                // translate left to right; the right icon below does the same with 1, which
                // reverses the direction.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                activeInput = -1;
                inputText.requestFocus();
            }
        });
        keyboardRightIcon = (ImageView) vf.findView(R.id.keyboardRight, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                activeInput = 1;
                inputText.requestFocus();
            }
        });

        // restore language codes by loading shared prefs
        if (savedInstanceState == null) {
            // Saved codes are applied only on a fresh start, falling back to EN and PL; after
            // recreation these preferences are not read here.
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
            sourceLanguageControls.setLanguageCode(settings.getString("PREF_FLAG_1", "EN"));
            targetLanguageControls.setLanguageCode(settings.getString("PREF_FLAG_2", "PL"));
        }

        return inflatedLayout;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the input side written by onSaveInstanceState, defaulting to -1 when the
            // key is absent.
            activeInput = savedInstanceState.getInt("SAVE_ACTIVEINPUT", -1);
        }
    }

    @Override
    public void showLanguagePicker(int controlsId) {
        LanguageControls active = controlsId == 1 ? sourceLanguageControls : targetLanguageControls;
        // The picker opens on the current code of those controls, and its choice returns in
        // onLanguageResult with the same controlsId.
        LanguagePickerDialog.newInstance(active.getLanguageCode(), controlsId, this).show(getFragmentManager(), "LanguagePickerDialog:TAG");
    }

    @Override
    public void onLanguageReset(int controlsId) {

    }

    /**
     * Builds and dispatches one entry from the text field. Source and target come from
     * selectLanguageControls: with activeInput 1, DE on the right and EN on the left, the entry
     * goes from DE to EN with reversedDirection 1. The field is cleared even when nothing is sent.
     */
    private void sendInput() {
        // determine source language
        String sourceLanguage = selectLanguageControls(true).getLanguageCode();
        // 1 when the right-hand controls were used for input
        int reversedDirection = activeInput != -10 && activeInput != -1 ? 1 : 0;
        String inputVal = inputText.getText().toString().trim();
        inputText.setText("");

        // Whitespace-only input trims to length 0 and is dropped here.
        if(inputVal.length() >= 1) {
            String target = selectLanguageControls(false).getLanguageCode();

            // create conversation entry
            ConversationMessage message = new ConversationMessage(sourceLanguage, inputVal, target, reversedDirection);
            // The receiver is looked up on every send; a missing fragment is null and fails the
            // instanceof test, so it also ends in the ClassCastException.
            Fragment fragment = getFragmentManager().findFragmentByTag(getArguments().getString(ARG_CONVO_FRAG_TAG));
            if(!(fragment instanceof ConversationControlsListener)) {
                throw new ClassCastException("ConversationControlsFragment: fragment with specified tag does not implement interface ConversationControlsListener");
            }
            ((ConversationControlsListener) fragment).onConversationEntry(message);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.e("ConversationControls", "onActivityResult: " + requestCode + " " + resultCode);
        // 1234 matches the request code used by startVoiceInput. The first recognition result is
        // placed in the field and sent at once; activeInput still holds the mic side, so the
        // direction follows the mic that was tapped.
        if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {
            final ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            Log.e("ConversationControls", "onActivityResult: " + result.get(0));
            inputText.setText(result.get(0));
            sendInput();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Matches by substring, so a key such as en-US is accepted when any stored code contains it.
     * If the field is null, for instance after the receiver delivered no list, the cached list is
     * reloaded first.
     */
    private boolean isLanguageSupported(String requiredLang) {
        if(supportedLanguages == null) {
            supportedLanguages = languageStore.loadList("supportedvoicelanguages");
        }

        if(supportedLanguages != null) {
            for(String code : supportedLanguages) {
                Log.e("ConversationControls", "isLanguageSupported: " + code);
                if(code.contains(requiredLang)) {
                    return true;
                }
            }
        }

        return false;
    }

    private void startVoiceInput(int id) {
        Log.e("ConversationControls", "startVoiceInput: " + activeInput);
        activeInput = id;
        // activeInput is updated before this line, so the key comes from the current source side:
        // language EN with country US gives en-US, which is passed to the recognizer and shown in
        // its prompt.
        String lang_key = selectLanguageControls(true).getLanguageCode().toLowerCase() + "-" + selectLanguageControls(true).getCountryCode();

        Log.e("ConversationControls", "startVoiceInput: " + lang_key);
        if(isLanguageSupported(lang_key)) {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, lang_key);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT,"Speak message (" + lang_key + ")");
            // The recognizer's result comes back through onActivityResult under request code 1234.
            startActivityForResult(intent,1234);
        } else {
            Toast.makeText(getContext(), "Language is not supported", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stops any running in-app recognizer so that only one listens. The left mic (-10) uses the
     * source controls' language, and every other side uses the target controls' language. Reached
     * from onRequestPermissionsResult once request code 1 is granted.
     */
    private void startSpeechRecognition() {
        if(speechRecognizer != null) speechRecognizer.stop();

        if(activeInput == -10) speechRecognizer = new SpeechRecognizer(this, sourceLanguageControls.getLanguageCode());
        else speechRecognizer = new SpeechRecognizer(this, targetLanguageControls.getLanguageCode());
        micStatusText.setText("Wait...");

        speechRecognizer.start();
    }

    public void showListeningPrompt() {
        micStatusText.setText("Speak now...");
    }

    /**
     * Shows recognized text in the field and hides the mic layout without sending it.
     */
    public void showRecognizedText(String text) {
        inputText.setVisibility(View.VISIBLE);
        inputText.setText(text);
        Log.e("ConversationControls", "showRecognizedText: " + text);
        micStatusText.setText("");
        micInputLayout.setVisibility(View.GONE);
    }

    /**
     * For -1 and -10, returns the left controls as source; for any other value, including 1 and
     * 10, source and target are swapped.
     */
    private LanguageControls selectLanguageControls(boolean source) {
        if(activeInput == -1 || activeInput == -10) {
            return source ? sourceLanguageControls : targetLanguageControls;
        } else return source ? targetLanguageControls : sourceLanguageControls;
    }

    public void clearInput() {
        if(speechRecognizer != null) speechRecognizer.stop();
        micStatusText.setText("");
        inputText.setText("");
    }

    @Override
    public void onDestroy() {
        // Writes both current language codes so the next fresh onCreateView restores them.
        if(speechRecognizer != null) speechRecognizer.stop();
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                .putString("PREF_FLAG_1", sourceLanguageControls.getLanguageCode())
                .putString("PREF_FLAG_2", targetLanguageControls.getLanguageCode())
                .apply();

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("SAVE_ACTIVEINPUT", activeInput);
    }

    @Override
    public void onLanguageResult(int controlsId, String languageCode) {
        LanguageControls active = controlsId == 1 ? sourceLanguageControls : targetLanguageControls;
        active.setLanguageCode(languageCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            // On request code 1, a grant starts in-app recognition; an empty result from an
            // interrupted request or a denial shows a toast instead.
            case 1:
                // If the request is interrupted, the resulting arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSpeechRecognition();
                }   else {
                    Toast.makeText(getContext(), "Permission for audio recording was denied", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    // custom broadcast receiver for reading supported voice languages
    private class SupportedLanguagesReceiver extends BroadcastReceiver {
        /**
         * Stays null when the result extras lack the supported-languages key, and that null is
         * then stored and posted as it is.
         */
        private ArrayList<String> languages;

        @Override
        public void onReceive(Context context, Intent intent) {
            // getResultExtras(true) returns a bundle even when the service added none, so
            // containsKey never runs on null.
            Bundle results = getResultExtras(true);
            if(results.containsKey(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES)){
                languages = results.getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES);
            }

            // store the received language list in shared prefs
            VoiceLanguageStore store = new VoiceLanguageStore(getContext());
            store.saveList("supportedvoicelanguages", languages);

            // send the broadcast language list to fragment via handler
            Message m = new Message();
            m.obj = languages;
            // The handler was created on the thread that ran onCreateView, so the list is assigned
            // there rather than inside the receiver.
            messageHandler.sendMessage(m);
        }
    }
}
