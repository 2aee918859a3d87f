package com.ixlafen.android.dealchaat.dataaccess;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This DatabaseHelper class responsible for opening the connection with database.
 *  Method is done for copying Database and accessing Database instances.
 *  If database does not exist, copy database from assets copying database in asset folder.
 * Instantiate a SQLiteOpenHelper object
 *  At present Database path is set statically. If there is need, then the path can be configurable.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	 /**
	  * Shared static path, rewritten on each getDatabasePath call.
	  */
	 private static String DB_PATH = "";
	 private static  String DB_PATH_PREFIX = "/data/data/";
	 private static  String DB_PATH_SUFFIX = "/databases/";
	 private Context context;
	 
	 private static DatabaseHelper instance;
	 
	 /*
	  * It's a SQLiteDatabase Object.
	  */
	 private static SQLiteDatabase sqliteDb;

	/**
	 * @param aContext
	 * @param name
	 * @param factory
	 * @param version
	 */
	public DatabaseHelper(Context aContext, String name, SQLiteDatabase.CursorFactory factory,int version) {
		
		super(aContext, name, factory, version);
		this.context=aContext;
		Log.i("DatabaseHelper", "Create or Open Database : "+name);
	}
	
	/**
	 * Method for initializing database singleton instance
	 * @param aContext
	 * @param databaseName
	 */
	private static void initialize(Context aContext, String databaseName){
		 // Runs only once per process; later calls ignore their context and database name and
		 // return the first instance.
		 if(instance == null){
				// A bundled database is copied from the assets only when no file exists yet; an
				// existing file is never replaced, even by a newer asset.
				if(!checkDatabase(aContext, databaseName)) {
					try{
						//copying database from assets to local database
						 copyDatabase(aContext, databaseName);
					}catch(Exception e){
						Log.e("DatabaseHelper", "Database does not exists and there is no copy of database in asset directory");
					}
				}
				Log.i("DatabaseHelper", "Creating database instance ....");
				//create instance
				instance = new DatabaseHelper(aContext, databaseName, null, 4);
				// The writable database is opened right away and kept in a static field for every
				// caller.
				sqliteDb = instance.getWritableDatabase();
				Log.i("DatabaseHelper", "Database instance created!");
		 }
	}

	/**
	 * Method to get the instance of database helper class
	 * @param aContext
	 * @param databaseName
	 * @return an instance of database helper
	 */
	public static final DatabaseHelper getInstance(Context aContext, String databaseName){
		DatabaseHelper.initialize(aContext, databaseName);
		return instance;
	}
	
	/**
	 * @desc :: returns the instance of SQLiteDatabase object.
	 * @return returns the instance of SQLiteDatabase object.
	 */
	public SQLiteDatabase getDatabase(){
		// Returns the static handle even though it is read through an instance.
		return this.sqliteDb;
	}
	
	/**
	 * Copies the bundled database from the assets into the app's database directory.
	 */ 
  private static void copyDatabase(Context aContext, String databaseName) throws IOException{ 
 		InputStream myInput = null;
 		//Open the asset db as the input stream
		 myInput= aContext.getAssets().open(databaseName); 
		 String outFileName = DatabaseHelper.getDatabasePath(aContext, databaseName); 
		 String dataDir = new File(outFileName).getParent();
		 File dbFile = new File(dataDir);
		 if(!dbFile.exists()){
			 dbFile.mkdir();
		 }
		 Log.i("DatabaseHelper", "Copying local database into : "+outFileName);
		 OutputStream myOutput = null;
		 try {
			//Open the empty db as the output stream 
			 myOutput = new FileOutputStream(outFileName); 
			 //transfer bytes from the inputfile to the outputfile 
			 byte[] buffer = new byte[1024]; 
			 int length; 
			 // read returns -1 at end of stream, which ends the loop; a read of 0 bytes would end it
			 // early too.
			 while ((length = myInput.read(buffer))>0){ 
				 myOutput.write(buffer, 0, length); 
			 } 
			 //Close the streams 
			 myOutput.flush(); 
		 } finally {
			 // Closed also when a read or write throws; a half-written file then still passes
			 // checkDatabase on the next launch.
			 if (myOutput != null)
				 myOutput.close(); 
			 myInput.close();
		 }
		 Log.i("DatabaseHelper", "Database ("+databaseName+") copied successfully!");
	}

  /** 
    * Check if the database already exist to avoid re-copying the file each time you open the application. 
    * @return true if it exists, false if it doesn't 
    */ 
	private static boolean checkDatabase(Context aContext, String databaseName) { 
		File dbFile = aContext.getDatabasePath(databaseName);
		return dbFile.exists();
	}

	/**
     * To get full local path to database file.
     * @return string containing full path
     */
	private static String getDatabasePath(Context aContext, String databaseName) {
		DatabaseHelper.DB_PATH = aContext.getDatabasePath(databaseName).getPath();
		return DB_PATH;
	}


	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
			Log.i("DatabaseHelper", "OnCreate :: Called ");
	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i("DatabaseHelper", "OnCreate :: Upgrade ");
	}

	
}
