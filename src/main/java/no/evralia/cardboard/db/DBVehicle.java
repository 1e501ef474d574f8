/*
 * A plain vehicle row that DBVehicleDao reads and writes. It has a text id that is the table key,
 * a creation time as a nullable Long, and name, registration number and color as strings. Any
 * field may be null, and the DAO writes a null field as a SQL NULL.
 */
package no.evralia.cardboard.db;

import java.io.Serializable;

/**
 * Entity mapped to table "VEHICLES".
 */
public class DBVehicle implements Serializable {

    private String id;
    private Long createdAt;
    private String name;
    private String regNumber;
    private String rgbHexColor;

    public DBVehicle() {
    }

    public DBVehicle(String id) {
        this.id = id;
    }

    /**
     * Arguments come in column order, which DBVehicleDao.readEntity relies on when it builds an
     * entity from a cursor.
     */
    public DBVehicle(String id, Long createdAt, String name, String regNumber, String rgbHexColor) {
        this.id = id;
        this.createdAt = createdAt;
        this.name = name;
        this.regNumber = regNumber;
        this.rgbHexColor = rgbHexColor;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRegNumber() {
        return regNumber;
    }

    public void setRegNumber(String regNumber) {
        this.regNumber = regNumber;
    }

    public String getRgbHexColor() {
        return rgbHexColor;
    }

    public void setRgbHexColor(String rgbHexColor) {
        this.rgbHexColor = rgbHexColor;
    }

}
