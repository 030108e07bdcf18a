/*
 * Keeps purchase records in a local SQLite table named transactions. Each row holds an
 * autoincrement _id and four text columns. addNewTransaction inserts one row from a Transactions
 * object, and deleteTransaction removes rows by transactionid. databaseToString joins the product
 * name of each row that has one, one name per line.
 */
package id.compro.compass.SQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHandler extends SQLiteOpenHelper {
    public static final String COLUMN_ID = "_id";
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "productDB.db";

    /**
     * The name and version arguments are ignored: the file is always productDB.db at version 1, so
     * onUpgrade only runs if DATABASE_VERSION is raised.
     */
    public DBHandler(Context context, String name,
                     SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Price and date are stored as TEXT, and transactionid has no unique constraint, so the
        // same transaction can be inserted more than once.
        String query = "CREATE TABLE " + "transactions" + " (" +
                COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "transactionid" + " TEXT, " +
                "price" + " TEXT, " +
                "date" + " TEXT, " +
                "productname" + " TEXT);";

        db.execSQL(query);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table with all stored rows and recreates it empty.
        db.execSQL("DROP TABLE IF EXISTS " + "transactions");
        onCreate(db);
    }
    public void addNewTransaction(Transactions product) {
        ContentValues values = new ContentValues();
        values.put("transactionid", product.getTransactionid());
        values.put("price", product.getPrice());
        values.put("date", product.getDate());
        values.put("productname", product.getProductname());

        SQLiteDatabase db = getWritableDatabase();

        db.insert("transactions", null, values);
        db.close();
    }
    public void deleteTransaction(String id) {
        SQLiteDatabase db = getWritableDatabase();

        // bound parameter keeps the id from being read as SQL
        db.delete("transactions", "transactionid = ?", new String[]{String.valueOf(id)});
    }
    public String databaseToString() {
        String dbString = "";
        SQLiteDatabase db = getWritableDatabase();
        // WHERE 1 is always true, so every row is returned.
        String query = "SELECT * FROM " + "transactions" + " WHERE 1";

        //Cursor point to a location in your results
        Cursor c = db.rawQuery(query, null);
        //Move to the first row in your results
        c.moveToFirst();

        while (!c.isAfterLast()) {
            // Rows with a null product name are skipped: names "A", null, "B" give "A\nB\n". An
            // empty table leaves the cursor after the last row at once and returns "".
            if (c.getString(c.getColumnIndex("productname")) != null) {
                dbString += c.getString(c.getColumnIndex("productname"));
                dbString += "\n";
            }
            c.moveToNext();
        }
        c.close();
        db.close();
        return dbString;
    }
}
