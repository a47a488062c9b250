package com.example.adminschool;

/**
 * The school's server. The setting points at this machine, where the stand-in server of stubs/
 * listens (see the README).
 */
public class Server {
    /**
     * Every API URL is this base followed by a path, so it must end with "/".
     */
    public static String[] project_server = {"http://127.0.0.1:8280/"};
}
