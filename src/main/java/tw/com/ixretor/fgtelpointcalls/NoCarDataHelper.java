/*
 * Opens the SQLite database "NOcarData" at schema version 1 with one table "titles" of
 * autoincrement id, carno and memo text columns; an upgrade discards all rows by dropping and
 * recreating the table.
 */
package tw.com.ixretor.fgtelpointcalls;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class NoCarDataHelper extends SQLiteOpenHelper 
{
	public NoCarDataHelper( Context context )
	{
		super( context, "NOcarData",	null, 1);
	}
	
	@Override
	public void onCreate( SQLiteDatabase db )
	{
		db.execSQL( "CREATE TABLE IF NOT EXISTS titles(_id INTEGER PRIMARY KEY AUTOINCREMENT, carno TEXT NOT NULL, memo TEXT NOT NULL)" );
	}

	@Override
	public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
	{
		db.execSQL( "DROP TABLE IF EXISTS titles" );
		onCreate( db );
	}
}
