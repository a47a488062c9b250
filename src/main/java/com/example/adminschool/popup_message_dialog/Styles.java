package com.example.adminschool.popup_message_dialog;

/** PROGRESS shows a spinner; ALERT shows a heading, a description and a dismiss button. */
public enum Styles {
    /**
     * Any style other than PROGRESS is drawn as the alert.
     */
    PROGRESS, ALERT
}
