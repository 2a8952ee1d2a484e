/*
 * Opens the SQLite database "MsgData" at schema version 1, holding one table "titles" with an
 * autoincrement id plus required text columns sn and data; any version upgrade drops the table and
 * every stored row before recreating it.
 */
package tw.com.ixretor.fgtelpointcalls;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class MsgDataHelper extends SQLiteOpenHelper 
{
	public MsgDataHelper( Context context )
	{
		super( context, "MsgData",	null, 1);
	}
	
	@Override
	public void onCreate( SQLiteDatabase db )
	{
		db.execSQL( "CREATE TABLE titles (_id integer primary key autoincrement, sn TEXT NOT NULL, data TEXT NOT NULL)" );
	}

	@Override
	public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
	{
		db.execSQL( "DROP TABLE IF EXISTS titles" );
		onCreate( db );
	}
}
