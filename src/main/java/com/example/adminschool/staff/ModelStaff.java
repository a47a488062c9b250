/*
 * Holds one staff member as nine strings set once by the constructor; getters return only the six
 * values that a staff row displays.
 */
package com.example.adminschool.staff;

/**
 * One staff member of api/Staff/search.php, with the values kept as the strings of the reply.
 */
public class ModelStaff {
    /**
     * designationId and designation are kept separately, the id and its name. Status is text, with
     * "1" meaning active.
     */
    private String id, staffName, address, mobileNo, email, designationId, designation, status, image_path;

    /**
     * All parameters are Strings, so callers must keep this exact order; swapping two still
     * compiles.
     */
    public ModelStaff(String id, String staffName, String address, String mobileNo, String email,
                      String designationId, String designation, String status, String image_path) {
        this.id = id;
        this.staffName = staffName;
        this.address = address;
        this.mobileNo = mobileNo;
        this.email = email;
        this.designationId = designationId;
        this.designation = designation;
        this.status = status;
        this.image_path = image_path;
    }

    public String getStaffName() {
        return staffName;
    }

    public String getAddress() {
        return address;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getEmail() {
        return email;
    }

    public String getDesignation() {
        return designation;
    }

    public String getStatus() {
        return status;
    }
}
