package net.melbeZo.fexplorer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sydalia.ui.Main.App;

/** Database to store favorite list */
public final class FavoriteDatabase extends SQLiteOpenHelper {
    public interface FavoriteListener{
    }
    
    private static FavoriteDatabase instance;
    public static FavoriteDatabase getInstance(){
    	// Creates the one instance on first use.
    	if (instance == null) instance = new FavoriteDatabase();
    	return instance;
    }

    /** The constructor */
    protected FavoriteDatabase(){
    	super(App.instance, "favorite.db", 1, (SQLiteDatabase.OpenParams) null);
    }

    private boolean created = false;

    private FavoriteListener listener;

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One row per favourite. Lookups and deletes match on location.
        String sqlStr = "Create table favorite(_id integer primary key "
            + "autoincrement,title text, location text " + " );";
        db.execSQL(sqlStr);
        created = true;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, so all stored favourites are lost.
        String sql = " DROP TABLE IF EXISTS favorite";
        db.execSQL(sql);
        this.onCreate(db);
    }

    /**
     * check the location if or not favorite.
     * 
     * @param location
     *            the file path
     * @return true exist; false not exist.
     */
    public boolean isFavorite(String location) {
        boolean result = false;
        // The location is passed as a bound argument, so quotes in a path do not break the query.
        String[] where = { location };
        Cursor cursor = this.getReadableDatabase().query("favorite", null,
            "location=?", where, null, null, null);
        if (cursor != null) {
            result = cursor.getCount() > 0;
            cursor.close();
        }
        return result;
    }

    /**
     * Add a favorite path to database.
     * 
     * @param name
     *            the file name
     * @param location
     *            the file path
     * @return the record Id.
     */
    public long add(String name, String location) {
        long id = -1;
        // A duplicate location is not inserted and gives -1. insert also returns -1 on failure, so
        // callers cannot tell the two apart.
        if (isFavorite(location))
            return id;
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("title", name);
        values.put("location", location);
        id = db.insert("favorite", null, values);

        return id;
    }

    /**
     * Remove a favorite path from database.
     * 
     * @param location
     *            the file path
     */
    public void remove(String location) {
        SQLiteDatabase db = this.getWritableDatabase();

        String where = "location=?";
        String[] whereValue = { location };
        // Deletes every row with this location. Nothing happens when none match.
        db.delete("favorite", where, whereValue);
    }
}
