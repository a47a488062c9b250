/*
 * Holds one row of the month picker: an id, the display text mahina and a check flag. MonthHelper
 * reads the flag and writes it back when the row's check box changes.
 */
package com.example.adminschool.monthselector;

public class ModelMonth {

    private String id;
    private String mahina;
    private Boolean status;

    public ModelMonth(String id, String mahina, Boolean status) {
        super();
        this.id = id;
        this.mahina = mahina;
        this.status = status;
    }

    @Override
    public String toString() {
        // Returns Object's default identity text, not the month name.
        return super.toString();
    }

    public String getId() {
        return id;
    }

    public String getMahina() {
        return mahina;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMahina(String mahina) {
        this.mahina = mahina;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }
}
