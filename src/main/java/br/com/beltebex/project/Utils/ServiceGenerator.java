/*
 * Builds a new Retrofit on every call from the current api.url property, so a change to the
 * property takes effect on the next build; getHeaders turns the stored account into request
 * headers.
 */
package br.com.beltebex.project.Utils;

import android.content.Context;

import br.com.beltebex.project.POJO.Authentication;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {

    // The API's address is the setting api.url.
    public static Retrofit retrofit() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("api.url", "http://localhost:8080/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    // The same Gson converter reads and writes every class.
    public static Retrofit retrofit(Class<?> classe) {
        return retrofit();
    }

    // Carries the signed-in account's token.
    public static Map<String, String> getHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        Authentication token = UsuarioUtils.getUsuarioAutenticado(context);
        // With nothing stored the map stays empty and requests carry no Authorization.
        if (token != null) {
            headers.put("Authorization", "Bearer " + token.Token);
        }
        return headers;
    }
}
