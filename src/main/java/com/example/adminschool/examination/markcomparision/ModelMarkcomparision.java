/*
 * Holds one row of the mark comparison list: a serial number, a subject name and five marks, all
 * kept as strings exactly as received. MarkComparision fills each field from one record of the
 * marks reply, and MarkcomparisionAdapter reads them through the getters to set the row's text.
 * The setters allow fields to be changed in place.
 */
package com.example.adminschool.examination.markcomparision;

public class ModelMarkcomparision {
    private String sn, subject, first_term, second_term, third_term, fourth_term, anual_exam;

    public ModelMarkcomparision(String sn, String subject, String first_term, String second_term, String third_term, String fourth_term, String anual_exam) {
        this.sn = sn;
        this.subject = subject;
        this.first_term = first_term;
        this.second_term = second_term;
        this.third_term = third_term;
        this.fourth_term = fourth_term;
        this.anual_exam = anual_exam;
    }

    @Override
    public String toString() {
        // Returns Object's default text rather than any field value.
        return super.toString();
    }

    public String getAnual_exam() {
        return anual_exam;
    }

    public String getFirst_term() {
        return first_term;
    }

    public String getFourth_term() {
        return fourth_term;
    }

    public String getSecond_term() {
        return second_term;
    }

    public String getSn() {
        return sn;
    }

    public String getSubject() {
        return subject;
    }

    public String getThird_term() {
        return third_term;
    }

    public void setAnual_exam(String anual_exam) {
        this.anual_exam = anual_exam;
    }

    public void setFirst_term(String first_term) {
        this.first_term = first_term;
    }

    public void setFourth_term(String fourth_term) {
        this.fourth_term = fourth_term;
    }

    public void setSecond_term(String second_term) {
        this.second_term = second_term;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setThird_term(String third_term) {
        this.third_term = third_term;
    }
}
