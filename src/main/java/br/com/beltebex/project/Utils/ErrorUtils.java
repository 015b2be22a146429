/*
 * Parses a failed Retrofit response's error body as JSON into APIError; a body that can't be read
 * gives an empty APIError whose error is null.
 */
package br.com.beltebex.project.Utils;

import br.com.beltebex.project.POJO.APIError;

import com.google.gson.Gson;

import java.io.IOException;

import retrofit2.Response;

public class ErrorUtils {

    public static APIError parseError(Response<?> response) {
        try {
            return new Gson().fromJson(response.errorBody().string(), APIError.class);
        } catch (IOException e) {
            return new APIError();
        }
    }
}
