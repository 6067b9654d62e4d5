/*
 * Maps plain data classes onto SQLite tables by reflection. Each class in getClasses gets a table
 * named after its simple class name, with one column per field and four columns for each
 * DateUnformat field. onCreate builds the tables from getCreateString, and onUpgrade drops and
 * rebuilds them. Writes go through save, which turns field values into ContentValues and then
 * either updates the row matching _id or inserts a row and stores the new id. Reads go through
 * getList, which queries the same column names and rebuilds objects in createFromCursor. Field
 * lists come from a static per-class cache shared by all instances, and most public entry points
 * are synchronized on the helper.
 */
package com.calvalin.android.personas.data.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;
import com.calvalin.android.personas.data.model.DataObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Subclasses supply the constructor arguments and the classes to store. Each stored class is built
 * through a no-argument constructor when read, and its rows are matched by the _id column for
 * updates, getById and single deletes.
 */
public abstract class DatabaseOpenHelper extends SQLiteOpenHelper {
    /**
     * Cache of field definitions, keyed by class and filled on first use. It is static, so every
     * helper instance shares it.
     */
    private static HashMap<Class<?>, ClassDefinition> mapClasses = new HashMap<>();

    /**
     * Creates and stores the definition on the first request for a class, so later calls reuse it.
     */
    private static ClassDefinition getClassDefinition(Class<?> clazz) {
        if (mapClasses.containsKey(clazz) == false) {
            mapClasses.put(clazz, new ClassDefinition(clazz));
        }

        return mapClasses.get(clazz);
    }

    private static List<Field> getFields(Class<?> clazz) {
        return getClassDefinition(clazz).getFields();
    }

    //context, database name, db version
    protected DatabaseOpenHelper(Context context, String name, int version) {
        // The application context is passed on, and the null argument selects the default cursor
        // factory.
        super(context.getApplicationContext(), name, null, version);
    }

    /**
     * Every class returned here gets a table in onCreate and has its table dropped in onUpgrade.
     */
    protected abstract List<Class<? extends DataObject>> getClasses();

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // A failing CREATE for one class is printed and skipped, so the remaining tables are still
        // created.
        for (Class<? extends DataObject> c : getClasses()) {
            try {
                String createStr = getCreateString(c);

                if(db instanceof SQLiteDatabase) {
                    SQLiteInstrumentation.execSQL(db, createStr);
                } else {
                    db.execSQL(createStr);
                }

            } catch (SQLException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops and recreates every table whatever the old and new versions are, so all stored
        // rows are lost on any version change.
        for (Class<? extends DataObject> c : getClasses()) {
            String dropstr = getDropString(c);

            if(db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(db, dropstr);
            } else {
                db.execSQL(dropstr);
            }

        }

        // Rebuilding through onCreate makes the upgraded schema identical to a fresh install.
        onCreate(db);
    }

    /**
     * Clears the table and writes the given items inside one transaction, so a failure in either
     * step rolls back both and the old rows remain.
     */
    synchronized public <T extends DataObject> List<T> replaceAll(Class<T> clazz, List<T> items) {
        // A null or empty list returns at once without deleting anything, so this cannot empty a
        // table; delete(clazz) does that.
        if (items == null || items.isEmpty()) {
            return new ArrayList<>();
        }

        SQLiteDatabase db = getWritableDatabase();
        List<T> itemsReturned = new ArrayList<>();

        try {
            db = getWritableDatabase();
            db.beginTransaction();

            delete(clazz, db);
            itemsReturned = save(clazz, items, db);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (db != null) {
                // Ending a transaction that was never marked successful rolls it back, which is
                // what happens whenever the try block threw.
                if (db.inTransaction()) {
                    db.endTransaction();
                }

                // The database is closed after each call, so the next call opens it again.
                db.close();
            }
        }

        return itemsReturned;
    }

    /**
     * Saves all items in one transaction. An exception from any item rolls back every row written
     * so far and is rethrown wrapped in a RuntimeException.
     */
    synchronized public <T extends DataObject> List<T> save(Class<T> clazz, List<T> items) {
        if (items == null || items.isEmpty()) {
            return new ArrayList<>();
        }

        SQLiteDatabase db = null;
        List<T> itemsReturned;

        try {
            db = getWritableDatabase();
            db.beginTransaction();

            itemsReturned = save(clazz, items, db);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }

                db.close();
            }
        }

        return itemsReturned;
    }

    /**
     * Works like the list form for a single item. A null item returns null without opening the
     * database.
     */
    synchronized public <T extends DataObject> T save(Class<T> clazz, T item) {
        if (item == null) {
            return null;
        }

        SQLiteDatabase db = null;
        T itemReturned;

        try {
            db = getWritableDatabase();
            db.beginTransaction();

            itemReturned = save(clazz, item, db);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }

                db.close();
            }
        }

        return itemReturned;
    }

    /**
     * Saves each item in order on the caller's database and transaction and returns the same
     * objects with their ids set. The caller owns begin, commit and close.
     */
    synchronized public <T extends DataObject> List<T> save(Class<T> clazz, List<T> items, SQLiteDatabase db) throws Exception {
        if (items == null || items.isEmpty()) {
            return new ArrayList<>();
        }

        List<T> itemsReturned = new ArrayList<>();
        T tempObject;

        for (int i = 0; i < items.size(); i++) {
            tempObject = items.get(i);

            tempObject = save(clazz, tempObject, db);
            itemsReturned.add(tempObject);
        }

        return itemsReturned;
    }

    /**
     * Copies every field except _id into ContentValues. It then updates the row whose _id equals
     * item.getId() when that id is positive, or inserts a new row otherwise.
     */
    private <T extends DataObject> T save(Class<T> clazz, T item, SQLiteDatabase db) throws Exception {
        ContentValues cv = new ContentValues();

        for (Field f : getFields(clazz)) {
            // _id is never written from the object: on insert SQLite assigns it as the
            // AUTOINCREMENT key, and an update leaves it as it is.
            if (f.getName().equals("_id")) {
                continue;
            }

            if (f.get(item) == null) {
                cv.putNull(f.getName());
                continue;
            }

            // A DateUnformat field spreads over four columns. For a field named birth they are
            // birthFullDate (ISO 8601 text), birthYear, birthMonth and birthDate, matching
            // getCreateString and getList.
            if (f.getType().getSimpleName().equals(DateUnformat.class.getSimpleName())) {
                cv.put(f.getName() + "FullDate", DateHelper.formatDate(((DateUnformat) f.get(item)).getFullDate()));
                cv.put(f.getName() + "Year", ((DateUnformat) f.get(item)).getYear());
                cv.put(f.getName() + "Month", ((DateUnformat) f.get(item)).getMonth());
                cv.put(f.getName() + "Date", ((DateUnformat) f.get(item)).getDate());
            } else if (f.getType().getSimpleName().equals(Date.class.getSimpleName())) {
                // Dates are stored as ISO 8601 text so that parseDate can read them back in
                // assignFields.
                cv.put(f.getName(), DateHelper.formatDate((Date) f.get(item)));
            } else {
                // Every other type is stored as its toString text. A boolean becomes true or
                // false, which assignFields reads back with Boolean.parseBoolean.
                cv.put(f.getName(), f.get(item).toString());
            }
        }

        if (item.getId() > 0) {
            final String tableName = clazz.getSimpleName();
            // The id is a number, so the clause needs no quoting; for id 7 it is _id = 7.
            final String whereClause = new WhereClause("_id", WhereClause.Comparator.EQUAL, item.getId()).getClause();

            if(db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.update(db, tableName, cv, whereClause, null);
            } else {
                db.update(tableName, cv, whereClause, null);
            }

        } else {
            final String tableName = clazz.getSimpleName();
            int newId;

            if(db instanceof SQLiteDatabase) {
                // insert returns the new row id as a long, or -1 when the row could not be
                // inserted. Either value is narrowed to int and set on the item.
                newId = (int) SQLiteInstrumentation.insert(db, tableName, null, cv);
            } else {
                newId = (int) db.insert(tableName, null, cv);
            }

            item.setId(newId);
        }

        return item;
    }

    /**
     * Removes every row of the class's table on its own connection, outside any transaction, and
     * then closes it.
     */
    synchronized public <T extends DataObject> void delete(Class<T> clazz) {
        SQLiteDatabase db = getWritableDatabase();

        delete(clazz, db);
        db.close();
    }

    /**
     * Removes the row with this _id, if there is one, and closes the database.
     */
    synchronized public <T extends DataObject> void delete(Class<T> clazz, int id) {
        SQLiteDatabase db = getWritableDatabase();

        delete(clazz, id, db);
        db.close();
    }

    /**
     * A null where clause makes the delete match all rows. The caller keeps ownership of db, and
     * it is not closed here.
     */
    synchronized public <T extends DataObject> void delete(Class<T> clazz, SQLiteDatabase db) {
        String className = clazz.getSimpleName();

        if(db instanceof SQLiteDatabase) {
            SQLiteInstrumentation.delete(db, className, null, null);
        } else {
            db.delete(className, null, null);
        }

    }

    /**
     * Deletes only the row whose _id equals id, using the caller's database without closing it.
     */
    public <T extends DataObject> void delete(Class<T> clazz, int id, SQLiteDatabase db) {
        String className = clazz.getSimpleName();
        String whereClause = new WhereClause("_id", WhereClause.Comparator.EQUAL, id).getClause();

        if(db instanceof SQLiteDatabase) {
            SQLiteInstrumentation.delete(db, className, whereClause, null);
        } else {
            db.delete(className, whereClause, null);
        }


    }

    /**
     * Reads every row matching the clause, or all rows when where is null, and turns each into a
     * new object. No ORDER BY is given, so rows come in whatever order SQLite returns them.
     */
    synchronized public <T extends DataObject> List<T> getList(Class<T> clazz, WhereClause where) {
        SQLiteDatabase db = getReadableDatabase();
        List<T> result = new ArrayList<>();
        ArrayList<String> columns = new ArrayList<>();

        // Column names follow the same rules as getCreateString and save, so each DateUnformat
        // field expands to its four columns.
        for (Field f : getFields(clazz)) {
            if (f.getType().getSimpleName().equals(DateUnformat.class.getSimpleName())) {
                columns.add(f.getName() + "FullDate");
                columns.add(f.getName() + "Year");
                columns.add(f.getName() + "Month");
                columns.add(f.getName() + "Date");
            } else {
                columns.add(f.getName());
            }
        }

        String[] tableColumns = columns.toArray(new String[columns.size()]);
        String whereClause = where != null ? where.getClause() : null;
        String tableName = clazz.getSimpleName();

        Cursor cursor;

        if(db instanceof SQLiteDatabase) {
            cursor = SQLiteInstrumentation.query(db, tableName, tableColumns, whereClause, null, null, null, null);
        } else {
            cursor = db.query(tableName, tableColumns, whereClause, null, null, null, null);
        }


        // On an empty result the cursor is already after the last row, so the loop is skipped and
        // an empty list is returned. The cursor is closed even when a row can't be read.
        try {
            cursor.moveToFirst();

            while (cursor.isAfterLast() == false) {
                result.add(createFromCursor(clazz, cursor));
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }

        return result;
    }

    synchronized public <T extends DataObject> List<T> getList(Class<T> clazz) {
        return getList(clazz, null);
    }

    /**
     * Returns null when no row has this id.
     */
    synchronized public <T extends DataObject> T getById(Class<T> clazz, int id) {
        return getFirst(clazz, new WhereClause("_id", WhereClause.Comparator.EQUAL, id));
    }

    /**
     * Loads the full matching list and keeps only its first element, so the cost grows with the
     * number of matches.
     */
    synchronized public <T extends DataObject> T getFirst(Class<T> clazz, WhereClause where) {
        List<T> result = getList(clazz, where);

        if (result == null || result.isEmpty()) {
            return null;
        }

        return result.get(0);
    }

    /**
     * Returns the last element in the order getList returned, or null when nothing matches.
     */
    synchronized public <T extends DataObject> T getLast(Class<T> clazz, WhereClause where) {
        List<T> result = getList(clazz, where);

        if (result == null || result.isEmpty()) {
            return null;
        }

        return result.get(result.size() - 1);
    }

    /**
     * Builds a fresh instance through the no-argument constructor and fills each field from its
     * column or columns. Any reflection or cursor failure is rethrown as a RuntimeException.
     */
    private <T extends DataObject> T createFromCursor(Class<T> clazz, Cursor cursor) {
        T result;

        try {
            result = clazz.newInstance();

            for (Field f : getFields(clazz)) {
                if (f.getType().getSimpleName().equals(DateUnformat.class.getSimpleName())) {
                    // The new DateUnformat starts with the defaults 1, 1, 1900 and no full date.
                    // Each part is replaced only when its column is not NULL.
                    DateUnformat dateUnformat = new DateUnformat();

                    f.set(result, dateUnformat);
                    int columnIndex = cursor.getColumnIndex(f.getName() + "FullDate");

                    if (!cursor.isNull(columnIndex)) {
                        // The FullDate text was written by formatDate in ISO 8601, so parseDate
                        // reads it with its default pattern.
                        dateUnformat.setFullDate(DateHelper.parseDate(cursor.getString(columnIndex)));
                    }

                    columnIndex = cursor.getColumnIndex(f.getName() + "Year");

                    if (!cursor.isNull(columnIndex)) {
                        dateUnformat.setYear(cursor.getInt(columnIndex));
                    }

                    columnIndex = cursor.getColumnIndex(f.getName() + "Month");

                    if (!cursor.isNull(columnIndex)) {
                        dateUnformat.setMonth(cursor.getInt(columnIndex));
                    }

                    columnIndex = cursor.getColumnIndex(f.getName() + "Date");

                    if (!cursor.isNull(columnIndex)) {
                        dateUnformat.setDate(cursor.getInt(columnIndex));
                    }
                } else {
                    assignFields(result, f, cursor);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return result;
    }

    /**
     * Converts the column to the field's type, matched by simple type name, so the boxed and
     * primitive forms share a branch. A NULL column sets the field to null.
     */
    private <T extends DataObject> void assignFields(T result, Field f, Cursor cursor) {
        try {
            final String fieldType = f.getType().getSimpleName();
            final int columnIndex = cursor.getColumnIndex(f.getName());

            if (cursor.isNull(columnIndex)) {
                f.set(result, null);
                return;
            }

            if (fieldType.equals(byte.class.getSimpleName()) || fieldType.equals(Byte.class.getSimpleName())) {
                // Cursor has no byte getter, so the int is narrowed; a stored 300 comes back as
                // 44.
                f.set(result, (byte) cursor.getInt(columnIndex));
            } else if (fieldType.equals(short.class.getSimpleName()) || fieldType.equals(Short.class.getSimpleName())) {
                f.set(result, cursor.getShort(columnIndex));
            } else if (fieldType.equals(int.class.getSimpleName()) || fieldType.equals(Integer.class.getSimpleName())) {
                f.set(result, cursor.getInt(columnIndex));
            } else if (fieldType.equals(long.class.getSimpleName()) || fieldType.equals(Long.class.getSimpleName())) {
                f.set(result, cursor.getLong(columnIndex));
            } else if (fieldType.equals(float.class.getSimpleName()) || fieldType.equals(Float.class.getSimpleName())) {
                f.set(result, cursor.getFloat(columnIndex));
            } else if (fieldType.equals(double.class.getSimpleName()) || fieldType.equals(Double.class.getSimpleName())) {
                f.set(result, cursor.getDouble(columnIndex));
            } else if (fieldType.equals(boolean.class.getSimpleName()) || fieldType.equals(Boolean.class.getSimpleName())) {
                f.set(result, Boolean.parseBoolean(cursor.getString(columnIndex)));
            } else if (fieldType.equals(char.class.getSimpleName())) {
                // save stores a char as its one-character text.
                f.set(result, cursor.getString(columnIndex).charAt(0));
            } else if (fieldType.equals(String.class.getSimpleName())) {
                f.set(result, cursor.getString(columnIndex));
            } else if (fieldType.equals(Date.class.getSimpleName())) {
                f.set(result, DateHelper.parseDate(cursor.getString(columnIndex)));
            } else {
                f.set(result, cursor.getString(columnIndex));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the CREATE TABLE statement from the fields in getFields order. For a class Person
     * with _id (int), name (String) and birth (DateUnformat), it yields CREATE TABLE Person(_id
     * INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, birthFullDate TEXT, birthYear INTEGER,
     * birthMonth INTEGER, birthDate INTEGER);
     */
    public String getCreateString(Class<? extends DataObject> c) {
        String createstr = "CREATE TABLE " + c.getSimpleName() + "(";

        for (Field f : getFields(c)) {
            if (f.getName().equals("_id")) {
                // Only a field named exactly _id becomes the primary key, and its declared type is
                // not checked.
                createstr += f.getName() + " INTEGER PRIMARY KEY AUTOINCREMENT, ";
                continue;
            }

            if (f.getType().getSimpleName().equals(DateUnformat.class.getSimpleName())) {
                createstr += f.getName() + "FullDate" + " " + getSQLiteType(Date.class.getSimpleName()) + ", ";
                createstr += f.getName() + "Year" + " " + getSQLiteType(int.class.getSimpleName()) + ", ";
                createstr += f.getName() + "Month" + " " + getSQLiteType(int.class.getSimpleName()) + ", ";
                createstr += f.getName() + "Date" + " " + getSQLiteType(int.class.getSimpleName()) + ", ";
            } else {
                createstr += f.getName() + " " + getSQLiteType(f) + ", ";
            }
        }

        // Removes the trailing comma and space left by the last column before the list is closed.
        createstr = createstr.substring(0, createstr.length() - 2);
        createstr += ");";

        return createstr;
    }

    public String getDropString(Class<? extends DataObject> c) {
        // IF EXISTS lets onUpgrade run even for a table that was never created.
        return "DROP TABLE IF EXISTS " + c.getSimpleName() + ";";
    }

    private String getSQLiteType(Field f) {
        return getSQLiteType(f.getType().getSimpleName());
    }

    /**
     * Maps a simple type name to a SQLite column type: whole numbers and booleans to INTEGER,
     * float and double to REAL, and char, String, Date and any other type to TEXT.
     */
    private String getSQLiteType(String type) {
        if (type.equals(byte.class.getSimpleName()) || type.equals(Byte.class.getSimpleName())) {
            return "INTEGER";
        } else if (type.equals(short.class.getSimpleName()) || type.equals(Short.class.getSimpleName())) {
            return "INTEGER";
        } else if (type.equals(int.class.getSimpleName()) || type.equals(Integer.class.getSimpleName())) {
            return "INTEGER";
        } else if (type.equals(long.class.getSimpleName()) || type.equals(Long.class.getSimpleName())) {
            return "INTEGER";
        } else if (type.equals(float.class.getSimpleName()) || type.equals(Float.class.getSimpleName())) {
            return "REAL";
        } else if (type.equals(double.class.getSimpleName()) || type.equals(Double.class.getSimpleName())) {
            return "REAL";
        } else if (type.equals(boolean.class.getSimpleName()) || type.equals(Boolean.class.getSimpleName())) {
            return "INTEGER";
        } else if (type.equals(char.class.getSimpleName())) {
            return "TEXT";
        } else if (type.equals(String.class.getSimpleName())) {
            return "TEXT";
        } else if (type.equals(Date.class.getSimpleName())) {
            return "TEXT";
        }

        // Other types fall back to TEXT, which matches save storing them through toString.
        return "TEXT";
    }

    /**
     * Builds one comparison as SQL text: the field name, then the operator, then the value exactly
     * as given.
     */
    public static class WhereClause {
        public enum Comparator {
            EQUAL,
            DIFFERENT,
            IS_NOT,
            GREATER,
            GREATER_OR_EQUAL,
            LESSER,
            LESSER_OR_EQUAL,
            LIKE;
        }

        private String mFieldName;
        private Comparator mComparator;
        private String mValue;

        /**
         * The value goes into the SQL without quoting, so a text comparison needs its own quotes,
         * as in the value 'abc'.
         */
        public WhereClause(String fieldName, Comparator comparator, String value) {
            mFieldName = fieldName;
            mComparator = comparator;
            mValue = value;
        }

        /**
         * Lets numeric ids be passed directly; 7 becomes the text 7.
         */
        public WhereClause(String fieldName, Comparator comparator, int value) {
            this(fieldName, comparator, Integer.toString(value));
        }

        /**
         * For field _id, EQUAL and value 7 this returns _id = 7. For field name, IS_NOT and value
         * NULL it returns name IS NOT NULL.
         */
        protected String getClause() {
            String clause = "";

            clause += mFieldName;

            switch (mComparator) {
                case EQUAL:
                    clause += " = ";
                    break;
                case DIFFERENT:
                    clause += " != ";
                    break;
                case IS_NOT:
                    clause += " IS NOT ";
                    break;
                case GREATER:
                    clause += " > ";
                    break;
                case GREATER_OR_EQUAL:
                    clause += " >= ";
                    break;
                case LESSER:
                    clause += " < ";
                    break;
                case LESSER_OR_EQUAL:
                    clause += " <= ";
                    break;
                case LIKE:
                    clause += " LIKE ";
                    break;
            }

            clause += mValue;

            return clause;
        }
    }
}
