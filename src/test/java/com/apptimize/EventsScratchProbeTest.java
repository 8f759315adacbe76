package com.apptimize;
import android.database.sqlite.*;
import android.content.ContentValues;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
@RunWith(RobolectricTestRunner.class)
public class EventsScratchProbeTest {
  @Test public void probe() {
    SQLiteDatabase db = SQLiteDatabase.create(null);
    try { db.execSQL(""); System.out.println("PROBE execSQL empty ok"); } catch (Throwable t) { System.out.println("PROBE execSQL empty: " + t); }
    try { db.rawQuery("", new String[]{}).close(); System.out.println("PROBE rawQuery ok"); } catch (Throwable t) { System.out.println("PROBE rawQuery: " + t); }
    ContentValues v = new ContentValues(); v.put("", 1L); v.put("", "x");
    try { System.out.println("PROBE insert " + db.insert("", null, v)); } catch (Throwable t) { System.out.println("PROBE insert: " + t); }
    try { System.out.println("PROBE delete " + db.delete("", "" + "1,2" + "", new String[]{})); } catch (Throwable t) { System.out.println("PROBE delete: " + t); }
    try { db.execSQL("", new Object[]{"a"}); System.out.println("PROBE execSQL args ok"); } catch (Throwable t) { System.out.println("PROBE execSQL args: " + t); }
    SQLiteOpenHelper h = new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), "", null, 6) { public void onCreate(SQLiteDatabase d){} public void onUpgrade(SQLiteDatabase d,int a,int b){} };
    try { h.getWritableDatabase(); System.out.println("PROBE helper empty name ok " + RuntimeEnvironment.getApplication().getDatabasePath("")); } catch (Throwable t) { System.out.println("PROBE helper: " + t); }
  }
}
