package com.bravelin.rcsservice.interfaces.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.bravelin.rcsservice.datamodels.database.ColumnArray;

import java.util.List;
import java.util.Map;

/**
 * Shared row access for every table interface. "WithPK" methods pick rows by primary key value,
 * and "WithNonPK" methods by equality on another named column.
 */
public interface IImsDbTable {

  String getTableName();

  Uri getUri();

  String getPublicKey();

  /**
   * Raw List: the compiler does not check element types, so callers must cast.
   */
  List getPrimaryKeys();

  ColumnArray getColumnNames();

  Cursor queryCursorSingleFieldWithPK(String primaryKeyValue);

  int queryIntegerSingleFieldWithPK(String primaryKey, String fieldName);

  int queryIntegerSingleFieldWithNonPK(String anyField, String whereField, String whereValue);

  boolean queryBooleanSingleFieldWithPK(String pkUriKeyValue, String fieldName);

  boolean queryBooleanSingleFieldNullCheckWithPK(String pkUriKeyValue, String fieldName);

  String queryStringSingleFieldWithPK(String pkUriKeyValue, String fieldName);

  String queryStringSingleFieldWithNonPK(String anyField, String whereField, String whereValue);

  /**
   * The overload with ignoreNull lets callers choose whether null column values are kept in the
   * result.
   */
  List queryStringListAtALL(String anyField);

  List queryStringListAtALL(String anyField, boolean ignoreNull);

  List queryStringListByNonPrimaryKey(String anyField, String nonPkOneField, String nonPkOneValue);

  List queryStringListByNonPrimaryKey(
      String anyField, String nonPkOneField, String nonPkOneValue, boolean ignoreNull);

  void checkIfValuesExist(String columnName, Map valueMap);

  Cursor getCursorEntireRowInTable();

  Cursor getCursorSingleRowByPrimaryKey(String primaryKeyValue);

  Uri insertMultiFields(ContentValues values);

  int updateMultiFieldsWithPK(String primaryKeyValue, ContentValues values);

  int updateMultiFieldsWithNonPK(String nonPkOneField, String nonPkOneValue, ContentValues values);

  int updateSingleStringFieldWithPK(String pkUriKeyValue, String fieldName, String insertValue);

  int updateSingleStringFieldWithNonPK(
      String nonPkOneField, String nonPkOneValue, String fieldName, String insertValue);

  int updateSingleIntegerFieldWithPK(String pkUriKeyValue, String fieldName, int insertValue);

  int updateSingleLongFieldWithPK(String pkUriKeyValue, String fieldName, long insertValue);

  int updateSingleLongFieldWithNonPK(
      String nonPkOneField, String nonPkOneValue, String fieldName, long insertValue);

  int updateSingleBooleanFieldWithPK(String pkUriKeyValue, String fieldName, boolean insertValue);

  void deleteSingleRowWithNonPK(String nonPkField, String nonPkFieldValue);

  /**
   * Takes a raw List of values for one column. Element types are unchecked.
   */
  void deleteRowsWithNonPk(String nonPkField, List nonPkFieldValues);

  int deleteSingleRowWithPK(String pkUriKeyValue);

  int deleteAllRows();

  long queryLongSingleFieldWithPK(String pkUriKeyValue, String fieldName);

  /**
   * Takes a column name and the value to match in it.
   */
  boolean checkIfValueExist(String field, String value);

  /**
   * @param selectionArgs the arguments of the selection
   * @param contentValues the values to be inserted or updated
   * @param ignoreNullFields true to leave the null fields of contentValues out of the insertion
   * @return return the row id number
   */
  long upsert(
      String selection,
      String[] selectionArgs,
      ContentValues contentValues,
      boolean ignoreNullFields);

  /**
   * Upsert multiple rows by multiple primary keys
   *
   * @param contentPrimaryKeys an array of key name
   * @param contentValues the values to be inserted or updated
   * @param ignoreNullFields true to leave the null fields of contentValues out of the insertion
   * @return return the row id number
   */
  long[] upsertMultipleByKey(ContentValues[] contentPrimaryKeys, ContentValues[] contentValues, boolean ignoreNullFields);
}
