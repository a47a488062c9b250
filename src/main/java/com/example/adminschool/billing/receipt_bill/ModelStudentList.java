/*
 * Holds one student's record for a billing student list as seven strings, set through the
 * constructor and changed only through the plain setters.
 */
package com.example.adminschool.billing.receipt_bill;

public class ModelStudentList {
    /**
     * All values, ids included, are kept exactly as given, so an id such as "007" keeps its
     * leading zeros and nothing is parsed or checked.
     */
    private String
            admId,
            rollNo,
            stdName,
            section,
            address,
            scholarship_id,
            billing_frequency_id
            ;

    //construct and getter setter
    public ModelStudentList(String admId, String rollNo, String stdName, String section, String address, String scholarship_id, String billing_frequency_id) {
        // Arguments are copied in order with no null or empty checks; all seven are Strings, so
        // swapping two still compiles.
        this.admId = admId;
        this.rollNo = rollNo;
        this.stdName = stdName;
        this.section = section;
        this.address = address;
        this.scholarship_id = scholarship_id;
        this.billing_frequency_id = billing_frequency_id;
    }

    /**
     * Delegates to Object.toString, giving the class name and a hash code rather than any student
     * field, which is the text an ArrayAdapter would show for these objects.
     */
    @Override
    public String toString() {
        return super.toString();
    }

    public String getAddress() {
        return address;
    }

    public String getAdmId() {
        return admId;
    }

    public String getBilling_frequency_id() {
        return billing_frequency_id;
    }

    public String getRollNo() {
        return rollNo;
    }

    public String getScholarship_id() {
        return scholarship_id;
    }

    public String getSection() {
        return section;
    }

    public String getStdName() {
        return stdName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAdmId(String admId) {
        this.admId = admId;
    }

    public void setBilling_frequency_id(String billing_frequency_id) {
        this.billing_frequency_id = billing_frequency_id;
    }

    public void setRollNo(String rollNo) {
        this.rollNo = rollNo;
    }

    public void setScholarship_id(String scholarship_id) {
        this.scholarship_id = scholarship_id;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public void setStdName(String stdName) {
        this.stdName = stdName;
    }
}
