/*
 * Persists a RegisterService in two places: the parking service id in a private preferences file
 * and each input field definition as a database row through greenDAO. save always clears both
 * before writing, so the table holds one service's fields at a time. get reads the id and then
 * every row in id order, rebuilding the definitions in the order they were inserted. clear empties
 * both stores together.
 */
package no.evralia.cardboard.login.services.register;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import no.evralia.cardboard.db.DBInputFieldDefinition;
import no.evralia.cardboard.db.DBInputFieldDefinitionDao;
import no.evralia.cardboard.db.GreenDaoSessionProvider;
import no.evralia.cardboard.input.field.InputFieldDefinition;

/**
 * Keeps the register service: its id in preferences and its form fields in REG_INPUT_FIELD_DEF,
 * which holds the fields of this one service only.
 */
public class RegisterServiceStore {

    private static final String FILE_NAME = "RegisterServiceStore";
    private static final String KEY_PARKING_SERVICE_ID = "KEY_PARKING_SERVICE_ID";

    private final SharedPreferences sharedPrefs;
    /**
     * Row access for the input field definitions; the rows carry no filter in get, so this store
     * relies on being their only writer.
     */
    private final DBInputFieldDefinitionDao dao;

    public RegisterServiceStore(Context context) {
        sharedPrefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // The greenDAO session must already exist when this constructor runs.
        dao = GreenDaoSessionProvider.getSession().getDBInputFieldDefinitionDao();
    }

    /**
     * Replaces the stored service; null clears it.
     */
    public void save(RegisterService registerService) {
        // Clearing first keeps fields of an earlier service from mixing with the new ones.
        clear();
        if (registerService == null) {
            return;
        }
        // putString with a null id removes the key, so get then reports no service even though
        // field rows are inserted below.
        sharedPrefs.edit().putString(KEY_PARKING_SERVICE_ID, registerService.parkingServiceId).apply();
        for (InputFieldDefinition definition : registerService.inputFieldDefinitions) {
            // A null primary key lets greenDAO assign the next row id, which fixes the order get
            // restores.
            dao.insert(new DBInputFieldDefinition(null, registerService.parkingServiceId, definition.inputHint,
                    definition.fieldName, definition.required, definition.inputFieldType));
        }
    }

    /**
     * Null when no service is stored.
     */
    public RegisterService get() {
        // The id key alone decides presence.
        if (!sharedPrefs.contains(KEY_PARKING_SERVICE_ID)) {
            return null;
        }
        RegisterService registerService = new RegisterService();
        registerService.parkingServiceId = sharedPrefs.getString(KEY_PARKING_SERVICE_ID, null);
        // Ascending id order returns the fields in their original save order.
        List<DBInputFieldDefinition> dbDefinitions = dao.queryBuilder()
                .orderAsc(DBInputFieldDefinitionDao.Properties.Id)
                .list();
        for (DBInputFieldDefinition dbDefinition : dbDefinitions) {
            InputFieldDefinition definition = new InputFieldDefinition();
            definition.inputHint = dbDefinition.getInputHint();
            definition.fieldName = dbDefinition.getFieldName();
            // A null required flag in the row counts as false.
            definition.required = Boolean.TRUE.equals(dbDefinition.getRequired());
            definition.inputFieldType = dbDefinition.getInputFieldType();
            // Every restored field is editable, whatever the definition held before saving.
            definition.editable = true;
            registerService.inputFieldDefinitions.add(definition);
        }
        return registerService;
    }

    public void clear() {
        // Clears the whole preferences file, not only the id key.
        sharedPrefs.edit().clear().apply();
        dao.deleteAll();
    }
}
