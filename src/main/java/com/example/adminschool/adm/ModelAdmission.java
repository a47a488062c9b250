/*
 * Value holder for one admitted student. The constructor stores all thirty-three fields as given,
 * with no parsing or checks. The getters expose only the eight values that AdmissionHelper shows
 * in a register row: first, middle and last name, phone, class name, section, roll number and
 * gender. Nothing in the class changes a field after construction.
 */
package com.example.adminschool.adm;

/**
 * One admission row of api/adm/list.php; every value is kept as the string read from the JSON,
 * in the order of the reply's keys.
 */
public class ModelAdmission {
    /**
     * Numbers and flags such as roll_no, cur_class_id or use_hostel stay text, so a roll number
     * like "07" keeps its leading zero.
     */
    private String id, first_name, middle_name, last_name, dob_bs, dob_ad, phone_no, email,
            student_status_id, status, f_name, m_name, g_name, cur_class_id, class_name, section,
            roll_no, use_hostel, dayboarders, use_transportation, bus_id, bus, bus_stop_id, bus_stop,
            state_id, state_name, district, vdc_mpc, ward_no, photo_url, gender, student_category_id,
            category_name;

    /**
     * Every parameter is a String, so the compiler cannot catch two swapped arguments; callers
     * must pass the values in exactly this order.
     */
    public ModelAdmission(String id, String first_name, String middle_name, String last_name,
                          String dob_bs, String dob_ad, String phone_no, String email,
                          String student_status_id, String status, String f_name, String m_name,
                          String g_name, String cur_class_id, String class_name, String section,
                          String roll_no, String use_hostel, String dayboarders, String use_transportation,
                          String bus_id, String bus, String bus_stop_id, String bus_stop,
                          String state_id, String state_name, String district, String vdc_mpc,
                          String ward_no, String photo_url, String gender, String student_category_id,
                          String category_name) {
        this.id = id;
        this.first_name = first_name;
        // AdmissionHelper calls isEmpty() on the middle and last names, so callers pass "" rather
        // than null when a name part is absent.
        this.middle_name = middle_name;
        this.last_name = last_name;
        this.dob_bs = dob_bs;
        this.dob_ad = dob_ad;
        this.phone_no = phone_no;
        this.email = email;
        this.student_status_id = student_status_id;
        this.status = status;
        this.f_name = f_name;
        this.m_name = m_name;
        this.g_name = g_name;
        this.cur_class_id = cur_class_id;
        this.class_name = class_name;
        this.section = section;
        this.roll_no = roll_no;
        this.use_hostel = use_hostel;
        this.dayboarders = dayboarders;
        this.use_transportation = use_transportation;
        this.bus_id = bus_id;
        this.bus = bus;
        this.bus_stop_id = bus_stop_id;
        this.bus_stop = bus_stop;
        this.state_id = state_id;
        this.state_name = state_name;
        this.district = district;
        this.vdc_mpc = vdc_mpc;
        this.ward_no = ward_no;
        this.photo_url = photo_url;
        this.gender = gender;
        this.student_category_id = student_category_id;
        this.category_name = category_name;
    }

    /**
     * The first name is shown as is; AdmissionHelper appends the other name parts to it.
     */
    public String getFirst_name() {
        return first_name;
    }

    public String getMiddle_name() {
        return middle_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getPhone_no() {
        return phone_no;
    }

    public String getClass_name() {
        return class_name;
    }

    public String getSection() {
        return section;
    }

    public String getRoll_no() {
        return roll_no;
    }

    public String getGender() {
        return gender;
    }
}
