/*
 * Opens the SQLite database "PointData" at schema version 1 with one table "titles" whose eight
 * required text columns cover name, city, block, rost, number, mark, lon and lat, so coordinates
 * are stored as text; upgrading drops the table with all rows and recreates it.
 */
package tw.com.ixretor.fgtelpointcalls;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class PointDataHelper extends SQLiteOpenHelper 
{
	public PointDataHelper( Context context )
	{
		super( context, "PointData",	null, 1);
	}

	@Override
	public void onCreate( SQLiteDatabase db )
	{
		db.execSQL( "CREATE TABLE IF NOT EXISTS titles(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, city TEXT NOT NULL, block TEXT NOT NULL, rost TEXT NOT NULL,number TEXT NOT NULL, mark TEXT NOT NULL, lon TEXT NOT NULL, lat TEXT NOT NULL)" );
	}

	@Override
	public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
	{
		db.execSQL( "DROP TABLE IF EXISTS titles" );
		onCreate( db );
	}
}
