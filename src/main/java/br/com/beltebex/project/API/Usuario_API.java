/*
 * Declares the Retrofit calls: three GETs returning Team lists (states, a state's cities,
 * classifications) and a POST that sends a Usuario to complete the profile, each with headers the
 * caller supplies.
 */
package br.com.beltebex.project.API;

import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.POJO.Team;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface Usuario_API {

    @GET("api/states")
    Call<List<Team>> getStates(@HeaderMap Map<String, String> headers);

    @GET("api/states/{idState}/cities")
    Call<List<Team>> getCities(@HeaderMap Map<String, String> headers, @Path("idState") String idState);

    @GET("api/classifications")
    Call<List<Team>> getClassifications(@HeaderMap Map<String, String> headers);

    @POST("api/users/complete")
    Call<Usuario> RegisterComplete(@HeaderMap Map<String, String> headers, @Body Usuario usuario);
}
