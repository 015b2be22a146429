/*
 * Keeps everything in one private preferences file named usuario: the Authentication as JSON under
 * token here, and the profile under usuario through Authentication. Logout clears the whole file
 * and the in-memory TokenAuthenticated, so both are gone.
 */
package br.com.beltebex.project.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.beltebex.project.POJO.Authentication;

import com.google.gson.Gson;

/**
 * Keeps the signed-in account, with its token, across restarts.
 */
public class UsuarioUtils {

    public static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("usuario", Context.MODE_PRIVATE);
    }

    public static void setUsuarioAutenticado(Context context, Authentication token) {
        preferences(context).edit().putString("token", new Gson().toJson(token)).apply();
    }

    static Authentication getUsuarioAutenticado(Context context) {
        // null when no token was stored.
        return new Gson().fromJson(preferences(context).getString("token", null), Authentication.class);
    }

    // Forgets the account and the stored user.
    public static void Logout(Context context) {
        Authentication.TokenAuthenticated = null;
        preferences(context).edit().clear().apply();
    }
}
