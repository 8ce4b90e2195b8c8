/*
 * Stores every translated message as a row in one SQLite History table, and ID_convo ties those
 * rows into conversations. getNextConversationId picks a new id above the current maximum, and
 * saveEntry appends one message. loadEntries returns one row per conversation for the history
 * list, and loadConversation replays one conversation in time order. loadRecentLanguages collects
 * up to ten language codes for the picker, and recreateTable wipes everything. Each public method
 * opens its own handle and closes it before returning.
 */
package com.lordemex.convotranslator.dialog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.util.ArraySet;
import android.util.Log;

import com.lordemex.convotranslator.Language;
import com.lordemex.convotranslator.conversation.ConversationMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class HistoryDatabase extends SQLiteOpenHelper {
	public HistoryDatabase(Context context){
		// Schema version 3; raising it runs onUpgrade, which drops the table and discards all
		// stored history.
		super(context, "ConversationHistory.db", null, 3);
	}

	@Override
	public void onCreate(SQLiteDatabase db){
		// text_tar is the only nullable text column, so a message can be stored without a
		// translation.
		final String createTable = "CREATE TABLE History ( ID integer primary key AUTOINCREMENT not null, ID_convo integer not null, date integer not null, lang_src text not null, lang_tar text not null, text_src text not null,text_tar text,side integer not null)";
		db.execSQL(createTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		// There is no migration: every version change rebuilds an empty table.
		final String deleteTable = "DROP TABLE IF EXISTS History";
		db.execSQL(deleteTable);
		onCreate(db);
	}

	public long getNextConversationId(){
		final SQLiteDatabase db = getReadableDatabase();
		// The aggregate query returns one row holding max(ID_convo); if the current maximum is 4,
		// the next id is 5. On an empty table the value is NULL, which getLong reads as 0, so the
		// result is 1 there as well.
		final Cursor cursor = db.query("History", HistoryEntry.MAX_CONVO_COLUMNS, null, null, null, null, null);
		final long nextConvoId;
		if(cursor.moveToFirst())
			nextConvoId = cursor.getLong(0) + 1;
		else
			nextConvoId = 1; // no history yet
		cursor.close();
		db.close();
		return nextConvoId;
	}

	public ArrayList<HistoryEntry> loadEntries(){
		final SQLiteDatabase db = getReadableDatabase();
		// Grouping by ID_convo yields one row per conversation. SQLite chooses which of that
		// conversation's messages fills the other columns, and groups are ordered newest first by
		// that message's date.
		final Cursor result = db.query(true, "History", HistoryEntry.ALL_COLUMNS, null, null, "ID_convo", null, "date DESC", null);
		final ArrayList<HistoryEntry> entries = new ArrayList<>();

		while(result.moveToNext()){
			entries.add(new HistoryEntry(result));
		}
		result.close();
		db.close();
		return entries;
	}

	public ArrayList<ConversationMessage> loadConversation(long conversationId){
		final SQLiteDatabase db = getReadableDatabase();
		final String whereClause = "ID_convo=?";
		final String[] whereArgs = new String[]{String.valueOf(conversationId)};

		// The id is bound as an argument rather than spliced into the SQL, and ascending date
		// replays the messages in the order they were saved.
		final Cursor result = db.query("History", HistoryEntry.ALL_COLUMNS, whereClause, whereArgs, null, null, "date ASC");
		final ArrayList<ConversationMessage> phrases = new ArrayList<>();

		while(result.moveToNext()){
			phrases.add(HistoryEntry.readPhrase(result));
		}
		result.close();
		db.close();
		return phrases;
	}

	public boolean saveEntry(ConversationMessage entry, long convoId){
		final SQLiteDatabase db = getWritableDatabase();
		Log.e("HistorySQL", "saveEntry: " + entry.getTranslation());
		final ContentValues values = new ContentValues();
		values.put("ID_convo", convoId);
		// The time is stored as epoch milliseconds, which the readers turn back into a Date with
		// getLong.
		values.put("date", entry.getTime().getTime());
		values.put("lang_src", entry.getSourceLang());
		values.put("lang_tar", entry.getTargetLang());
		values.put("text_src", entry.getSourceText());
		values.put("text_tar", entry.getTranslation());
		values.put("side", entry.getSide());
		db.insert("History", null, values);
		db.close();
		return true;
	}

	public List<Language> loadRecentLanguages(){
		final SQLiteDatabase db = getReadableDatabase();
		// Including date in the distinct projection keeps nearly every message as its own row;
		// newest first means the most recently used codes are taken first.
		final Cursor result = db.query(true, "History", HistoryEntry.RECENT_COLUMNS, null, null, null, null, "date DESC", null);
		final Set<String> selectedCodes = new ArraySet<>();
		final List<Language> selectedLangs = new ArrayList<>();

		// The set drops repeated codes, and the list grows only when a code is new, so both stay
		// the same size and stop at ten. For example, rows (en,fr),(en,de) give en, fr, de. If the
		// source code brings the count to ten, the target code of that row is skipped.
		while(result.moveToNext() && selectedCodes.size() < 10){
			if(selectedCodes.add(result.getString(0)))
				selectedLangs.add(Language.findByCode(result.getString(0)));
			if(selectedLangs.size() < 10 && selectedCodes.add(result.getString(1)))
				selectedLangs.add(Language.findByCode(result.getString(1)));
		}

		result.close();
		db.close();

		return selectedLangs;
	}

	/**
	 * Drops and rebuilds the table on demand, deleting all rows; getNextConversationId then starts
	 * again at 1.
	 */
	public void recreateTable(){
		final SQLiteDatabase db = getWritableDatabase();
		final String deleteTable = "DROP TABLE IF EXISTS History";
		db.execSQL(deleteTable);
		final String createTable = "CREATE TABLE History ( ID integer primary key AUTOINCREMENT not null, ID_convo integer not null, date integer not null, lang_src text not null, lang_tar text not null, text_src text not null,text_tar text,side integer not null)";
		db.execSQL(createTable);
		db.close();
	}
}
