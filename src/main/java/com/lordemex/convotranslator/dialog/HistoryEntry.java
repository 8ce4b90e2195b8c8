/*
 * Turns one History cursor row into a list item: its conversation id, its date formatted for
 * display and the message it holds. The column arrays are the projections HistoryDatabase queries
 * with. readPhrase reads fixed indexes, so they must match the order of ALL_COLUMNS.
 */
package com.lordemex.convotranslator.dialog;

import android.database.Cursor;

import com.lordemex.convotranslator.conversation.ConversationMessage;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HistoryEntry {
	static final String[] ALL_COLUMNS = new String[]{
			"ID", "ID_convo", "date", "lang_src", "lang_tar", "text_src", "text_tar", "side"
	};

	static final String[] MAX_CONVO_COLUMNS = new String[]{
			"max(ID_convo)"
	};

	static final String[] RECENT_COLUMNS = new String[]{
			"lang_src", "lang_tar", "date"
	};

	final ConversationMessage phrase;
	final long conversationId;
	final String dateText;

	HistoryEntry(Cursor cursor){
		conversationId = cursor.getLong(1);
		// The pattern gives month/day/year, e.g. 03/07/2021, in the default time zone.
		dateText = new SimpleDateFormat("MM/dd/yyyy").format(new Date(cursor.getLong(2)));
		phrase = readPhrase(cursor);
	}

	static ConversationMessage readPhrase(Cursor cursor){
		// Arguments are date(2), lang_src(3), text_src(5), lang_tar(4), text_tar(6) and side(7),
		// so the indexes are interleaved; the row ID at index 0 is not used.
		return new ConversationMessage(new Date(cursor.getLong(2)), cursor.getString(3),
				cursor.getString(5), cursor.getString(4), cursor.getString(6), cursor.getInt(7));

	}

	public long getConversationId(){
		return conversationId;
	}
}
