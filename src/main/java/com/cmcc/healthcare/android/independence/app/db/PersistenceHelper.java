/*
 * Maps entity classes to SQLite rows by reflection: a class names its table in a Table annotation
 * and marks stored public fields with Column, and each field name becomes a snake_case column
 * name. getDDL builds a CREATE TABLE statement from those fields. One mapping overload copies the
 * cursor's current row into an entity, and the other copies an entity into ContentValues for
 * writing. Table names, column lists and field-to-column arrays are worked out once per class and
 * kept in static maps, each guarded by synchronizing on the map itself. The field named identity
 * is the autoincrement key: it becomes the primary key in DDL and is left out of ContentValues so
 * SQLite assigns it.
 */
package com.cmcc.healthcare.android.independence.app.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.cmcc.healthcare.android.independence.app.entity.AbstractEntity;
import com.cmcc.healthcare.android.independence.app.exception.JkyException;
import com.cmcc.healthcare.android.independence.app.utils.LogUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class PersistenceHelper {

    /**
     * Caches keyed by entity class, filled on first lookup and kept for the life of the process.
     */
    private static HashMap<Class<?>, String> mTables = new HashMap<Class<?>, String>();
    private static HashMap<Class<?>, String[]> mColumnNames = new HashMap<Class<?>, String[]>();
    
    /**
     * The Table annotation is read once per class and cached. A class without it throws
     * IllegalStateException on every call, because nothing is cached in that case.
     */
    public static String getTableName(Class<?> entityType){
        synchronized(mTables){
            String result = mTables.get(entityType);
            if(result == null){
                Table table = entityType.getAnnotation(Table.class);
                if(table == null){
                    throw new IllegalStateException("Need Table Annotation!");
                }
                result = table.value();
                mTables.put(entityType, result);
            }
            
            return result;
        }
    }
    
    /**
     * Collects the column names of public fields that carry Column, in the order getFields returns
     * them, which includes inherited public fields. The cached array itself is returned on each
     * call, so a caller that writes into it changes the result for all later callers.
     */
    public static String[] getColumnNames(Class<?> entityType){
        synchronized(mColumnNames){
            String[] result = mColumnNames.get(entityType);
            if(result == null){
                List<String> columns = new ArrayList<String>();
                Field[] fields = entityType.getFields();
                for(Field f : fields){
                    Column col = f.getAnnotation(Column.class);
                    if(col != null){
                        columns.add(getColumnName(f.getName()));
                    }
                }
                result = columns.toArray(new String[columns.size()]);
                mColumnNames.put(entityType, result);
            }
            
            return result;
        }
    }
    
    /**
     * <pre>
     * 将以Java命名习惯的字段名转换为以数据库命名习惯的列名.
     * </pre>
     * */
    public static String getColumnName(String fieldName){
        StringBuilder buffer = new StringBuilder();
        for(int i=0; i<fieldName.length(); i++){
            char ch = fieldName.charAt(i);
            // Each uppercase letter gets an underscore before it and is lowercased. For example,
            // createTime gives create_time, and a leading or repeated capital gives a leading or
            // repeated underscore, so URL gives _u_r_l.
            if(Character.isUpperCase(ch)){
                buffer.append('_');
            }
            buffer.append(Character.toLowerCase(ch));
        }
        
        return buffer.toString();
    }

    /**
     * Column order follows getFields, the same source getColumnNames and getHolder use. The
     * statement has no IF NOT EXISTS, so running it where the table already exists fails in
     * SQLite.
     */
    public static String getDDL(Class<?> clazz){
        StringBuilder buffer = new StringBuilder();
        buffer.append(String.format("CREATE TABLE %s (", getTableName(clazz)));
        boolean first = true;
        Field[] fields = clazz.getFields();
        for(Field f:fields){
            Column col = f.getAnnotation(Column.class);
            if(col != null){
                if(first){
                    first = false;
                }else{
                    buffer.append(",");
                }
                
                // Matched by Java field name. The separator step above has already run, so the
                // identity column still gets its comma, and continue skips the type switch.
                if(f.getName().equals("identity")){
                    buffer.append("identity INTEGER PRIMARY KEY AUTOINCREMENT");
                    continue;
                }
                
                Class<?> colType = f.getType();
                String tableColumnName = getColumnName(f.getName());
                buffer.append(tableColumnName);
                // boolean and Calendar are stored as INTEGER too: booleans as 0/1 and Calendars as
                // epoch milliseconds, matching the two mapping methods below.
                if(colType.equals(int.class) || colType.equals(long.class)){
                    buffer.append(" INTEGER");
                }else if(colType.equals(boolean.class)){
                    buffer.append(" INTEGER");
                }else if(colType.equals(Calendar.class)){
                    buffer.append(" INTEGER");
                }else if(colType.equals(String.class)){
                    buffer.append(" TEXT");
                }else if(colType.equals(float.class)){
                    buffer.append(" REAL");
                }else{
                    assert(false);
                }
            }
        }
        buffer.append(");");
        
        return buffer.toString();
    }
    
    /**
     * Copies every column of the cursor's current row into the map as text, keyed by column name.
     * The caller must have moved the cursor onto a row first.
     */
    public static void mapping(Map<String, String> map, Cursor cursor){
        String[] colNames = cursor.getColumnNames();
        for(String colName: colNames){
            int colIdx = cursor.getColumnIndex(colName);
            String value = cursor.getString(colIdx);
            map.put(colName, value);
        }
    }
    
    /**
     * Parallel arrays per class: colNames[i] is the column for fields[i], or null when that field
     * has no Column annotation. Both mapping overloads walk the fields and skip the nulls.
     */
    private static class Holder{
        String[] colNames;
        Field[] fields;
    }
    
    private static HashMap<Class<?>, Holder> mROORMappings = new HashMap<Class<?>, PersistenceHelper.Holder>();
    /**
     * Builds and caches the Holder while holding the map's lock, so two threads never build
     * separate holders for one class.
     */
    private static Holder getHolder(Class<?> clzz){
        synchronized(mROORMappings){
            Holder holder = mROORMappings.get(clzz);
            if(holder == null){
                holder = new Holder();
                holder.fields = clzz.getFields();
                holder.colNames = new String[holder.fields.length];
                for(int i=0; i<holder.fields.length; i++){
                    Column col = holder.fields[i].getAnnotation(Column.class);
                    String colName = col == null ? null : getColumnName(holder.fields[i].getName());
                    holder.colNames[i] = colName;
                }
                mROORMappings.put(clzz, holder);
            }
            
            return holder;
        }
    }
    
    /**
     * <pre>
     * RO-ORMapping
     * 将一个实体类的字段与数据库中的列建立映射关系.
     * </pre>
     * 
     * @param object
     *            实体类的单个实例对象,该对象的所有字段将被悉数映射
     * @param cursor
     *            ORMapping的数据库数据源,cursor.moveToxxx(? e.g.moveToFirst)应该
     *            由方法的外部进行
     * */
    public static <T> void mapping(T object, Cursor cursor){
        // A field is written only when its column is present in the cursor. A missing column
        // (index -1) leaves the field untouched, so partial projections work. A failure on one
        // field is logged, and the loop goes on with the next.
        Holder holder = getHolder(object.getClass());

        for(int i=0; i<holder.fields.length; i++){
            String colName = holder.colNames[i];
            if(colName == null){
                continue;
            }
            
            int colIdx = cursor.getColumnIndex(colName);
            if(-1 == colIdx){
                continue;
            }
            Field field = holder.fields[i];
            Class<?> colType = field.getType();
            try{
                if(colType.equals(Calendar.class)){
                    // The stored value is read as epoch milliseconds and set on a fresh Calendar
                    // in the default time zone, so 0 becomes the epoch instant.
                    Calendar calendar = Calendar.getInstance();
                    long millis = cursor.getLong(colIdx);
                    calendar.setTimeInMillis(millis);
                    field.set(object, calendar);
                }else if(colType.equals(int.class)){
                    int value = cursor.getInt(colIdx);
                    field.setInt(object, value);
                }else if(colType.equals(long.class)){
                    long value = cursor.getLong(colIdx);
                    field.setLong(object, value);
                }else if(colType.equals(boolean.class)){
                    // SQLite中没有Boolean类型所以使用0/1来代替
                    boolean value = cursor.getInt(colIdx) == 1;
                    field.setBoolean(object, value);
                }else if(colType.equals(float.class)){
                    float value = cursor.getFloat(colIdx);
                    field.setFloat(object, value);
                }else if(colType.equals(String.class)){
                    String value = cursor.getString(colIdx);
                    field.set(object, value);
                }else{
                    // 不支持的类型
                }
            }catch(Exception ex){
                LogUtil.e("RO-Mapping failed.", ex);
            }
        }
        
        // Runs after all columns are set, so buildSubFields sees the loaded values. The object
        // must be an AbstractEntity or the cast throws ClassCastException. A JSONException is
        // wrapped in JkyException with code 60000.
        try {
            ((AbstractEntity)object).buildSubFields();
        } catch (JSONException e) {
            throw new JkyException(60000, e);
        }
    }
    
    /**
     * <pre>
     * OR-Mapping
     * 将一个实体类的字段与数据库中的列建立映射关系.
     * </pre>
     * 
     * @param object
     *            实体类的单个实例对象,该对象的所有字段将被悉数映射
     * @param values
     *            映射结果写入的ContentValues
     * */
    public static <T> void mapping(T object, ContentValues values){
        // Produces the values for an insert or update. The identity column is never written, so
        // SQLite assigns it on insert and an update leaves it unchanged.
        Holder holder = getHolder(object.getClass());

        for(int i=0; i<holder.fields.length; i++){
            String colName = holder.colNames[i];
            Field field = holder.fields[i];
            if(colName == null || colName.equals("identity")){
                continue;
            }
            
            Class<?> colType = field.getType();
            try{
                if(colType.equals(int.class)){
                    int value = field.getInt(object);
                    values.put(colName, value);
                }else if(colType.equals(long.class)){
                    long value = field.getLong(object);
                    values.put(colName, value);
                }else if(colType.equals(boolean.class)){
                    // SQLite中没有Boolean类型所以使用0/1来代替
                    boolean value = field.getBoolean(object);
                    // ContentValues keeps the Boolean and SQLite stores it as 1 or 0, which the
                    // read side turns back into a boolean with == 1.
                    values.put(colName, value);
                }else if(colType.equals(float.class)){
                    float value = field.getFloat(object);
                    values.put(colName, value);
                }else if(colType.equals(String.class)){
                    // A null String is put as a null value, so the column is set to NULL.
                    String value = (String)field.get(object);
                    values.put(colName, value);
                }else if(colType.equals(Calendar.class)){
                    Calendar calendar = (Calendar)field.get(object);
                    // A null Calendar adds no entry. On update the column keeps its old value, and
                    // on insert it gets its default.
                    if(calendar != null){
                        values.put(colName, calendar.getTimeInMillis());
                    }
                }else{
                    // 不支持的类型
                }
            }catch(Exception ex){
                LogUtil.e("OR-Mapping failed.", ex);
            }
        }
    }
    

}
