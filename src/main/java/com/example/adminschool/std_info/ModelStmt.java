/*
 * Holds one student row as seven strings set once by the constructor; six have getters, and the
 * parent value has none.
 */
package com.example.adminschool.std_info;

/**
 * One student of the student list, with the values kept as the strings read from the server.
 */
public class ModelStmt {
    private String className, section, name, address, parent, admId, rollNo;

    /**
     * All parameters are Strings, so callers must keep this order; swapping two still compiles.
     */
    public ModelStmt(String className, String section, String name, String address, String parent, String admId, String rollNo) {
        this.className = className;
        this.section = section;
        this.name = name;
        this.address = address;
        this.parent = parent;
        this.admId = admId;
        this.rollNo = rollNo;
    }

    public String getClassName() {
        return className;
    }

    public String getSection() {
        return section;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getAdmId() {
        return admId;
    }

    public String getRollNo() {
        return rollNo;
    }
}
