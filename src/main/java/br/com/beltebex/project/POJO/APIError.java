/*
 * Gson fills error from the body; it stays null when the field is absent.
 */
package br.com.beltebex.project.POJO;

/**
 * The body of an error answer from the API.
 */
public class APIError {
    private String error;

    public String getError() {
        return error;
    }
}
