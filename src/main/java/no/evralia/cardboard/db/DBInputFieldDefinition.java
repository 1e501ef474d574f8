/*
 * Plain entity for one row of REG_INPUT_FIELD_DEF: an input field definition tied to a parking
 * service id, with a hint, a field name, a required flag and a field type. The DAO reads and
 * writes it through these getters, setters and the full constructor, whose argument order follows
 * the column order.
 */
package no.evralia.cardboard.db;

import java.io.Serializable;

import no.evralia.cardboard.input.InputFieldType;

/**
 * Entity mapped to table "REG_INPUT_FIELD_DEF".
 */
public class DBInputFieldDefinition implements Serializable {

    /**
     * Null until the row is inserted; the DAO then sets it to the new row id.
     */
    private Long id;
    private String parkingServiceId;
    private String inputHint;
    private String fieldName;
    /**
     * Boxed, so a NULL column stays null instead of becoming false.
     */
    private Boolean required;
    private InputFieldType inputFieldType;

    public DBInputFieldDefinition() {
    }

    public DBInputFieldDefinition(Long id) {
        this.id = id;
    }

    /**
     * The argument order matches the column indices 0 to 5 that the DAO's readEntity reads from.
     */
    public DBInputFieldDefinition(Long id, String parkingServiceId, String inputHint, String fieldName, Boolean required, InputFieldType inputFieldType) {
        this.id = id;
        this.parkingServiceId = parkingServiceId;
        this.inputHint = inputHint;
        this.fieldName = fieldName;
        this.required = required;
        this.inputFieldType = inputFieldType;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getParkingServiceId() {
        return parkingServiceId;
    }

    public void setParkingServiceId(String parkingServiceId) {
        this.parkingServiceId = parkingServiceId;
    }

    public String getInputHint() {
        return inputHint;
    }

    public void setInputHint(String inputHint) {
        this.inputHint = inputHint;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public Boolean getRequired() {
        return required;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }

    public InputFieldType getInputFieldType() {
        return inputFieldType;
    }

    public void setInputFieldType(InputFieldType inputFieldType) {
        this.inputFieldType = inputFieldType;
    }

}
