/*
 * Holds one fee rate record as strings plus a Boolean status, which FeerateHelper shows as a row
 * checkbox and updates whenever it is toggled.
 */
package com.example.adminschool.feeratechoice;

public class ModelFeeratechoice {
    /**
     * All values stay as the strings read from the server JSON; Feeratechoice parses the rate as a
     * double from the row text, and only for checked rows.
     */
    private String id, fee_head, fee_type_id, fee_type, fee_rate;
    /**
     * Boxed, so it can be null, but FeerateHelper unboxes it when binding a row, so it must be set
     * before the item is shown.
     */
    private Boolean status;

    public ModelFeeratechoice(String id, String fee_head, String fee_type_id, String fee_type, String fee_rate,Boolean status) {
        this.id = id;
        this.fee_head = fee_head;
        this.fee_type_id = fee_type_id;
        this.fee_type = fee_type;
        this.fee_rate = fee_rate;
        this.status=status;
    }


    @Override
    public String toString() {
        // Returns Object's default text, not any field values.
        return super.toString();
    }

    public String getFee_head() {
        return this.fee_head;
    }

    public String getFee_rate() {
        return this.fee_rate;
    }

    public String getFee_type() {
        return this.fee_type;
    }

    public String getFee_type_id() {
        return this.fee_type_id;
    }

    public String getId() {
        return this.id;
    }

    public Boolean getStatus(){
        return this.status;
    }

    public void setFee_head(String fee_head) {
        this.fee_head = fee_head;
    }

    public void setFee_rate(String fee_rate) {
        this.fee_rate = fee_rate;
    }

    public void setFee_type(String fee_type) {
        this.fee_type = fee_type;
    }

    public void setFee_type_id(String fee_type_id) {
        this.fee_type_id = fee_type_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }
}
